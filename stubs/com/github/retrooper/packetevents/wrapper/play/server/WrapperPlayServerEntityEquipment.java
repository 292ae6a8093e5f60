// Stand-in for the PacketEvents API: what an entity wears, for its viewers.
package com.github.retrooper.packetevents.wrapper.play.server;

import com.github.retrooper.packetevents.event.PacketSendEvent;
import com.github.retrooper.packetevents.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.protocol.player.Equipment;
import com.github.retrooper.packetevents.wrapper.PacketWrapper;

import java.util.List;

public class WrapperPlayServerEntityEquipment extends PacketWrapper {

    private final int entityId;
    /**
     * No setters here, unlike the library's wrapper; one read from an event holds an unmodifiable
     * list, changed only through Equipment.setItem.
     */
    private final List<Equipment> equipment;

    public WrapperPlayServerEntityEquipment(PacketSendEvent event) {
        this(event.<WrapperPlayServerEntityEquipment>decode());
        event.setLastUsedWrapper(this);
    }

    private WrapperPlayServerEntityEquipment(WrapperPlayServerEntityEquipment packet) {
        this(packet.entityId, packet.equipment.stream().map(piece -> new Equipment(piece.getSlot(), piece.getItem().copy())).toList());
    }

    public WrapperPlayServerEntityEquipment(int entityId, List<Equipment> equipment) {
        super(PacketType.Play.Server.ENTITY_EQUIPMENT);
        this.entityId = entityId;
        this.equipment = equipment;
    }

    public int getEntityId() { return entityId; }
    public List<Equipment> getEquipment() { return equipment; }
}
