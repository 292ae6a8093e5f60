/*
 * Runs the HideArmor plug-in inside StandInServer by feeding it text commands such as "join alice"
 * or "alice /togglearmor". Each test checks the lines the server logs: packets each player
 * receives, packets the server receives, and chat. Each test starts a fresh server over a
 * temporary data folder, which can be seeded with config.yml and messages.yml. start must come
 * before run, player or server.take, because they all use the server it builds. hidden sets up the
 * usual scene, where bob watches alice's diamond chestplate after she hides it, and the three
 * constants hold lines that scene produces.
 */
package ixrorix;

import static org.junit.jupiter.api.Assertions.*;

import com.github.retrooper.packetevents.protocol.component.ComponentTypes;
import com.github.retrooper.packetevents.protocol.item.ItemStack;
import com.github.retrooper.packetevents.protocol.nbt.*;
import com.github.retrooper.packetevents.wrapper.play.server.*;
import java.nio.file.*;
import java.util.*;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;

/** Drives the plug-in through the stand-in server, as the start command does. */
class HideArmorTest {

    /**
     * Alice's own view of chest slot 6 while hidden: the asset is swapped for hidearmor:invisible
     * and the real one is kept in custom data so it can be restored.
     */
    static final String HIDDEN_OWN = "slot=6 minecraft:diamond_chestplate asset=hidearmor:invisible data={hidearmor_orig_asset=minecraft:diamond}";
    /**
     * What bob receives for alice's chest while her armor shows; HIDDEN_SEEN below is the same
     * packet with the invisible asset and no stashed data.
     */
    static final String SHOWN_SEEN = "bob <- EQUIPMENT alice [CHEST minecraft:diamond_chestplate asset=minecraft:diamond]";
    static final String HIDDEN_SEEN = "bob <- EQUIPMENT alice [CHEST minecraft:diamond_chestplate asset=hidearmor:invisible]";

    /**
     * A fresh folder for each test, so files written by one test never reach another.
     */
    @TempDir
    Path dir;
    StandInServer server;

    /** Starts the server, with each file given as name and content written to the data folder first; returns its log. */
    List<String> start(String... files) throws Exception {
        Path data = Files.createDirectories(dir.resolve("plugins/HideArmor"));
        // The arguments alternate name and content, so an odd count runs past the array; a second
        // start in the same test reuses the folder and overwrites the named files.
        for (int i = 0; i < files.length; i += 2) Files.writeString(data.resolve(files[i]), files[i + 1]);
        server = new StandInServer(dir.toFile());
        // take returns what the server logged while starting, such as the config and message load
        // lines.
        return server.take();
    }

    List<String> run(String... lines) {
        List<String> out = new ArrayList<>();
        // Each line's output is appended in order, so has and last see the whole sequence.
        for (String line : lines) out.addAll(server.run(line));
        return out;
    }

    /** alice wears a diamond chestplate, bob watches, alice hides her armor. */
    List<String> hidden(String... files) throws Exception {
        List<String> out = start(files);
        out.addAll(run("join alice", "wear alice chest diamond_chestplate", "join bob", "alice /togglearmor"));
        return out;
    }

    Player player(String name) {
        // Throws if no online player has that name, for example after a quit.
        return server.getOnlinePlayers().stream().filter(p -> p.getName().equals(name)).findFirst().orElseThrow();
    }

    @Test
    void startWritesDefaultsAndLogsBothLoads() throws Exception {
        // With no files given, the defaults load: blacklist mode with both lists empty, and
        // messages for two languages.
        assertEquals(List.of("[HideArmor] INFO: Loaded filterMode=BLACKLIST, blacklistSize=0, whitelistSize=0",
            "[HideArmor] INFO: Loaded messages for 2 languages."), start());
        assertTrue(Files.exists(dir.resolve("plugins/HideArmor/config.yml")));
        assertTrue(Files.exists(dir.resolve("plugins/HideArmor/messages.yml")));
    }

