// Stand-in for the PacketEvents API: an item in a slot of an equipment packet (the slot is the Bukkit one).
package com.github.retrooper.packetevents.protocol.player;

import com.github.retrooper.packetevents.protocol.item.ItemStack;

import org.bukkit.inventory.EquipmentSlot;

public class Equipment {

    private final EquipmentSlot slot;
    private ItemStack item;

    public Equipment(EquipmentSlot slot, ItemStack item) {
        this.slot = slot;
        this.item = item;
    }

    public EquipmentSlot getSlot() { return slot; }
    public ItemStack getItem() { return item; }
    public void setItem(ItemStack item) { this.item = item; }

    @Override
    public String toString() { return slot + " " + item; }
}
