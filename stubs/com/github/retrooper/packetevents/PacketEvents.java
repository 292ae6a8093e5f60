// Stand-in for the PacketEvents API.
package com.github.retrooper.packetevents;

import com.github.retrooper.packetevents.event.EventManager;

public final class PacketEvents {

    private static PacketEvents api;

    private final EventManager eventManager = new EventManager();

    public static PacketEvents getAPI() { return api; }

    /** A server that starts sets a fresh API, with no listeners yet. */
    public static void setAPI(PacketEvents newApi) { api = newApi; }

    public EventManager getEventManager() { return eventManager; }
}