    @Test
    void toggleHidesThenShows() throws Exception {
        List<String> out = hidden();
        // The state id rises by one with each window packet alice gets: 3 here, and 4 after the
        // second toggle.
        has(out, "alice <- WINDOW_ITEMS window=0 state=3, " + HIDDEN_OWN);
        has(out, HIDDEN_SEEN);
        assertEquals("alice <- chat: Your armor is now hidden.", last(out));
        out = run("alice /togglearmor");
        has(out, "alice <- WINDOW_ITEMS window=0 state=4, slot=6 minecraft:diamond_chestplate asset=minecraft:diamond");
        has(out, SHOWN_SEEN);
        assertEquals("alice <- chat: Your armor is now visible.", last(out));
    }

    @Test
    void consoleToggleDoesNothing() throws Exception {
        start();
        // A command line with no player name comes from the console, and it gets no reply and no
        // packets.
        assertEquals(List.of(), run("togglearmor"));
    }

    @Test
    void reloadNeedsPermissionThenAppliesEditedFiles() throws Exception {
        hidden();
        // bob lacks permission, so the only output is the refusal.
        assertEquals(List.of("bob <- chat: You do not have permission to do that."), run("bob /togglearmor reload"));
        Path data = dir.resolve("plugins/HideArmor");
        // The new config blacklists the diamond chestplate, so after the reload bob must see
        // alice's chest again even though she is still hidden.
        Files.writeString(data.resolve("config.yml"), "blacklist: [diamond_chestplate]");
        // reloaded is the only key given, and bob's reply uses it.
        Files.writeString(data.resolve("messages.yml"), "en_us: {reloaded: done}");
        List<String> out = run("op bob", "bob /togglearmor reload");
        has(out, "bob <- chat: done");
        has(out, SHOWN_SEEN);
    }

    @Test
    void tabSuggestsReloadToPermittedSendersOnMatchingPrefix() throws Exception {
        start();
        run("join alice");
        // Without op there is no suggestion, even though the prefix matches.
        assertEquals(List.of("completions: []"), run("tab alice togglearmor re"));
        // With op, the prefix matches regardless of case, an empty prefix suggests reload, and a
        // prefix that starts no option gives an empty list.
        assertEquals(List.of("completions: [reload]", "completions: [reload]", "completions: []"),
            run("op alice", "tab alice togglearmor RE", "tab alice togglearmor ", "tab alice togglearmor x"));
    }

    @Test
    void outgoingRewriteTouchesOnlyHiddenArmorWithAnAsset() throws Exception {
        hidden();
        // The pumpkin goes to head slot 5 unchanged because it has no asset, while the iron boots
        // in slot 8 are hidden like the chestplate.
        List<String> out = run("wear alice head carved_pumpkin", "wear alice feet iron_boots");
        has(out, "alice <- SET_SLOT window=0 state=4 slot=5 minecraft:carved_pumpkin");
        has(out, "alice <- SET_SLOT window=0 state=5 slot=8 minecraft:iron_boots asset=hidearmor:invisible data={hidearmor_orig_asset=minecraft:iron}");
        has(out, "bob <- EQUIPMENT alice [FEET minecraft:iron_boots asset=hidearmor:invisible]");
        ItemStack boots = Material.IRON_BOOTS.encode();
        // Four packets sent by hand, each reaching the client as given: window 1 is not the player
        // window, slot 9 lies outside armor slots 5 to 8, and bob is not hiding. Alice's boots
        // already carry the invisible asset, and their stash stays iron rather than being
        // overwritten with the invisible asset.
        player("alice").getUser().sendPacket(new WrapperPlayServerSetSlot(1, 0, 6, boots));
        player("alice").getUser().sendPacket(new WrapperPlayServerSetSlot(0, 0, 9, boots));
        player("bob").getUser().sendPacket(new WrapperPlayServerSetSlot(0, 0, 6, boots));
        player("alice").getUser().sendPacket(new WrapperPlayServerSetSlot(0, 0, 8, player("alice").getUser().clientWindow[8]));
        assertEquals(List.of("alice <- SET_SLOT window=1 state=0 slot=6 minecraft:iron_boots asset=minecraft:iron",
            "alice <- SET_SLOT window=0 state=0 slot=9 minecraft:iron_boots asset=minecraft:iron",
            "bob <- SET_SLOT window=0 state=0 slot=6 minecraft:iron_boots asset=minecraft:iron",
            "alice <- SET_SLOT window=0 state=0 slot=8 minecraft:iron_boots asset=hidearmor:invisible data={hidearmor_orig_asset=minecraft:iron}"),
            server.take());
    }

