// Stand-in for the PacketEvents API.
package com.github.retrooper.packetevents.event;

public abstract class PacketListenerAbstract {

    public void onPacketSend(PacketSendEvent event) {}
    public void onPacketReceive(PacketReceiveEvent event) {}
}
