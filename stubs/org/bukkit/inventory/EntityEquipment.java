// Stand-in for the Bukkit API: what a player wears, null where nothing is.
package org.bukkit.inventory;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.Material;

public class EntityEquipment {

    public final Map<EquipmentSlot, ItemStack> items = new EnumMap<>(EquipmentSlot.class);

    public ItemStack getItem(EquipmentSlot slot) { return items.get(slot); }

    public void setItem(EquipmentSlot slot, ItemStack item) {
        if (item == null || item.getType() == Material.AIR) items.remove(slot);
        else items.put(slot, item);
    }
}
