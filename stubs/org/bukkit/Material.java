// Stand-in for the Bukkit API: a few materials with their equipment slot and the asset id that the
// server puts in their equippable component (null: none), and how the server encodes them in packets.
package org.bukkit;

import com.github.retrooper.packetevents.protocol.component.ComponentTypes;
import com.github.retrooper.packetevents.protocol.component.builtin.item.ItemEquippable;
import com.github.retrooper.packetevents.protocol.item.ItemStack;
import com.github.retrooper.packetevents.protocol.item.type.ItemType;
import com.github.retrooper.packetevents.resources.ResourceLocation;

import java.util.Locale;

import org.bukkit.inventory.EquipmentSlot;

import static org.bukkit.inventory.EquipmentSlot.*;

public enum Material {
    AIR(HAND, null), STICK(HAND, null), CARVED_PUMPKIN(HEAD, null), ELYTRA(CHEST, "elytra"),
    IRON_HELMET(HEAD, "iron"), IRON_CHESTPLATE(CHEST, "iron"), IRON_LEGGINGS(LEGS, "iron"), IRON_BOOTS(FEET, "iron"),
    DIAMOND_HELMET(HEAD, "diamond"), DIAMOND_CHESTPLATE(CHEST, "diamond"), DIAMOND_LEGGINGS(LEGS, "diamond"),
    DIAMOND_BOOTS(FEET, "diamond");

    private final EquipmentSlot equipmentSlot;
    private final String assetId;

    Material(EquipmentSlot equipmentSlot, String assetId) {
        this.equipmentSlot = equipmentSlot;
        this.assetId = assetId;
    }

    public EquipmentSlot getEquipmentSlot() { return equipmentSlot; }

    /** The item in a packet: its id, and an equippable component if it is worn. */
    public ItemStack encode() {
        if (this == AIR) return ItemStack.EMPTY;
        ItemStack item = new ItemStack(new ItemType(new ResourceLocation("minecraft", name().toLowerCase(Locale.ROOT))));
        if (equipmentSlot != HAND) {
            item.setComponent(ComponentTypes.EQUIPPABLE, new ItemEquippable(equipmentSlot, null,
                assetId == null ? null : new ResourceLocation("minecraft", assetId), null, null, true, true, true));
        }
        return item;
    }
}
