// Stand-in for the PacketEvents API: written namespace:key.
package com.github.retrooper.packetevents.resources;

public record ResourceLocation(String namespace, String key) {

    @Override
    public String toString() { return namespace + ":" + key; }
}
