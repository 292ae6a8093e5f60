/*
 * Hides the armor of players who opted in by rewriting outgoing packets and undoing the rewrite on
 * items that creative clients send back. Equipment packets about a hidden wearer, and window-0
 * armor slots sent to a hidden player, get the equippable asset id replaced by
 * hidearmor:invisible. The player's own copies also carry the real id in custom data, and the
 * receive hook puts it back before the server stores the item. The set of hidden entity ids is
 * shared with HideArmorCommands and refilled on join from a persistent flag. Bukkit handlers queue
 * an updateInventory after clicks, drags, game-mode changes and right-click equips so the client
 * gets freshly rewritten packets.
 */
package ixrorix;

import com.github.retrooper.packetevents.PacketEvents;
import com.github.retrooper.packetevents.event.PacketListenerAbstract;
import com.github.retrooper.packetevents.event.PacketReceiveEvent;
import com.github.retrooper.packetevents.event.PacketSendEvent;
import com.github.retrooper.packetevents.protocol.component.ComponentTypes;
import com.github.retrooper.packetevents.protocol.component.builtin.item.ItemEquippable;
import com.github.retrooper.packetevents.protocol.item.ItemStack;
import com.github.retrooper.packetevents.protocol.nbt.NBTCompound;
import com.github.retrooper.packetevents.protocol.nbt.NBTString;
import com.github.retrooper.packetevents.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.protocol.player.Equipment;
import com.github.retrooper.packetevents.resources.ResourceLocation;
import com.github.retrooper.packetevents.wrapper.play.client.WrapperPlayClientCreativeInventoryAction;
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerEntityEquipment;
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerSetSlot;
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerWindowItems;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.GameMode;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

public final class HideArmor extends JavaPlugin implements Listener {

    private HideArmorSettings settings;
    private PlatformScheduler scheduler;
    private Messages messages;

    /**
     * Window id 0 is the player's own inventory, where protocol slots 5 to 8 are the four armor
     * slots.
     */
    private static final int PLAYER_WINDOW_ID = 0;
    private static final int FIRST_ARMOR_SLOT_IN_PLAYER_WINDOW = 5;
    private static final int LAST_ARMOR_SLOT_IN_PLAYER_WINDOW = 8;

    /**
     * Custom-data key that holds the real asset id on inventory copies; withoutInvisibleAsset
     * reads it and removes it.
     */
    private static final String ORIGINAL_ASSET_KEY = "hidearmor_orig_asset";

    /**
     * Keyed by entity id because that is what equipment packets carry; read in packet callbacks
     * and Bukkit handlers and written by commands, hence a concurrent set.
     */
    private final Set<Integer> entityIdsWithHiddenArmor = ConcurrentHashMap.newKeySet();

    /**
     * Last state id seen in a window-0 packet per receiver, echoed in the set-slot sent from
     * onPacketReceive.
     */
    private final Map<Integer, Integer> playerWindowStateIds = new ConcurrentHashMap<>();

    /**
     * Entity ids with a resync already queued, so a burst of events causes one updateInventory.
     */
    private final Set<Integer> resyncPending = ConcurrentHashMap.newKeySet();

    /**
     * Items already carrying this id are returned unchanged by withInvisibleAsset, so a second
     * rewrite cannot stash it as the original.
     */
    private final ResourceLocation invisibleAssetId = new ResourceLocation("hidearmor", "invisible");

    private NamespacedKey armorHiddenKey;

