// Stand-in for the PacketEvents API: an item type and components.
package com.github.retrooper.packetevents.protocol.item;

import com.github.retrooper.packetevents.protocol.component.ComponentType;
import com.github.retrooper.packetevents.protocol.component.builtin.item.ItemEquippable;
import com.github.retrooper.packetevents.protocol.item.type.ItemType;
import com.github.retrooper.packetevents.protocol.nbt.NBTCompound;
import com.github.retrooper.packetevents.resources.ResourceLocation;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import static com.github.retrooper.packetevents.protocol.component.ComponentTypes.*;

/**
 * Holds no amount, unlike the library's ItemStack, so isEmpty here checks only the type.
 */
public class ItemStack {

    public static final ItemStack EMPTY = new ItemStack(new ItemType(new ResourceLocation("minecraft", "air")));

    private final ItemType type;
    private final Map<ComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(ItemType type) { this.type = type; }

    public ItemType getType() { return type; }
    public boolean isEmpty() { return type.equals(EMPTY.type); }

    @SuppressWarnings("unchecked")
    public <T> Optional<T> getComponent(ComponentType<T> key) { return Optional.ofNullable((T) components.get(key)); }
    public <T> void setComponent(ComponentType<T> key, T value) { components.put(key, value); }
    public void unsetComponent(ComponentType<?> key) { components.remove(key); }

    /** A deep copy: changing the copy's custom data leaves this item's alone. */
    public ItemStack copy() {
        ItemStack copy = new ItemStack(type);
        components.forEach((key, value) -> copy.components.put(key, value instanceof NBTCompound nbt ? nbt.copy() : value));
        return copy;
    }

    /** Example: "minecraft:iron_boots asset=minecraft:iron data={...}". */
    @Override
    public String toString() {
        if (isEmpty()) return "air";
        String text = type.getName().toString();
        if (components.get(EQUIPPABLE) instanceof ItemEquippable equippable && equippable.assetId() != null) {
            text += " asset=" + equippable.assetId();
        }
        return components.containsKey(CUSTOM_DATA) ? text + " data=" + components.get(CUSTOM_DATA) : text;
    }
}
