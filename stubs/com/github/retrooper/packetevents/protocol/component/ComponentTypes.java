// Stand-in for the PacketEvents API.
package com.github.retrooper.packetevents.protocol.component;

import com.github.retrooper.packetevents.protocol.component.builtin.item.ItemEquippable;
import com.github.retrooper.packetevents.protocol.nbt.NBTCompound;

/**
 * Only two keys, compared by identity; the library defines many more.
 */
public final class ComponentTypes {

    public static final ComponentType<NBTCompound> CUSTOM_DATA = new ComponentType<>();
    public static final ComponentType<ItemEquippable> EQUIPPABLE = new ComponentType<>();
}
