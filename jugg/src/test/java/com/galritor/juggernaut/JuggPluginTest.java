/*
 * Runs the Paper build of the Jugg plugin through the same console lines as the Fabric tests, plus
 * "click" and "close" for inventory menus. Each test checks what is printed and what is saved to
 * plugins/Jugg/config.yml. start can seed config.yml before PaperConsole is built, so the plugin
 * loads those lines when it starts. stop hands the console's run loop an empty reader; the tests
 * expect the glow to be removed and the config saved afterwards. A menu prints as a title line
 * followed by "slot MATERIAL name | lore | action" rows, and the tests read those rows to choose
 * slots to click.
 */
package com.galritor.juggernaut;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

import com.galritor.ConsoleTest;

import host.PaperConsole;

/** The plugin as the stand-in Paper server loads it, driven by console lines. */
class JuggPluginTest extends ConsoleTest {
    /** Starts the server, with config.yml holding these lines if any are given, and lets Alex (op) and Bo join. */
    private void start(String... config) throws Exception {
        // The file is only written when lines are given, so start() with no lines lets the plugin
        // write its bundled default. The plugin folder does not yet exist in a fresh temp folder,
        // so it has to be created first.
        if (config.length > 0) {
            Files.createDirectories(config().getParent());
            Files.writeString(config(), String.join("\n", config));
        }
        console = new PaperConsole(folder, out());
        run("join Alex op", "join Bo");
    }

    private void stop() throws Exception {
        // An empty reader reaches end of input at once, so run returns straight away instead of
        // waiting for typed lines.
        console.run(new BufferedReader(new StringReader("")));
    }

    private Path config() {
        return folder.resolve("plugins/Jugg/config.yml");
    }

    private String saved() throws Exception {
        return Files.readString(config());
    }

    @Test
    void startRestoresStateAndRunsTheTimerStopSavesAndClears() throws Exception {
        // An interval of 1 minute is 1200 ticks. Bo starts at Y 64 on this server, so the ping
        // shows X:0 Y:64 Z:0.
        start("ping-interval-minutes: 1", "alive-juggernauts: ['" + BO + "']");
        assertEquals("Bo: effects glowing | wears - - - -\n", run("look Bo"));
        assertTrue(run("tick 1200").contains("Alex> Bo - OVR X:0 Y:64 Z:0"));
        // The config is deleted before stop, so its reappearance proves that shutdown writes it.
        // After stop, neither the glow nor the timer remains.
        Files.delete(config());
        stop();
        assertEquals("Bo: effects none | wears - - - -\n", run("look Bo", "tick 1200"));
        assertTrue(saved().contains("alive-juggernauts:\n- " + BO));
    }

    @Test
    void firstStartWritesTheBundledConfig() throws Exception {
        start();
        // The bundled file begins with the interval and broadcast keys and keeps the colour-coded
        // prefix, which the console prints as "[Jugg] ".
        assertTrue(saved().startsWith("ping-interval-minutes: 5\nbroadcast-to-all: true\n"), saved());
        assertTrue(saved().contains("messages:\n  prefix: '&8[&cJugg&8]&r '"), saved());
    }

    @Test
    void juggOpensTheMenuForPlayersAndShowsUsageToTheConsole() throws Exception {
        start();
        String menu = run("as Alex /jugg gui");
        // The main menu has four buttons in slots 10, 12, 14 and 16. The last word of each row is
        // the action that a click on that slot runs.
        assertTrue(menu.startsWith("Alex> menu \"Juggernaut Control\"\n  10 PLAYER_HEAD Assign | Pick online players to track. | assign_menu\n"
                + "  12 NETHER_STAR Manage | Unassign alive players or revive dead ones. | active_menu\n"
                + "  14 COMPASS Ping Now | Broadcast current juggernaut locations. | ping_now\n"
                + "  16 REDSTONE_TORCH Settings | Change toggles and ping interval. | settings_menu\n"), menu);
        // The console cannot open an inventory, so bare /jugg prints usage instead.
        assertEquals("console> [Jugg] Console usage: /jugg assign <player>, /jugg unassign <player>, /jugg status, /jugg reload\n", run("/jugg"));
    }

