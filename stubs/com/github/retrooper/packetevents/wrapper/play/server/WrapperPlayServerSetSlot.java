// Stand-in for the PacketEvents API: one slot of a window.
package com.github.retrooper.packetevents.wrapper.play.server;

import com.github.retrooper.packetevents.event.PacketSendEvent;
import com.github.retrooper.packetevents.protocol.item.ItemStack;
import com.github.retrooper.packetevents.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.wrapper.PacketWrapper;

public class WrapperPlayServerSetSlot extends PacketWrapper {

    /**
     * Window, state and slot have no setters here, though the library's wrapper has them; only the
     * item can be replaced.
     */
    private final int windowId;
    private final int stateId;
    private final int slot;
    private ItemStack item;

    public WrapperPlayServerSetSlot(PacketSendEvent event) {
        this(event.<WrapperPlayServerSetSlot>decode());
        event.setLastUsedWrapper(this);
    }

    private WrapperPlayServerSetSlot(WrapperPlayServerSetSlot packet) {
        this(packet.windowId, packet.stateId, packet.slot, packet.item.copy());
    }

    public WrapperPlayServerSetSlot(int windowId, int stateId, int slot, ItemStack item) {
        super(PacketType.Play.Server.SET_SLOT);
        this.windowId = windowId;
        this.stateId = stateId;
        this.slot = slot;
        this.item = item;
    }

    public int getWindowId() { return windowId; }
    public int getStateId() { return stateId; }
    public int getSlot() { return slot; }
    public ItemStack getItem() { return item; }
    public void setItem(ItemStack item) { this.item = item; }

    @Override
    public String toString() { return "SET_SLOT window=" + windowId + " state=" + stateId + " slot=" + slot + " " + item; }
}