    @Test
    void shortWindowItemsListIsRewrittenWithoutFailing() throws Exception {
        hidden();
        // Seven entries end at slot 6, so armor slots 7 and 8 are absent; the chestplate must
        // still be hidden without an index error.
        List<ItemStack> items = new ArrayList<>(List.of(ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY,
            ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, Material.DIAMOND_CHESTPLATE.encode()));
        player("alice").getUser().sendPacket(new WrapperPlayServerWindowItems(0, 9, items));
        assertEquals(List.of("alice <- WINDOW_ITEMS window=0 state=9, " + HIDDEN_OWN), server.take());
    }

    @Test
    void creativeItemGetsRealAssetBackAndIsEchoedHidden() throws Exception {
        hidden();
        // Index 0 is the resend that the game-mode change triggers; the creative action then
        // returns alice's hidden slot 6.
        List<String> out = run("gamemode alice creative", "creative alice 6");
        // The server gets the real diamond asset with the stash removed, and alice is sent the
        // hidden item again.
        assertEquals(List.of("alice <- SET_SLOT window=0 state=4 " + HIDDEN_OWN,
            "server <- alice CREATIVE slot=6 minecraft:diamond_chestplate asset=minecraft:diamond"), out.subList(1, 3));
        // Air has nothing to restore, so it passes through and no echo is sent.
        assertEquals(List.of("server <- alice CREATIVE slot=6 air"), run("creative alice 6 air"));
    }

    @Test
    void restoreHandlesStashWithoutNamespaceAndKeepsOtherCustomData() throws Exception {
        hidden();
        // Alice's client copy of slot 6 is edited so that creative alice 6 carries a stash written
        // without namespace, plus an unrelated owner tag.
        ItemStack sent = player("alice").getUser().clientWindow[6];
        NBTCompound data = sent.getComponent(ComponentTypes.CUSTOM_DATA).orElseThrow();
        data.setTag("hidearmor_orig_asset", new NBTString("netherite"));
        data.setTag("owner", new NBTString("alice"));
        // The stash "netherite" returns as minecraft:netherite; owner stays in the data sent to
        // the server, and only the stash key is dropped there.
        assertEquals(List.of("alice <- SET_SLOT window=0 state=3 slot=6 minecraft:diamond_chestplate asset=hidearmor:invisible data={owner=alice, hidearmor_orig_asset=minecraft:netherite}",
            "server <- alice CREATIVE slot=6 minecraft:diamond_chestplate asset=minecraft:netherite data={owner=alice}"),
            run("creative alice 6"));
    }

    @Test
    void hiddenStateSurvivesRejoinWithNewEntityId() throws Exception {
        hidden();
        // After rejoining, the first window (state 1) still shows the real asset; the next one
        // hides it and bob's view follows, so the hidden setting outlives the quit and the new
        // entity id.
        List<String> out = run("quit alice", "join alice");
        assertEquals("alice <- WINDOW_ITEMS window=0 state=1, slot=6 minecraft:diamond_chestplate asset=minecraft:diamond", out.get(0));
        assertEquals("alice <- WINDOW_ITEMS window=0 state=2, " + HIDDEN_OWN, out.get(1));
        assertEquals(HIDDEN_SEEN, out.get(2));
    }

