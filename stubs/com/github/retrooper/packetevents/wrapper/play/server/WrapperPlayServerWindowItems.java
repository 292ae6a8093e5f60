// Stand-in for the PacketEvents API: every slot of a window.
package com.github.retrooper.packetevents.wrapper.play.server;

import com.github.retrooper.packetevents.event.PacketSendEvent;
import com.github.retrooper.packetevents.protocol.item.ItemStack;
import com.github.retrooper.packetevents.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.wrapper.PacketWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no carried item, which the library's wrapper also holds, and no setters for the window or
 * state id.
 */
public class WrapperPlayServerWindowItems extends PacketWrapper {

    private final int windowId;
    private final int stateId;
    private List<ItemStack> items;

    public WrapperPlayServerWindowItems(PacketSendEvent event) {
        this(event.<WrapperPlayServerWindowItems>decode());
        event.setLastUsedWrapper(this);
    }

    private WrapperPlayServerWindowItems(WrapperPlayServerWindowItems packet) {
        this(packet.windowId, packet.stateId, new ArrayList<>(packet.items.stream().map(ItemStack::copy).toList()));
    }

    public WrapperPlayServerWindowItems(int windowId, int stateId, List<ItemStack> items) {
        super(PacketType.Play.Server.WINDOW_ITEMS);
        this.windowId = windowId;
        this.stateId = stateId;
        this.items = items;
    }

    public int getWindowId() { return windowId; }
    public int getStateId() { return stateId; }
    public List<ItemStack> getItems() { return items; }
    public void setItems(List<ItemStack> items) { this.items = items; }

    /** Lists the slots that hold an item. */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("WINDOW_ITEMS window=" + windowId + " state=" + stateId);
        for (int slot = 0; slot < items.size(); slot++) {
            if (!items.get(slot).isEmpty()) text.append(", slot=").append(slot).append(' ').append(items.get(slot));
        }
        return text.toString();
    }
}
