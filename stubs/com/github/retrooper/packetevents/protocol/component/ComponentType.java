// Stand-in for the PacketEvents API: the key of an item component of type T.
package com.github.retrooper.packetevents.protocol.component;

public final class ComponentType<T> {
}
