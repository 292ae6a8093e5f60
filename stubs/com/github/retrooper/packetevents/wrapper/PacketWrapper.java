// Stand-in for the PacketEvents API: a packet's fields.
package com.github.retrooper.packetevents.wrapper;

public abstract class PacketWrapper {

    private final Enum<?> packetType;

    protected PacketWrapper(Enum<?> packetType) { this.packetType = packetType; }

    public Enum<?> getPacketType() { return packetType; }
}
