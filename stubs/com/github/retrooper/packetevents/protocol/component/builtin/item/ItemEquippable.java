// Stand-in for the PacketEvents API: the asset id is what a worn item looks like. Types that the
// plug-in only passes on are simplified (the slot is the Bukkit one).
package com.github.retrooper.packetevents.protocol.component.builtin.item;

import com.github.retrooper.packetevents.resources.ResourceLocation;

import org.bukkit.inventory.EquipmentSlot;

public record ItemEquippable(EquipmentSlot slot, Object equipSound, ResourceLocation assetId,
                             ResourceLocation cameraOverlay, Object allowedEntities, boolean dispensable,
                             boolean swappable, boolean damageOnHurt) {

    public EquipmentSlot getSlot() { return slot; }
    public Object getEquipSound() { return equipSound; }
    public ResourceLocation getAssetId() { return assetId; }
    public ResourceLocation getCameraOverlay() { return cameraOverlay; }
    public Object getAllowedEntities() { return allowedEntities; }
    public boolean isDispensable() { return dispensable; }
    public boolean isSwappable() { return swappable; }
    public boolean isDamageOnHurt() { return damageOnHurt; }
}
