// Stand-in for the PacketEvents API: the play packets used here.
package com.github.retrooper.packetevents.protocol.packettype;

public final class PacketType {

    public static final class Play {

        public enum Server { ENTITY_EQUIPMENT, WINDOW_ITEMS, SET_SLOT }

        public enum Client { CREATIVE_INVENTORY_ACTION }
    }
}