    @Test
    void resyncQueuesOneResendPerBurstOnTheNextTick() throws Exception {
        hidden();
        // Three armor-related actions in a row are handled without sending anything yet.
        server.handle("click alice");
        server.handle("drag alice");
        server.handle("use alice iron_boots");
        assertEquals(List.of(), server.take());
        // One run of an empty line then yields exactly one resend for the whole burst.
        assertEquals(1, run("").size());
        // A stick is not armor, so using it brings no resend.
        assertEquals(List.of(), run("use alice stick"));
        assertEquals(1, run("gamemode alice creative").size());
        // Once alice is in creative, clicks and drags bring no resend.
        assertEquals(List.of(), run("click alice", "drag alice"));
        // This listener at LOWEST priority cancels every game-mode change, and a cancelled change
        // must bring no resend.
        server.getPluginManager().registerEvents(new Listener() {
            @EventHandler(priority = EventPriority.LOWEST)
            public void cancel(PlayerGameModeChangeEvent event) { event.setCancelled(true); }
        }, null);
        assertEquals(List.of(), run("gamemode alice survival"));
    }

    @Test
    void filtersDecideWhichItemsHide() throws Exception {
        // Mode and entries match after trimming and ignoring case, with or without the minecraft:
        // namespace.
        List<String> out = hidden("config.yml", "filter-mode: ' Whitelist '\nwhitelist: [' Iron_Boots ', 'minecraft:diamond_chestplate']");
        has(out, HIDDEN_SEEN);
        out = run("wear alice legs iron_leggings", "wear alice feet iron_boots");
        // Leggings are not on the whitelist, so they stay visible.
        has(out, "bob <- EQUIPMENT alice [LEGS minecraft:iron_leggings asset=minecraft:iron]");
        has(out, "bob <- EQUIPMENT alice [FEET minecraft:iron_boots asset=hidearmor:invisible]");
        // A second server in the same folder, with config.yml replaced.
        out = hidden("config.yml", "filter-mode: greylist\nblacklist: [DIAMOND_CHESTPLATE]");
        // An unknown mode logs this warning first and falls back to BLACKLIST, so the blacklisted
        // chestplate stays shown.
        assertEquals("[HideArmor] WARNING: Invalid filter-mode 'greylist' in config.yml, falling back to BLACKLIST.", out.get(0));
        has(out, SHOWN_SEEN);
    }

    @Test
    void messagesFollowTheLanguageChain() throws Exception {
        // default-language is written as DE-de, yet it matches the de_de section, as b's reply
        // shows.
        start("config.yml", "default-language: DE-de", "messages.yml",
            "en_us: {armor-hidden: hidden, armor-visible: shown}\nde_de: {armor-hidden: versteckt}\nfr_ca: {armor-hidden: cachee}");
        // There is no fr_fr section, so the fr_ca section answers.
        assertEquals("a <- chat: cachee", last(run("join a fr_fr", "a /togglearmor")));
        // es_es has no section of its language, so the default language answers.
        assertEquals("b <- chat: versteckt", last(run("join b es_es", "b /togglearmor")));
        // de_de lacks armor-visible, so that text comes from en_us.
        assertEquals("b <- chat: shown", last(run("b /togglearmor")));
        // no-permission is defined in no section, so the key itself is sent.
        assertEquals("b <- chat: no-permission", last(run("b /togglearmor reload")));
        // config.yml becomes this one line, so after the reload a's French locale is no longer
        // used and a gets the en_us text.
        Files.writeString(dir.resolve("plugins/HideArmor/config.yml"), "use-client-language: false");
        run("op a", "a /togglearmor reload");
        assertEquals("a <- chat: shown", last(run("a /togglearmor")));
    }

    static void has(List<String> out, String line) {
        // On failure the supplier prints the whole output.
        assertTrue(out.contains(line), out::toString);
    }

    static String last(List<String> out) {
        // Fails with an index error on an empty list.
        return out.get(out.size() - 1);
    }
}
