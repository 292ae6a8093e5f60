/*
 * Runs /togglearmor. The argument "reload" reloads settings and messages and then refreshes every
 * online player who hides armor. Any other input flips the sender's persistent flag and the shared
 * entity id set, then refreshes that player. A refresh resends the player's own inventory and
 * pushes their armor to other players in the same world, so the packet hook in HideArmor rewrites
 * or leaves each item.
 */
package ixrorix;

import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

public final class HideArmorCommands implements TabExecutor {

    private static final String RELOAD_PERMISSION = "hidearmor.reload";

    /**
     * The four slots pushed to each viewer by refreshArmor.
     */
    private static final EquipmentSlot[] ARMOR_SLOTS = {
        EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    private final JavaPlugin plugin;
    private final HideArmorSettings settings;
    private final PlatformScheduler scheduler;
    private final Messages messages;
    private final NamespacedKey armorHiddenKey;
    private final Set<Integer> entityIdsWithHiddenArmor;

    public HideArmorCommands(JavaPlugin plugin, HideArmorSettings settings, PlatformScheduler scheduler,
                             Messages messages, NamespacedKey armorHiddenKey, Set<Integer> entityIdsWithHiddenArmor) {
        this.plugin = plugin;
        this.settings = settings;
        this.scheduler = scheduler;
        this.messages = messages;
        this.armorHiddenKey = armorHiddenKey;
        this.entityIdsWithHiddenArmor = entityIdsWithHiddenArmor;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Any first argument other than "reload" (case-insensitive), or none at all, toggles.
        if (args.length > 0 && args[0].equalsIgnoreCase("reload")) return handleReload(sender);
        return handleToggle(sender);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Suggests "reload" only to permitted senders and only for a matching prefix: "re" or an
        // empty argument gives ["reload"], "x" gives nothing.
        if (args.length == 1 && sender.hasPermission(RELOAD_PERMISSION)
                                        && "reload".startsWith(args[0].toLowerCase(Locale.ROOT))) return List.of("reload");
        return List.of();
    }

    private boolean handleReload(CommandSender sender) {
        if (!sender.hasPermission(RELOAD_PERMISSION)) {
            messages.send(sender, "no-permission");
            return true;
        }
        settings.reload();
        messages.reload();
        // Changed filter lists can hide or show different items, so players with hidden armor get
        // their armor resent under the new settings.
        for (Player online : plugin.getServer().getOnlinePlayers()) {
            if (entityIdsWithHiddenArmor.contains(online.getEntityId()))
                scheduler.runForPlayer(online, () -> refreshArmor(online));
        }
        messages.send(sender, "reloaded");
        return true;
    }

    private boolean handleToggle(CommandSender sender) {
        // Console senders get no reply and no usage message.
        if (!(sender instanceof Player player)) return true;

        boolean armorHiddenWasEnabled =
            player.getPersistentDataContainer().has(armorHiddenKey, PersistentDataType.BOOLEAN);
        // The persistent flag decides the toggle direction; the in-memory set is updated alongside
        // it so the packet hook sees the change at once.
        if (armorHiddenWasEnabled) {
            player.getPersistentDataContainer().remove(armorHiddenKey);
            entityIdsWithHiddenArmor.remove(player.getEntityId());
        } else {
            player.getPersistentDataContainer().set(armorHiddenKey, PersistentDataType.BOOLEAN, true);
            entityIdsWithHiddenArmor.add(player.getEntityId());
        }
        refreshArmor(player);
        messages.send(player, armorHiddenWasEnabled ? "armor-visible" : "armor-hidden");
        return true;
    }

    private void refreshArmor(Player player) {
        player.updateInventory();
        for (Player viewer : player.getWorld().getPlayers()) {
            if (viewer.equals(player) || !viewer.canSee(player)) continue;
            for (EquipmentSlot armorSlot : ARMOR_SLOTS) {
                ItemStack armorItem = player.getEquipment().getItem(armorSlot);
                // Empty slots are sent as air so a viewer's stale armor display is cleared.
                if (armorItem == null) armorItem = new ItemStack(Material.AIR);
                // Sent per viewer and slot; these equipment packets go out through the send hook,
                // which applies the current hidden state.
                viewer.sendEquipmentChange(player, armorSlot, armorItem);
            }
        }
    }
}
