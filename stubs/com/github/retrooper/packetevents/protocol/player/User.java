// Stand-in for the PacketEvents API: a player's connection, and the client's own copy of window 0
// as the packets it received left it.
package com.github.retrooper.packetevents.protocol.player;

import com.github.retrooper.packetevents.PacketEvents;
import com.github.retrooper.packetevents.event.PacketSendEvent;
import com.github.retrooper.packetevents.protocol.item.ItemStack;
import com.github.retrooper.packetevents.wrapper.PacketWrapper;
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerSetSlot;
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerWindowItems;

import java.util.function.Consumer;

public class User {

    public final ItemStack[] clientWindow = new ItemStack[46];
    private final int entityId;
    private final Consumer<PacketWrapper> client;

    public User(int entityId, Consumer<PacketWrapper> client) {
        this.entityId = entityId;
        this.client = client;
    }

    public int getEntityId() { return entityId; }

    /** The packet goes through every listener's onPacketSend before it reaches the client. */
    public void sendPacket(PacketWrapper packet) {
        PacketWrapper received = PacketEvents.getAPI().getEventManager().callEvent(new PacketSendEvent(this, packet));
        if (received instanceof WrapperPlayServerWindowItems items && items.getWindowId() == 0) {
            items.getItems().toArray(clientWindow);
        }
        if (received instanceof WrapperPlayServerSetSlot slot && slot.getWindowId() == 0) {
            clientWindow[slot.getSlot()] = slot.getItem();
        }
        client.accept(received);
    }
}
