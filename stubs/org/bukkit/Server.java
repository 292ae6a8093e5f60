// Stand-in for the Bukkit API: a server of one world.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

    protected final World world = new World();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();

    /**
     * The world's live, modifiable list, unlike Bukkit's unmodifiable view.
     */
    public Collection<Player> getOnlinePlayers() { return world.getPlayers(); }
    public BukkitScheduler getScheduler() { return scheduler; }
    public PluginManager getPluginManager() { return pluginManager; }
}
