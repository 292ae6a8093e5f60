// Stand-in for the PacketEvents API: named tags.
package com.github.retrooper.packetevents.protocol.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * copy shares the tag objects, unlike the library's deep copy.
 */
public class NBTCompound extends NBT {

    private final Map<String, NBT> tags = new LinkedHashMap<>();

    public Map<String, NBT> getTags() { return tags; }
    public NBT getTagOrNull(String key) { return tags.get(key); }
    public void setTag(String key, NBT tag) { tags.put(key, tag); }
    public void removeTag(String key) { tags.remove(key); }

    public NBTCompound copy() {
        NBTCompound copy = new NBTCompound();
        copy.tags.putAll(tags);
        return copy;
    }

    @Override
    public String toString() { return tags.toString(); }
}
