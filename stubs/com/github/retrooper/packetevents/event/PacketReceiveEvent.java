// Stand-in for the PacketEvents API.
package com.github.retrooper.packetevents.event;

import com.github.retrooper.packetevents.protocol.player.User;
import com.github.retrooper.packetevents.wrapper.PacketWrapper;

public class PacketReceiveEvent extends ProtocolPacketEvent {

    /**
     * Takes a wrapper rather than the raw buffer the library's event is built from.
     */
    public PacketReceiveEvent(User user, PacketWrapper packet) { super(user, packet); }
}