    @Test
    void assignMakesAnOnlinePlayerAGlowingJuggernaut() throws Exception {
        start();
        // Names match without regard to case ("bo" finds Bo), and the reply uses the player's real
        // name.
        assertEquals("console> [Jugg] Assigned Bo as a juggernaut.\nBo: effects glowing | wears - - - -\n", run("/jugg assign bo", "look Bo"));
        assertTrue(saved().contains("alive-juggernauts:\n- " + BO));
        // With no argument the reply is usage; a name that matches no online player is refused.
        assertEquals("console> [Jugg] Usage: /jugg assign <player>\nconsole> [Jugg] That player is not online.\n", run("/jugg assign", "/jugg assign Zed"));
    }

    @Test
    void unassignNeedsTheNameOfAnOnlinePlayer() throws Exception {
        start();
        run("/jugg assign Bo");
        assertEquals("console> [Jugg] Unassigned Bo.\nBo: effects none | wears - - - -\n", run("/jugg unassign Bo", "look Bo"));
        assertTrue(saved().contains("alive-juggernauts: []"));
        // Unassign by name only accepts a player who is online.
        assertEquals("console> [Jugg] That player must be online for name-based unassign.\n", run("/jugg unassign Zed"));
    }

    @Test
    void reloadReadsTheEditedConfigRestartsTheTimerAndSyncsGlow() throws Exception {
        start();
        run("/jugg assign Alex");
        // The file is rewritten with interval 0, broadcast off and only Bo as alive. Reload
        // removes Alex's glow and gives Bo his.
        Files.writeString(config(), "ping-interval-minutes: 0\nbroadcast-to-all: false\nalive-juggernauts: ['" + BO + "']\n");
        assertEquals("console> [Jugg] Reloaded Jugg.\nAlex: effects none | wears - - - -\nBo: effects glowing | wears - - - -\n",
                run("/jugg reload", "look Alex", "look Bo"));
        String ping = run("tick 1200");
        // The ping still arrives at 1200 ticks, so the 0 is treated as 1 minute. With broadcast
        // off it reaches only op Alex.
        assertTrue(ping.contains("Alex> Bo - OVR X:0 Y:64 Z:0"), ping);
        assertFalse(ping.contains("Bo>"), ping);
    }

    @Test
    void statusNamesAliveAndDeadJuggernauts() throws Exception {
        start();
        run("join Cy", "/jugg assign Bo", "/jugg assign Cy", "die Cy");
        // Status names online juggernauts in both the alive and the dead lists.
        assertEquals("console> [Jugg] Alive juggernauts: Bo\nconsole> [Jugg] Dead juggernauts: Cy\n", run("/jugg status"));
    }

    @Test
    void unknownSubcommandsAndPlayersWithoutPermissionAreAnswered() throws Exception {
        start();
        // Unlike the Fabric build, a non-op is answered with a permission message rather than
        // being told the command is unknown.
        assertEquals("console> [Jugg] Unknown subcommand.\nBo> [Jugg] You do not have permission.\n", run("/jugg frob", "as Bo /jugg assign Bo"));
    }

    @Test
    void tabCompletesSubcommandsAndOnlineNames() throws Exception {
        start();
        // Subcommands are filtered by prefix without regard to case, the argument after unassign
        // completes to online names, and a non-op gets an empty list.
        assertEquals("Alex> tab: gui, assign, unassign, reload, status\nAlex> tab: assign\nAlex> tab: Bo\nBo> tab: \n",
                run("tab Alex /jugg ", "tab Alex /jugg AS", "tab Alex /jugg unassign b", "tab Bo /jugg "));
    }

