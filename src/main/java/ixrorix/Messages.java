/*
 * Keeps messages.yml as an immutable language-to-texts map that reload swaps in whole. get picks
 * the wanted language from the client locale, and resolve walks the chain: exact locale, then any
 * language with the same part before the underscore, then the configured default, then en_us. If
 * none of these has the text, the key itself is returned.
 */
package ixrorix;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Loads translated chat messages from {@code messages.yml}. The target language is taken from the
 * player's Minecraft client locale when that option is enabled, and otherwise (or for console
 * senders) from {@code default-language} in the config.
 */
public final class Messages {

    /** Language used when neither the wanted nor the default language has the message. */
    private static final String FALLBACK_LANGUAGE = "en_us";

    private final JavaPlugin plugin;
    private final HideArmorSettings settings;

    /** language code (lowercase, underscore) -> message key -> text. */
    private volatile Map<String, Map<String, String>> languages = Map.of();

    public Messages(JavaPlugin plugin, HideArmorSettings settings) {
        this.plugin = plugin;
        this.settings = settings;
        reload();
    }

    /** (Re)reads messages.yml, creating the default file first if it does not exist yet. */
    public void reload() {
        File file = new File(plugin.getDataFolder(), "messages.yml");
        if (!file.exists()) plugin.saveResource("messages.yml", false);

        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        Map<String, Map<String, String>> loaded = new LinkedHashMap<>();
        // Top-level keys are language codes; a value that is not a section is skipped, as is any
        // text that reads as null.
        for (String language : yaml.getKeys(false)) {
            ConfigurationSection section = yaml.getConfigurationSection(language);
            if (section == null) continue;
            Map<String, String> texts = new LinkedHashMap<>();
            for (String key : section.getKeys(false)) {
                String text = section.getString(key);
                if (text != null) texts.put(key, text);
            }
            // Keys are normalized so "en-US" in the file matches a client locale "en_us"; two
            // spellings that normalize alike overwrite each other.
            loaded.put(normalize(language), Map.copyOf(texts));
        }
        // The fully built map is published with a single volatile write, so readers never see a
        // half-loaded state.
        languages = Map.copyOf(loaded);
        plugin.getLogger().info("Loaded messages for " + loaded.size() + " languages.");
    }

    /** Returns the message for {@code key} in the sender's language, or the key itself if none is found. */
    public String get(CommandSender receiver, String key) {
        String wanted = null;
        // Console senders, or any sender when client language is off, have no wanted language and
        // go straight to the defaults.
        if (settings.isUseClientLanguage() && receiver instanceof Player player) {
            wanted = normalize(player.getLocale());
        }
        return resolve(wanted, key);
    }

    /** Sends the message for {@code key} to the sender. */
    public void send(CommandSender receiver, String key) {
        receiver.sendMessage(get(receiver, key));
    }

    private String resolve(String wanted, String key) {
        String text = null;
        if (wanted != null && !wanted.isEmpty()) {
            text = lookup(languages.get(wanted), key);
            if (text == null) {
                // Example: "de_at" without the text tries every language whose prefix is "de",
                // stopping at the first one that has the key.
                String prefix = wanted.contains("_") ? wanted.substring(0, wanted.indexOf('_')) : wanted;
                for (Map.Entry<String, Map<String, String>> entry : languages.entrySet()) {
                    String candidate = entry.getKey();
                    String candidatePrefix = candidate.contains("_")
                        ? candidate.substring(0, candidate.indexOf('_'))
                        : candidate;
                    if (candidatePrefix.equals(prefix)) {
                        text = lookup(entry.getValue(), key);
                        if (text != null) break;
                    }
                }
            }
        }
        // The configured default is normalized on each call, so any spelling in config.yml
        // matches.
        if (text == null) text = lookup(languages.get(normalize(settings.getDefaultLanguage())), key);
        if (text == null) text = lookup(languages.get(FALLBACK_LANGUAGE), key);
        // Returning the raw key makes a missing translation visible in chat instead of sending
        // null.
        return text != null ? text : key;
    }

    private static String lookup(Map<String, String> texts, String key) {
        return texts == null ? null : texts.get(key);
    }

    /** {@code en-us} / {@code en_US} (client form) become {@code en_us}. */
    private static String normalize(String language) {
        return language.trim().toLowerCase(Locale.ROOT).replace('-', '_');
    }
}
