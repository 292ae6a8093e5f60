/*
 * Reads config.yml into fields that decide, per item type, whether armor hiding applies, and
 * caches each decision. reload replaces every field whole and clears the cache, so decisions made
 * under the old lists are dropped.
 */
package ixrorix;

import com.github.retrooper.packetevents.protocol.item.ItemStack;
import com.github.retrooper.packetevents.protocol.item.type.ItemType;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class HideArmorSettings {

    public enum FilterMode { BLACKLIST, WHITELIST }

    private final JavaPlugin plugin;

    /**
     * Each field is swapped whole on reload and read from other threads without locking, hence
     * volatile.
     */
    private volatile FilterMode filterMode = FilterMode.BLACKLIST;
    private volatile String defaultLanguage = "en_us";
    private volatile boolean useClientLanguage = true;
    private volatile Set<String> blacklist = Set.of();
    private volatile Set<String> whitelist = Set.of();

    /**
     * One entry per item type, filled lazily by shouldHide and emptied on every reload.
     */
    private final Map<ItemType, Boolean> hideCache = new ConcurrentHashMap<>();

    public HideArmorSettings(JavaPlugin plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        // The bundled default is written only when missing; the file is then read straight from
        // disk, not through getConfig.
        plugin.saveDefaultConfig();
        File configFile = new File(plugin.getDataFolder(), "config.yml");
        FileConfiguration config = YamlConfiguration.loadConfiguration(configFile);

        String rawMode = config.getString("filter-mode", "BLACKLIST");
        try {
            // Example: " whitelist " becomes WHITELIST; an unknown value logs a warning and falls
            // back to BLACKLIST.
            filterMode = FilterMode.valueOf(rawMode.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Invalid filter-mode '" + rawMode + "' in config.yml, falling back to BLACKLIST.");
            filterMode = FilterMode.BLACKLIST;
        }

        defaultLanguage = config.getString("default-language", "en_us");
        useClientLanguage = config.getBoolean("use-client-language", true);

        blacklist = readIdSet(config, "blacklist");
        whitelist = readIdSet(config, "whitelist");

        hideCache.clear();

        plugin.getLogger().info("Loaded filterMode=" + filterMode
            + ", blacklistSize=" + blacklist.size()
            + ", whitelistSize=" + whitelist.size());
    }

    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    public boolean isUseClientLanguage() {
        return useClientLanguage;
    }

    public boolean shouldHide(ItemStack item) {
        return hideCache.computeIfAbsent(item.getType(), this::computeShouldHide);
    }

    /**
     * Blacklist mode hides every type not listed, and whitelist mode hides only listed types. The
     * id uses the same namespace:path form that readIdSet produces.
     */
    private boolean computeShouldHide(ItemType type) {
        String itemId = type.getName().toString();
        return switch (filterMode) {
            case BLACKLIST -> !blacklist.contains(itemId);
            case WHITELIST -> whitelist.contains(itemId);
        };
    }

    private static Set<String> readIdSet(FileConfiguration config, String path) {
        Set<String> ids = new HashSet<>();
        for (String entry : config.getStringList(path)) {
            if (entry == null) continue;
            // Example: " Diamond_Helmet " becomes "minecraft:diamond_helmet", while "mod:hat"
            // keeps its namespace; blank and null entries are dropped.
            String id = entry.trim().toLowerCase(Locale.ROOT);
            if (id.isEmpty()) continue;
            ids.add(id.indexOf(':') < 0 ? "minecraft:" + id : id);
        }
        return Set.copyOf(ids);
    }
}
