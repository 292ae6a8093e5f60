// Stand-in for the Bukkit API.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;

public class InventoryClickEvent extends InventoryInteractEvent {

    public InventoryClickEvent(HumanEntity whoClicked) { super(whoClicked); }
}
