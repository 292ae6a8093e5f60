// Stand-in for the PacketEvents API.
package com.github.retrooper.packetevents.protocol.nbt;

public abstract class NBT {
}
