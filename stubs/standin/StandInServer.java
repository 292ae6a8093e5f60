// Stand-in for the Paper server with PacketEvents, not a game server: loads the plug-in from plugin.yml
// as Paper does, runs console lines (README.md) and prints what clients and the server receive.
package standin;

import com.github.retrooper.packetevents.PacketEvents;
import com.github.retrooper.packetevents.event.PacketReceiveEvent;
import com.github.retrooper.packetevents.protocol.player.User;
import com.github.retrooper.packetevents.wrapper.PacketWrapper;
import com.github.retrooper.packetevents.wrapper.play.client.WrapperPlayClientCreativeInventoryAction;
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerEntityEquipment;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.*;
import org.bukkit.event.player.*;
import org.bukkit.inventory.*;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.plugin.java.JavaPlugin;

public class StandInServer extends Server {

    private final List<String> printed = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    /** Kept by name for the run, as a server keeps player data. */
    private final Map<String, PersistentDataContainer> playerData = new HashMap<>();
    private final Map<String, EntityEquipment> playerEquipment = new HashMap<>();
    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) { print("console <- chat: " + message); }
        public boolean hasPermission(String permission) { return true; }
    };
    private final JavaPlugin plugin;
    private int lastEntityId;
    private boolean stopped;

    public StandInServer(File workingFolder) throws IOException, ReflectiveOperationException {
        PacketEvents.setAPI(new PacketEvents());
        YamlConfiguration description;
        try (Reader reader = new InputStreamReader(
                getClass().getClassLoader().getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8)) {
            description = YamlConfiguration.loadConfiguration(reader);
        }
        ConfigurationSection declared = description.getConfigurationSection("commands");
        if (declared != null) declared.getKeys(false).forEach(name -> commands.put(name, new PluginCommand()));
        String name = description.getString("name");
        Logger logger = new Logger(name, null) {
            @Override
            public void log(LogRecord record) { print("[" + name + "] " + record.getLevel() + ": " + record.getMessage()); }
        };
        plugin = (JavaPlugin) Class.forName(description.getString("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(workingFolder, "plugins/" + name), logger, commands);
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File(args.length > 0 ? args[0] : "target/server"));
        server.take().forEach(System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; !server.stopped && (line = in.readLine()) != null; ) server.run(line).forEach(System.out::println);
    }

    /** Runs one line, then one tick; returns what was printed since the last take. */
    public List<String> run(String line) {
        handle(line);
        // One tick passes per console line, not twenty a second as on Paper, so tasks from runTask
        // run right after the line that queued them.
        getScheduler().tick();
        return take();
    }

    public List<String> take() {
        List<String> lines = new ArrayList<>(printed);
        printed.clear();
        return lines;
    }

    /** Runs one console line without a tick. */
    public void handle(String line) {
        String text = line.stripLeading();
        String[] words = text.split(" +");
        try {
            switch (words[0]) {
                case "" -> { }
                case "join" -> join(words[1], words.length > 2 ? words[2] : "en_us");
                case "quit" -> world.getPlayers().remove(call(new PlayerQuitEvent(online(words[1]))).getPlayer());
                case "op" -> online(words[1]).setOp(true);
                case "wear" -> wear(online(words[1]), EquipmentSlot.valueOf(upper(words[2])), new ItemStack(Material.valueOf(upper(words[3]))));
                case "tab" -> command(online(words[1]), text.split(" +", 3)[2], true);
                case "gamemode" -> {
                    GameMode mode = GameMode.valueOf(upper(words[2]));
                    PlayerGameModeChangeEvent event = call(new PlayerGameModeChangeEvent(online(words[1])));
                    if (!event.isCancelled()) event.getPlayer().setGameMode(mode);
                }
                // Click, drag and use events carry only the player; cancelling them undoes nothing
                // here, while Paper cancels the action.
                case "click" -> call(new InventoryClickEvent(online(words[1])));
                case "drag" -> call(new InventoryDragEvent(online(words[1])));
                case "use" -> call(new PlayerInteractEvent(
                    online(words[1]), Action.RIGHT_CLICK_AIR, new ItemStack(Material.valueOf(upper(words[2])))));
                case "creative" -> creative(online(words[1]), Integer.parseInt(words[2]), words.length > 3);
                case "stop" -> {
                    plugin.onDisable();
                    stopped = true;
                }
                default -> {
                    if (words.length > 1 && words[1].startsWith("/")) command(online(words[0]), text.split(" +", 2)[1].substring(1), false);
                    else command(console, text, false);
                }
            }
        } catch (RuntimeException e) {
            print("Could not run '" + line + "': " + e);
        }
    }

    /** Inventory to the joiner, join event, then the joiner and the others see each other's armor. */
    private void join(String name, String locale) {
        User user = new User(++lastEntityId, packet -> deliver(name, packet));
        Player player = new Player(name, user, locale, world,
            playerData.computeIfAbsent(name, key -> new PersistentDataContainer()),
            playerEquipment.computeIfAbsent(name, key -> new EntityEquipment()), this::print);
        world.getPlayers().add(player);
        player.updateInventory();
        call(new PlayerJoinEvent(player));
        for (Player other : world.getPlayers()) {
            if (other == player) continue;
            if (!player.getEquipment().items.isEmpty()) other.sendEquipmentChange(player, player.getEquipment().items);
            if (!other.getEquipment().items.isEmpty()) player.sendEquipmentChange(other, other.getEquipment().items);
        }
    }

    private void wear(Player player, EquipmentSlot slot, ItemStack item) {
        player.getEquipment().setItem(slot, item);
        player.sendArmorSlot(slot, item);
        for (Player viewer : world.getPlayers()) {
            if (viewer != player) viewer.sendEquipmentChange(player, slot, item);
        }
    }

    /** The client sends back its copy of the slot (or air); the server stores what the listeners leave. */
    private void creative(Player player, int slot, boolean air) {
        var copy = player.getUser().clientWindow[slot];
        var sent = air || copy == null ? com.github.retrooper.packetevents.protocol.item.ItemStack.EMPTY : copy.copy();
        var got = (WrapperPlayClientCreativeInventoryAction) PacketEvents.getAPI().getEventManager().callEvent(
            new PacketReceiveEvent(player.getUser(), new WrapperPlayClientCreativeInventoryAction(slot, sent)));
        print("server <- " + player.getName() + " " + got);
        // Only armor slots 5 to 8 are stored; a creative change to any other slot is printed and
        // dropped, while Paper stores it.
        if (slot >= 5 && slot <= 8) {
            player.getEquipment().setItem(EquipmentSlot.values()[10 - slot], got.getItemStack().isEmpty() ? null
                : new ItemStack(Material.valueOf(upper(got.getItemStack().getType().getName().key()))));
        }
    }

    private void command(CommandSender sender, String text, boolean tab) {
        String[] parts = text.split(" ", -1);
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        // The command runs with no check of a permission plugin.yml gives it, unlike Paper, which
        // refuses senders without it.
        PluginCommand command = commands.get(parts[0]);
        if (command == null) sender.sendMessage("Unknown command.");
        else if (tab) print("completions: " + command.tabComplete(sender, parts[0], args));
        else command.execute(sender, parts[0], args);
    }

    private void deliver(String name, PacketWrapper packet) {
        print(name + " <- " + (packet instanceof WrapperPlayServerEntityEquipment equipment
            ? "EQUIPMENT " + world.getPlayers().stream().filter(player -> player.getEntityId() == equipment.getEntityId())
                .map(Player::getName).findFirst().orElse("?") + " " + equipment.getEquipment()
            : packet));
    }

    private <T extends Event> T call(T event) {
        getPluginManager().callEvent(event);
        return event;
    }

    private Player online(String name) {
        return world.getPlayers().stream().filter(player -> player.getName().equals(name)).findFirst()
            .orElseThrow(() -> new IllegalArgumentException("no player " + name + " online"));
    }

    private void print(String line) {
        printed.add(line);
    }

    private static String upper(String word) {
        return word.toUpperCase(Locale.ROOT);
    }
}
