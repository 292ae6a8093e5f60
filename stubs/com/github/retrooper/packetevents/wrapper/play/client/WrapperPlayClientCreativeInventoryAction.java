// Stand-in for the PacketEvents API: a creative client sets a slot of its inventory to a whole item.
package com.github.retrooper.packetevents.wrapper.play.client;

import com.github.retrooper.packetevents.event.PacketReceiveEvent;
import com.github.retrooper.packetevents.protocol.item.ItemStack;
import com.github.retrooper.packetevents.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.wrapper.PacketWrapper;

public class WrapperPlayClientCreativeInventoryAction extends PacketWrapper {

    /**
     * The slot has no setter here, though the library's wrapper has setSlot.
     */
    private final int slot;
    private ItemStack itemStack;

    public WrapperPlayClientCreativeInventoryAction(PacketReceiveEvent event) {
        this(event.<WrapperPlayClientCreativeInventoryAction>decode());
        event.setLastUsedWrapper(this);
    }

    private WrapperPlayClientCreativeInventoryAction(WrapperPlayClientCreativeInventoryAction packet) {
        this(packet.slot, packet.itemStack.copy());
    }

    public WrapperPlayClientCreativeInventoryAction(int slot, ItemStack itemStack) {
        super(PacketType.Play.Client.CREATIVE_INVENTORY_ACTION);
        this.slot = slot;
        this.itemStack = itemStack;
    }

    public int getSlot() { return slot; }
    public ItemStack getItemStack() { return itemStack; }
    public void setItemStack(ItemStack itemStack) { this.itemStack = itemStack; }

    @Override
    public String toString() { return "CREATIVE slot=" + slot + " " + itemStack; }
}
