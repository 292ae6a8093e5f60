// Stand-in for the PacketEvents API: an item type, known by its id.
package com.github.retrooper.packetevents.protocol.item.type;

import com.github.retrooper.packetevents.resources.ResourceLocation;

public record ItemType(ResourceLocation getName) {
}
