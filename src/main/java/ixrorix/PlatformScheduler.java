/*
 * Runs tasks that touch a player on the server's main thread, on the next tick.
 */
package ixrorix;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class PlatformScheduler {

    private final JavaPlugin plugin;

    public PlatformScheduler(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void runForPlayer(Player player, Runnable task) {
        plugin.getServer().getScheduler().runTask(plugin, task);
    }
}
