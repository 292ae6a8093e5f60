// Stand-in for the Bukkit API: an item of a material, with no meta.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {

    private final Material type;

    public ItemStack(Material type) { this.type = type; }

    public Material getType() { return type; }
    public boolean hasItemMeta() { return false; }
    public ItemMeta getItemMeta() { return new ItemMeta(); }
}