    @Test
    void assignAndManageMenusAssignUnassignAndRevive() throws Exception {
        start();
        // Bare /jugg opens the main menu for a player. Slot 10 then opens the assign menu, where
        // online players fill the slots from 0 in join order.
        String assign = run("as Alex /jugg", "click Alex 10");
        assertTrue(assign.contains("  0 PLAYER_HEAD Alex | Click to assign. | assign:"), assign);
        // Clicking Bo's head assigns him, and the redrawn menu marks him as already alive.
        assertTrue(run("click Alex 1").contains("  1 PLAYER_HEAD Bo | Already alive. | assign:" + BO), "assigned");
        // Slot 49 leads back to the main menu, so slot 12 then opens the manage menu.
        run("join Cy", "/jugg assign Cy", "die Cy", "click Alex 49");
        String manage = run("click Alex 12");
        // In the manage menu, alive juggernauts fill the slots from 0 and dead ones fill them from
        // 27.
        assertTrue(manage.contains("  0 NETHERITE_CHESTPLATE Bo | Alive. / Click to unassign. | unassign:" + BO), manage);
        assertTrue(manage.contains("  27 SKELETON_SKULL Cy | Dead. / Click to revive if online. | revive:"), manage);
        // Clicking Cy's skull revives him while he is online, and he moves to the alive rows after
        // Bo, in slot 1.
        assertTrue(run("click Alex 27").contains("  1 NETHERITE_CHESTPLATE Cy | Alive."), "revived");
        assertEquals("Cy: effects glowing | wears - - - -\n", run("look Cy"));
        // Clicking Bo in slot 0 unassigns him and drops him from the menu.
        assertFalse(run("click Alex 0").contains("Bo | Alive."), "unassigned");
        assertEquals("Bo: effects none | wears - - - -\n", run("look Bo"));
        // Clicking the skull of a dead player who is offline leaves him dead.
        run("die Cy", "quit Cy", "click Alex 49", "click Alex 12", "click Alex 27");
        assertTrue(run("/jugg status").endsWith("Dead juggernauts: Cy\n"), "an offline player stays dead");
    }

    @Test
    void pingAndSettingsMenus() throws Exception {
        start("ping-interval-minutes: 1");
        run("/jugg assign Bo", "as Alex /jugg");
        String ping = run("click Alex 14");
        // Ping Now sends the ping without the "[Jugg]" prefix and then reopens the main menu.
        assertTrue(ping.startsWith("Alex> Juggernaut ping:\nAlex> Bo - OVR X:0 Y:64 Z:0\nBo> Juggernaut ping:\n"), ping);
        assertTrue(ping.contains("Alex> menu \"Juggernaut Control\""), ping);
        run("click Alex 16");
        // In the settings menu, slot 15 lowers the interval, but it never goes below 1.
        assertTrue(run("click Alex 15").contains("15 REDSTONE -1 Minute | Current: 1 minute(s)"), "never below 1");
        assertTrue(saved().contains("ping-interval-minutes: 1\n"));
        // Slot 16 raises the interval by one minute, here to 2.
        assertTrue(run("click Alex 16").contains("16 EMERALD +1 Minute | Current: 2 minute(s)"));
        // Slot 11 turns glow off and removes the effect from Bo at once.
        assertTrue(run("click Alex 11").contains("11 GLOWSTONE_DUST Glow | Disabled / Click to toggle. | toggle:glow-enabled"));
        assertEquals("Bo: effects none | wears - - - -\n", run("look Bo"));
        // Slots 10, 12 and 13 toggle broadcast, armour destruction and death chat. The loop below
        // checks that each change was saved.
        run("click Alex 10", "click Alex 12", "click Alex 13");
        for (String line : new String[] {"ping-interval-minutes: 2", "broadcast-to-all: false", "glow-enabled: false", "destroy-armor-on-death: false", "announce-death-chat: false"}) {
            assertTrue(saved().contains(line + "\n"), line);
        }
        // Slot 22 of the settings menu returns to the main menu.
        assertTrue(run("click Alex 22").startsWith("Alex> menu \"Juggernaut Control\""));
    }

    @Test
    void menuClicksNeverMoveItemsAndFillerDoesNothing() throws Exception {
        start();
        run("as Alex /jugg");
        // Slot 0 of the main menu is filler, so clicking it prints nothing.
        assertEquals("", run("click Alex 0"));
        // The filler item is still in place after the click, so menu clicks do not take items.
        assertNotNull(Bukkit.getPlayerExact("Alex").getOpenInventory().getTopInventory().getItem(0));
    }

    @Test
    void pingComesEveryIntervalToAllOrToHoldersOfJuggSee() throws Exception {
        start();
        run("/jugg assign Bo", "move Bo 3.7 70 -9.5 nether");
        // The default 5 minutes are 6000 ticks, so the ping is silent until the last tick.
        // Coordinates are floored, so 3.7 gives 3 and -9.5 gives -10.
        assertEquals("", run("tick 5999"));
        assertEquals("Alex> Juggernaut ping:\nAlex> Bo - NET X:3 Y:70 Z:-10\nBo> Juggernaut ping:\nBo> Bo - NET X:3 Y:70 Z:-10\n", run("tick 1"));
        // Broadcast is turned off through settings slot 10, so the next full cycle pings only
        // Alex.
        run("as Alex /jugg", "click Alex 16", "click Alex 10", "move Bo 0 0 0 end");
        assertEquals("Alex> Juggernaut ping:\nAlex> Bo - END X:0 Y:0 Z:0\n", run("tick 6000"));
    }

