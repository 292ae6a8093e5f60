// Stand-in for the PacketEvents API: passes each packet through every listener.
package com.github.retrooper.packetevents.event;

import com.github.retrooper.packetevents.wrapper.PacketWrapper;

import java.util.ArrayList;
import java.util.List;

public class EventManager {

    private final List<PacketListenerAbstract> listeners = new ArrayList<>();

    public void registerListener(PacketListenerAbstract listener) { listeners.add(listener); }

    /** Returns the packet as it stands after every listener: what the other side gets. */
    public PacketWrapper callEvent(ProtocolPacketEvent event) {
        for (PacketListenerAbstract listener : listeners) {
            if (event instanceof PacketSendEvent sendEvent) listener.onPacketSend(sendEvent);
            else listener.onPacketReceive((PacketReceiveEvent) event);
            event.reEncode();
        }
        return event.packet;
    }
}
