// Stand-in for the Bukkit API: a default meta, which declares no equippable component.
package org.bukkit.inventory.meta;

public class ItemMeta {

    public boolean hasEquippable() { return false; }
}
