// Stand-in for the PacketEvents API: a packet on its way. A wrapper made from the event reads a copy,
// as decoding does, and replaces the packet only after markForReEncode(true).
package com.github.retrooper.packetevents.event;

import com.github.retrooper.packetevents.protocol.player.User;
import com.github.retrooper.packetevents.wrapper.PacketWrapper;

public abstract class ProtocolPacketEvent {

    private final User user;
    PacketWrapper packet;
    private PacketWrapper lastUsedWrapper;
    private boolean reEncode;

    protected ProtocolPacketEvent(User user, PacketWrapper packet) {
        this.user = user;
        this.packet = packet;
    }

    public User getUser() { return user; }
    public Enum<?> getPacketType() { return packet.getPacketType(); }
    public void markForReEncode(boolean reEncode) { this.reEncode = reEncode; }

    /** The packet, for a wrapper made from this event to copy. */
    @SuppressWarnings("unchecked")
    public <T extends PacketWrapper> T decode() { return (T) packet; }

    public void setLastUsedWrapper(PacketWrapper wrapper) { lastUsedWrapper = wrapper; }

    void reEncode() {
        if (reEncode && lastUsedWrapper != null) packet = lastUsedWrapper;
        reEncode = false;
        lastUsedWrapper = null;
    }
}
