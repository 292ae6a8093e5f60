// Stand-in for the Bukkit API.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;

public abstract class InventoryInteractEvent extends Event {

    private final HumanEntity whoClicked;

    /**
     * Bukkit's takes an InventoryView instead.
     */
    protected InventoryInteractEvent(HumanEntity whoClicked) { this.whoClicked = whoClicked; }

    public HumanEntity getWhoClicked() { return whoClicked; }
}