    @Override
    public void onEnable() {
        this.settings = new HideArmorSettings(this);
        this.scheduler = new PlatformScheduler(this);
        this.messages = new Messages(this, settings);

        // Only the presence of this boolean flag is checked; its value is never read.
        this.armorHiddenKey = new NamespacedKey(this, "armor_hidden");
        HideArmorCommands commands =
            new HideArmorCommands(this, settings, scheduler, messages, armorHiddenKey, entityIdsWithHiddenArmor);
        // togglearmor must be declared in the plugin descriptor, or getCommand returns null here.
        getCommand("togglearmor").setExecutor(commands);
        getCommand("togglearmor").setTabCompleter(commands);
        getServer().getPluginManager().registerEvents(this, this);

        PacketEvents.getAPI().getEventManager().registerListener(new PacketListenerAbstract() {
            @Override
            public void onPacketSend(PacketSendEvent event) {
                // Fast path: with nobody hiding armor, every packet passes untouched.
                if (entityIdsWithHiddenArmor.isEmpty()) return;

                // Here the id checked is the wearer's, not the receiver's, so every viewer sees
                // the hidden asset; no stash, since these items are never sent back by the client.
                if (event.getPacketType() == PacketType.Play.Server.ENTITY_EQUIPMENT) {
                    WrapperPlayServerEntityEquipment equipmentPacket = new WrapperPlayServerEntityEquipment(event);
                    if (!entityIdsWithHiddenArmor.contains(equipmentPacket.getEntityId())) return;
                    for (Equipment equipment : equipmentPacket.getEquipment()) {
                        equipment.setItem(withInvisibleAsset(equipment.getItem(), false));
                    }
                    // Without markForReEncode the wrapper edits are not written into the outgoing
                    // packet.
                    event.markForReEncode(true);
                    return;
                }

                if (event.getPacketType() == PacketType.Play.Server.WINDOW_ITEMS ||
                    event.getPacketType() == PacketType.Play.Server.SET_SLOT) {
                    // For inventory packets the wearer is the receiving user, so the check uses
                    // the receiver's entity id.
                    int receiverEntityId = event.getUser().getEntityId();
                    if (!entityIdsWithHiddenArmor.contains(receiverEntityId)) return;

                    if (event.getPacketType() == PacketType.Play.Server.WINDOW_ITEMS) {
                        WrapperPlayServerWindowItems windowItemsPacket = new WrapperPlayServerWindowItems(event);
                        // State id is recorded before any rewriting, so the last window-0 state id
                        // is kept even when no armor slot changes.
                        if (windowItemsPacket.getWindowId() != PLAYER_WINDOW_ID) return;
                        playerWindowStateIds.put(receiverEntityId, windowItemsPacket.getStateId());

                        List<ItemStack> windowItems = windowItemsPacket.getItems();
                        // The size check keeps a short item list from throwing; stash is true
                        // because a creative client may send these items back.
                        for (int slotIndex = FIRST_ARMOR_SLOT_IN_PLAYER_WINDOW;
                             slotIndex <= LAST_ARMOR_SLOT_IN_PLAYER_WINDOW && slotIndex < windowItems.size();
                             slotIndex++) {
                            windowItems.set(slotIndex, withInvisibleAsset(windowItems.get(slotIndex), true));
                        }
                        windowItemsPacket.setItems(windowItems);
                        event.markForReEncode(true);
                        return;
                    }

                    if (event.getPacketType() == PacketType.Play.Server.SET_SLOT) {
                        WrapperPlayServerSetSlot setSlotPacket = new WrapperPlayServerSetSlot(event);

                        // Recorded for every window-0 slot, not only armor, so the stored state id
                        // tracks the client's latest view.
                        if (setSlotPacket.getWindowId() == PLAYER_WINDOW_ID) {
                            playerWindowStateIds.put(receiverEntityId, setSlotPacket.getStateId());
                        }
                        if (setSlotPacket.getWindowId() != PLAYER_WINDOW_ID) return;
                        if (setSlotPacket.getSlot() < FIRST_ARMOR_SLOT_IN_PLAYER_WINDOW ||
                            setSlotPacket.getSlot() > LAST_ARMOR_SLOT_IN_PLAYER_WINDOW) return;
                        setSlotPacket.setItem(withInvisibleAsset(setSlotPacket.getItem(), true));
                        event.markForReEncode(true);
                        return;
                    }
                }
            }

            @Override
            public void onPacketReceive(PacketReceiveEvent event) {
                // Creative clients send whole item stacks; without this the stashed tag and
                // invisible asset would be saved on the server's item.
                if (event.getPacketType() != PacketType.Play.Client.CREATIVE_INVENTORY_ACTION) return;

                WrapperPlayClientCreativeInventoryAction creativePacket =
                    new WrapperPlayClientCreativeInventoryAction(event);

                ItemStack sentItem = creativePacket.getItemStack();
                ItemStack restoredItem = withoutInvisibleAsset(sentItem);
                // Identity test works because withoutInvisibleAsset returns the same instance when
                // there is nothing to restore.
                if (restoredItem != sentItem) {
                    creativePacket.setItemStack(restoredItem);
                    event.markForReEncode(true);
                }

                int receiverEntityId = event.getUser().getEntityId();
                int slot = creativePacket.getSlot();

                // Only a non-empty item placed in an armor slot by a hidden player is echoed back;
                // clearing a slot sends nothing.
                if (entityIdsWithHiddenArmor.contains(receiverEntityId) &&
                    slot >= FIRST_ARMOR_SLOT_IN_PLAYER_WINDOW &&
                    slot <= LAST_ARMOR_SLOT_IN_PLAYER_WINDOW &&
                    !restoredItem.isEmpty()) {

                    // Falls back to 0 when no window-0 packet has been recorded for this player
                    // yet.
                    int stateId = playerWindowStateIds.getOrDefault(receiverEntityId, 0);
                    event.getUser().sendPacket(new WrapperPlayServerSetSlot(
                        PLAYER_WINDOW_ID, stateId, slot, restoredItem));
                }
            }
        });
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player joiningPlayer = event.getPlayer();
        // Entity ids change between sessions, so membership is rebuilt from the persistent flag;
        // updateInventory resends the window, which the send hook then rewrites.
        if (joiningPlayer.getPersistentDataContainer().has(armorHiddenKey, PersistentDataType.BOOLEAN)) {
            entityIdsWithHiddenArmor.add(joiningPlayer.getEntityId());
            joiningPlayer.updateInventory();
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // All three collections are cleared so a later entity with the same id starts clean.
        entityIdsWithHiddenArmor.remove(event.getPlayer().getEntityId());
        playerWindowStateIds.remove(event.getPlayer().getEntityId());
        resyncPending.remove(event.getPlayer().getEntityId());
    }

    /**
     * MONITOR with ignoreCancelled means only changes that actually go through queue a resync; the
     * event fires before the mode switches, so the resync runs as a separate task.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onGameModeChange(PlayerGameModeChangeEvent event) {
        Player player = event.getPlayer();
        if (entityIdsWithHiddenArmor.contains(player.getEntityId())) scheduleResync(player);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onInventoryClick(InventoryClickEvent event) {
        // Creative players are skipped here; their armor edits come through the creative-inventory
        // packet path.
        if (!(event.getWhoClicked() instanceof Player player)) return;
        if (entityIdsWithHiddenArmor.contains(player.getEntityId())
            && player.getGameMode() != GameMode.CREATIVE) scheduleResync(player);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        if (entityIdsWithHiddenArmor.contains(player.getEntityId())
            && player.getGameMode() != GameMode.CREATIVE) scheduleResync(player);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        // Right-clicking a wearable item can equip it straight from the hand, changing an armor
        // slot with no inventory click.
        boolean isRightClick = event.getAction() == Action.RIGHT_CLICK_AIR
            || event.getAction() == Action.RIGHT_CLICK_BLOCK;
        if (isRightClick && event.getItem() != null
            && entityIdsWithHiddenArmor.contains(player.getEntityId())
            && canBeEquipped(event.getItem())) {
            scheduleResync(player);
        }
    }

    /**
     * add returns false when a resync is already queued; removing the id before updateInventory
     * lets an event that arrives during the task queue a new one.
     */
    private void scheduleResync(Player player) {
        int entityId = player.getEntityId();
        if (!resyncPending.add(entityId)) return;
        scheduler.runForPlayer(player, () -> {
            resyncPending.remove(entityId);
            player.updateInventory();
        });
    }

    /**
     * Example: a diamond chestplate has slot CHEST and counts; a stick has slot HAND and counts
     * only if its meta declares an equippable component.
     */
    private static boolean canBeEquipped(org.bukkit.inventory.ItemStack item) {
        if (item.getType().getEquipmentSlot() != EquipmentSlot.HAND) return true;
        return item.hasItemMeta() && item.getItemMeta().hasEquippable();
    }

    /**
     * Returns the same instance unless the item has both the stashed tag and an equippable
     * component. A stash such as "foo:bar" splits at the first colon, while one with no colon gets
     * the minecraft namespace.
     */
    private ItemStack withoutInvisibleAsset(ItemStack item) {
        if (item.isEmpty()) return item;

        Optional<NBTCompound> customData = item.getComponent(ComponentTypes.CUSTOM_DATA);
        if (customData.isEmpty()) return item;
        if (!(customData.get().getTagOrNull(ORIGINAL_ASSET_KEY) instanceof NBTString stashedAsset)) return item;

        Optional<ItemEquippable> equippable = item.getComponent(ComponentTypes.EQUIPPABLE);
        if (equippable.isEmpty()) return item;

        String stashed = stashedAsset.getValue();
        int separator = stashed.indexOf(':');
        ResourceLocation originalAssetId = separator < 0
            ? new ResourceLocation("minecraft", stashed)
            : new ResourceLocation(stashed.substring(0, separator), stashed.substring(separator + 1));

        ItemEquippable current = equippable.get();
        // The copy gets the rebuilt equippable; only the asset id changes, and every other field
        // comes from the current component.
        ItemStack restoredItem = item.copy();
        restoredItem.setComponent(ComponentTypes.EQUIPPABLE, new ItemEquippable(
            current.getSlot(),
            current.getEquipSound(),
            originalAssetId,
            current.getCameraOverlay(),
            current.getAllowedEntities(),
            current.isDispensable(),
            current.isSwappable(),
            current.isDamageOnHurt()));

        NBTCompound cleanedData = customData.get();
        cleanedData.removeTag(ORIGINAL_ASSET_KEY);
        // Dropping the component when only the stash tag was in it leaves the item with the
        // components it had before hiding.
        if (cleanedData.getTags().isEmpty()) {
            restoredItem.unsetComponent(ComponentTypes.CUSTOM_DATA);
        } else {
            restoredItem.setComponent(ComponentTypes.CUSTOM_DATA, cleanedData);
        }
        return restoredItem;
    }

    /**
     * Returns the input unchanged when it is empty, excluded by settings, lacks an equippable
     * component or asset id, or is already invisible.
     */
    private ItemStack withInvisibleAsset(ItemStack originalItem, boolean stashOriginalAsset) {
        if (originalItem.isEmpty() || !settings.shouldHide(originalItem)) return originalItem;
        Optional<ItemEquippable> originalEquippable = originalItem.getComponent(ComponentTypes.EQUIPPABLE);
        if (originalEquippable.isEmpty() || originalEquippable.get().getAssetId() == null) return originalItem;

        if (originalEquippable.get().getAssetId().equals(invisibleAssetId)) return originalItem;

        ItemEquippable original = originalEquippable.get();

        ItemStack hiddenItem = originalItem.copy();

        if (stashOriginalAsset) {
            // The stored string is the ResourceLocation's text form, which withoutInvisibleAsset
            // splits at its first colon.
            NBTCompound customData = hiddenItem.getComponent(ComponentTypes.CUSTOM_DATA).orElseGet(NBTCompound::new);
            customData.setTag(ORIGINAL_ASSET_KEY, new NBTString(original.getAssetId().toString()));
            hiddenItem.setComponent(ComponentTypes.CUSTOM_DATA, customData);
        }

        // Slot, sound, overlay, allowed entities and flags are copied so the item behaves as
        // before; only the worn visual asset changes.
        hiddenItem.setComponent(ComponentTypes.EQUIPPABLE, new ItemEquippable(
            original.getSlot(),
            original.getEquipSound(),
            invisibleAssetId,
            original.getCameraOverlay(),
            original.getAllowedEntities(),
            original.isDispensable(),
            original.isSwappable(),
            original.isDamageOnHurt()));

        return hiddenItem;
    }
}
