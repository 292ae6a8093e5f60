// Stand-in for the Bukkit API, joined to PacketEvents as on a real server: what the server sends the
// player goes out through the player's User, and so through every packet listener.
package org.bukkit.entity;

import com.github.retrooper.packetevents.protocol.player.Equipment;
import com.github.retrooper.packetevents.protocol.player.User;
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerEntityEquipment;
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerSetSlot;
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerWindowItems;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.GameMode;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;

public class Player implements HumanEntity, CommandSender {

    private final String name;
    private final User user;
    private final String locale;
    private final World world;
    private final PersistentDataContainer data;
    private final EntityEquipment equipment;
    private final Consumer<String> chat;
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean op;
    private int stateId;

    public Player(String name, User user, String locale, World world, PersistentDataContainer data,
                  EntityEquipment equipment, Consumer<String> chat) {
        this.name = name;
        this.user = user;
        this.locale = locale;
        this.world = world;
        this.data = data;
        this.equipment = equipment;
        this.chat = chat;
    }

    public String getName() { return name; }
    public User getUser() { return user; }
    public int getEntityId() { return user.getEntityId(); }
    public String getLocale() { return locale; }
    public World getWorld() { return world; }
    public PersistentDataContainer getPersistentDataContainer() { return data; }
    public EntityEquipment getEquipment() { return equipment; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode gameMode) { this.gameMode = gameMode; }
    public void setOp(boolean op) { this.op = op; }
    public boolean canSee(Player player) { return true; }

    /** A permission that no plugin.yml declares is granted to operators only. */
    @Override
    public boolean hasPermission(String permission) { return op; }

    @Override
    public void sendMessage(String message) { chat.accept(name + " <- chat: " + message); }

    /** Resends window 0, the player's inventory, where armor sits in slots 5 to 8; all else is empty here. */
    public void updateInventory() {
        var items = new ArrayList<>(Collections.nCopies(46, com.github.retrooper.packetevents.protocol.item.ItemStack.EMPTY));
        equipment.items.forEach((slot, item) -> items.set(windowSlot(slot), item.getType().encode()));
        user.sendPacket(new WrapperPlayServerWindowItems(0, ++stateId, items));
    }

    /** Sends the window-0 slot of one armor piece, as the server does when it changes. */
    public void sendArmorSlot(EquipmentSlot slot, ItemStack item) {
        user.sendPacket(new WrapperPlayServerSetSlot(0, ++stateId, windowSlot(slot), item.getType().encode()));
    }

    public void sendEquipmentChange(Player entity, EquipmentSlot slot, ItemStack item) {
        sendEquipmentChange(entity, Map.of(slot, item));
    }

    public void sendEquipmentChange(Player entity, Map<EquipmentSlot, ItemStack> items) {
        List<Equipment> equipmentList = new ArrayList<>();
        items.forEach((slot, item) -> equipmentList.add(new Equipment(slot, item.getType().encode())));
        user.sendPacket(new WrapperPlayServerEntityEquipment(entity.getEntityId(), equipmentList));
    }

    /** HEAD, CHEST, LEGS and FEET are slots 5 to 8 of window 0. */
    private static int windowSlot(EquipmentSlot slot) { return 10 - slot.ordinal(); }
}