    @Test
    void juggernautDeathIsAnnouncedAndItsArmourDestroyed() throws Exception {
        start();
        run("/jugg assign Bo", "wear Bo diamond_helmet - - diamond_boots");
        // The expected order is the titles to each player, then the chat lines, then the drop
        // report. The armour is destroyed, so Bo drops nothing.
        assertEquals("Alex> title: Bo IS DEAD\nAlex> subtitle: The Juggernaut has fallen\nBo> title: Bo IS DEAD\nBo> subtitle: The Juggernaut has fallen\n"
                + "console> [Jugg] Bo is dead.\nAlex> [Jugg] Bo is dead.\nBo> [Jugg] Bo is dead.\nBo drops: nothing\nBo: effects none | wears - - - -\n",
                run("die Bo", "look Bo"));
        // The saved file moves Bo's UUID from the alive list to the dead list.
        assertTrue(saved().contains("alive-juggernauts: []\ndead-juggernauts:\n- " + BO));
        // A second death of a dead juggernaut is not announced again.
        assertEquals("Bo drops: nothing\n", run("die Bo"));
        // Alex is not a juggernaut, so his helmet drops as normal.
        assertEquals("Alex drops: DIAMOND_HELMET\n", run("wear Alex diamond_helmet - - -", "die Alex"));
    }

    @Test
    void armourAndChatSettingsOffKeepArmourAndSilenceChat() throws Exception {
        start("destroy-armor-on-death: false", "announce-death-chat: false");
        String death = run("/jugg assign Bo", "wear Bo - netherite_chestplate - -", "die Bo", "look Bo");
        assertTrue(death.contains("Bo> title: Bo IS DEAD"), death);
        assertFalse(death.contains("is dead."), death);
        // With armour destruction off, the test expects the chestplate both in the drops and still
        // in Bo's slot.
        assertTrue(death.endsWith("Bo drops: NETHERITE_CHESTPLATE\nBo: effects none | wears - NETHERITE_CHESTPLATE - -\n"), death);
    }

    @Test
    void joinAndWorldChangeSyncGlow() throws Exception {
        start();
        // Glow is turned off through settings slot 11 while Bo is offline, so his rejoin does not
        // grant it.
        run("/jugg assign Bo", "quit Bo", "as Alex /jugg", "click Alex 16", "click Alex 11");
        assertEquals("Bo: effects none | wears - - - -\n", run("join Bo", "look Bo"));
        run("click Alex 11");
        // The effect is removed by hand after glow is turned back on, so only the world change to
        // the end can restore it.
        Bukkit.getPlayerExact("Bo").removePotionEffect(PotionEffectType.GLOWING);
        assertEquals("Bo: effects glowing | wears - - - -\n", run("move Bo 0 64 0 end", "look Bo"));
    }

    @Test
    void closingAMenuSavesTheState() throws Exception {
        start();
        run("/jugg assign Bo", "as Alex /jugg");
        // The config is deleted before the menu is closed, so its reappearance shows that closing
        // a menu saves the state.
        Files.delete(config());
        run("close Alex");
        assertTrue(saved().contains("alive-juggernauts:\n- " + BO));
    }

    @Test
    void restartFindsTheSavedStateAndSkipsMalformedIds() throws Exception {
        start();
        run("/jugg assign Bo", "as Alex /jugg", "click Alex 16", "click Alex 10");
        stop();
        // A malformed id is inserted at the head of the alive list. The restart must skip it and
        // still restore Bo, along with the saved broadcast off.
        Files.writeString(config(), saved().replace("alive-juggernauts:\n", "alive-juggernauts:\n- not-a-uuid\n"));
        start();
        assertEquals("console> [Jugg] Alive juggernauts: Bo\nconsole> [Jugg] Dead juggernauts: none\nBo: effects glowing | wears - - - -\n", run("/jugg status", "look Bo"));
        assertTrue(run("as Alex /jugg", "click Alex 16").contains("10 BELL Broadcast To All | Disabled"));
    }
}
