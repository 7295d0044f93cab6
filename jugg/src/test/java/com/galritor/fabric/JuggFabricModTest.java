/*
 * Runs the Fabric build of the jugg mod through a console that takes typed lines ("join", "as",
 * "die", "move", "tick", "look", "tab"). Each test checks both what gets printed and what is saved
 * to config/jugg.json. Every test begins with op Alex and non-op Bo online. Lines without "as" run
 * from the console. A restart is simulated by building a new FabricConsole on the same folder,
 * which must then read back what the earlier instance wrote.
 */
package com.galritor.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.galritor.ConsoleTest;

import host.FabricConsole;

/** The mod as the stand-in Fabric server loads it, driven by console lines. */
class JuggFabricModTest extends ConsoleTest {
    @BeforeEach
    void start() throws Exception {
        // The console must exist before run is called, because run sends each line to this field.
        // out() writes into the shared buffer, so everything the server prints is captured for run
        // to return.
        console = new FabricConsole(folder, out());
        // Only Alex gets "op", which the permission test relies on: Bo has no access to /jugg.
        run("join Alex op", "join Bo");
    }

    private String saved() throws Exception {
        // All whitespace is stripped, even inside string values, so assertions compare compact
        // JSON whatever the indentation. A missing file makes readString throw, which fails the
        // test.
        return Files.readString(folder.resolve("config/jugg.json")).replaceAll("\\s+", "");
    }

    @Test
    void firstTickWritesTheDefaults() throws Exception {
        // Only the two joins have run, yet the file already holds the defaults: a 5-minute
        // interval, every toggle on and both lists empty.
        assertEquals("{\"pingIntervalMinutes\":5,\"broadcastToAll\":true,\"glowEnabled\":true,\"destroyArmorOnDeath\":true,"
                + "\"announceDeathChat\":true,\"aliveJuggernauts\":[],\"deadJuggernauts\":[]}", saved());
    }

    @Test
    void panelListsPlayersJuggernautsActionsAndSettings() {
        String empty = run("as Alex /jugg");
        // Each clickable entry prints as [label]{command}, and the player list includes the viewer
        // as well as Bo.
        assertTrue(empty.contains("Alex> Players: [Alex]{/jugg assign Alex} [Bo]{/jugg assign Bo}"), empty);
        assertTrue(empty.contains("Alex> Alive: none\nAlex> Dead: none"), empty);
        assertTrue(empty.contains("Alex> Actions: [Ping Now]{/jugg ping} [Status]{/jugg status}"), empty);
        assertTrue(empty.contains("Settings: [Broadcast: ON]{/jugg toggle broadcast} [Glow: ON]{/jugg toggle glow} "
                + "[Armor Break: ON]{/jugg toggle armor} [Death Chat: ON]{/jugg toggle deathchat}"), empty);
        // The interval buttons carry the current value minus and plus one, so from 5 they point at
        // 4 and 6.
        assertTrue(empty.contains("Ping interval: [-]{/jugg interval 4} 5 min [+]{/jugg interval 6}"), empty);
        // Cy is assigned and then killed, so the redrawn panel shows Bo under Alive with an
        // unassign action and Cy under Dead with a revive action. "/jugg menu" prints the same
        // panel as bare "/jugg".
        String panel = run("join Cy", "/jugg assign Bo", "/jugg assign Cy", "die Cy", "as Alex /jugg menu");
        assertTrue(panel.contains("Alex> Alive: [Bo]{/jugg unassign Bo}"), panel);
        assertTrue(panel.contains("Alex> Dead: [Cy]{/jugg revive Cy}"), panel);
    }

    @Test
    void assignMakesAnOnlinePlayerAGlowingJuggernaut() throws Exception {
        // "look" prints a player's effects followed by the four armour slots. Bo glows immediately
        // because he is online when assigned.
        assertEquals("console> [Jugg] Assigned juggernaut.\nBo: effects glowing | wears - - - -\n", run("/jugg assign Bo", "look Bo"));
        assertTrue(saved().contains("\"aliveJuggernauts\":[\"" + BO + "\"]"));
        String before = saved();
        // A name that matches no player gets the server's own reply, and the saved file stays the
        // same.
        assertEquals("console> No player was found\n", run("/jugg assign Zed"));
        assertEquals(before, saved());
    }

    @Test
    void unassignTakesAliveAndDeadOut() throws Exception {
        run("/jugg assign Bo", "/jugg unassign Bo");
        assertEquals("Bo: effects none | wears - - - -\n", run("look Bo"));
        assertTrue(saved().contains("\"aliveJuggernauts\":[]"));
        // Unassign also clears a juggernaut that is already dead, not only living ones.
        run("/jugg assign Bo", "die Bo", "/jugg unassign Bo");
        assertEquals("console> [Jugg] Alive: none\nconsole> [Jugg] Dead: none\n", run("/jugg status"));
        assertTrue(saved().contains("\"deadJuggernauts\":[]"));
        run("/jugg assign Bo", "quit Bo");
        // Once Bo has quit, the name no longer resolves, so the UUID string is passed instead and
        // still works.
        assertEquals("console> [Jugg] Unassigned juggernaut.\nconsole> [Jugg] Alive: none\nconsole> [Jugg] Dead: none\n",
                run("/jugg unassign " + BO, "/jugg status"));
    }

    @Test
    void reviveMakesADeadJuggernautAliveAndGlowing() {
        run("/jugg assign Bo", "die Bo");
        assertEquals("console> [Jugg] Revived and reassigned juggernaut.\nBo: effects glowing | wears - - - -\n"
                + "console> [Jugg] Alive: Bo\nconsole> [Jugg] Dead: none\n", run("/jugg revive Bo", "look Bo", "/jugg status"));
        // Reviving an offline player by UUID marks him alive, and the glow is applied when he next
        // joins.
        run("die Bo", "quit Bo", "/jugg revive " + BO);
        assertEquals("Bo: effects glowing | wears - - - -\n", run("join Bo", "look Bo"));
    }

    @Test
    void pingTellsEveryoneWhereOnlineJuggernautsAre() {
        run("/jugg assign Bo", "move Bo 10.5 64 -5.2 end");
        String ping = run("/jugg ping");
        // Coordinates are floored, so 10.5 gives 10 and -5.2 gives -6, and the end dimension
        // prints as END.
        assertTrue(ping.contains("Alex> [Jugg] Juggernaut ping:\nAlex> Bo - END X:10 Y:64 Z:-6\n"), ping);
        assertTrue(ping.contains("Bo> [Jugg] Juggernaut ping:\nBo> Bo - END X:10 Y:64 Z:-6\n"), ping);
        // With broadcast on, every player gets the ping but the console does not.
        assertFalse(ping.contains("console>"), ping);
        // With no juggernaut online, nothing is printed, not even the header.
        assertEquals("", run("quit Bo", "/jugg ping"));
    }

    @Test
    void pingGoesOnlyToOpsWithBroadcastOff() {
        String ping = run("/jugg assign Bo", "/jugg toggle broadcast", "move Bo 1 2 3 nether", "/jugg ping");
        // With broadcast off, only op Alex receives the ping, and the nether prints as NET.
        assertTrue(ping.contains("Alex> Bo - NET X:1 Y:2 Z:3"), ping);
        assertFalse(ping.contains("Bo> [Jugg] Juggernaut ping:"), ping);
    }

    @Test
    void toggleFlipsSavesAndShowsThePanel() throws Exception {
        run("/jugg assign Bo");
        // Setting names match case-insensitively ("GLOW"). Turning glow off removes the effect
        // from an online juggernaut at once.
        String panel = run("/jugg toggle GLOW", "look Bo");
        assertTrue(panel.contains("console> Settings: [Broadcast: ON]{/jugg toggle broadcast} [Glow: OFF]{/jugg toggle glow}"), panel);
        assertTrue(panel.endsWith("Bo: effects none | wears - - - -\n"), panel);
        assertTrue(saved().contains("\"glowEnabled\":false"));
        assertTrue(run("/jugg toggle glow", "look Bo").endsWith("Bo: effects glowing | wears - - - -\n"));
        // Completion is filtered by prefix without regard to case, so "DE" leaves only deathchat.
        assertEquals("Alex> tab: broadcast, glow, armor, deathchat\nconsole> tab: deathchat\n", run("tab Alex /jugg toggle ", "tab /jugg toggle DE"));
        // The file is deleted first, so its absence afterwards shows that an unknown setting name
        // shows the panel and saves nothing.
        Files.delete(folder.resolve("config/jugg.json"));
        assertTrue(run("/jugg toggle colour").contains("Juggernaut Admin Panel"));
        assertFalse(Files.exists(folder.resolve("config/jugg.json")), "an unknown setting saves nothing");
    }

    @Test
    void intervalSetsWholeMinutesFromOneUp() throws Exception {
        // Values below 1 are clamped: 0 becomes 1, and the buttons then point at 1 and 2.
        assertTrue(run("/jugg interval 0").contains("[-]{/jugg interval 1} 1 min [+]{/jugg interval 2}"));
        assertTrue(saved().contains("\"pingIntervalMinutes\":1"));
        // A non-number is refused with a message, and the saved interval stays at 1.
        assertEquals("console> [Jugg] Use a whole number of minutes.\n", run("/jugg interval x"));
        assertTrue(saved().contains("\"pingIntervalMinutes\":1"));
    }

    @Test
    void statusNamesOnlineJuggernautsAndOfflineOnesByUuid() {
        assertEquals("console> [Jugg] Alive: none\nconsole> [Jugg] Dead: none\n", run("/jugg status"));
        run("/jugg assign Bo", "quit Bo");
        // A juggernaut who is offline has no online name, so status lists him by UUID.
        assertEquals("console> [Jugg] Alive: " + BO + "\nconsole> [Jugg] Dead: none\n", run("/jugg status"));
    }

    @Test
    void reloadReplacesTheStateFromTheFile() throws Exception {
        run("join Cy", "/jugg assign Cy");
        // The hand-written file names only Bo, with a negative interval. Reload replaces the whole
        // state, so Cy loses his glow and Bo gains it.
        Files.writeString(folder.resolve("config/jugg.json"), "{\"pingIntervalMinutes\": -3, \"aliveJuggernauts\": [\"" + BO + "\"]}");
        assertEquals("console> [Jugg] Reloaded.\nconsole> [Jugg] Alive: Bo\nconsole> [Jugg] Dead: none\n"
                + "Bo: effects glowing | wears - - - -\nCy: effects none | wears - - - -\n", run("/jugg reload", "/jugg status", "look Bo", "look Cy"));
        // Reload clamps -3 up to 1 and writes the clamped value back.
        assertTrue(saved().contains("\"pingIntervalMinutes\":1"));
        Files.writeString(folder.resolve("config/jugg.json"), "{\"aliveJuggernauts\": [");
        // A truncated file makes reload report failure.
        assertEquals("console> [Jugg] Could not read jugg.json.\n", run("/jugg reload"));
        console = new FabricConsole(folder, out());
        // A new console on the same folder leaves the broken file as it was.
        assertEquals("{\"aliveJuggernauts\":[", saved());
    }

    @Test
    void pingComesEveryInterval() {
        // Starting the server ran the first of the 6000 ticks.
        run("/jugg assign Bo");
        // One tick short of the 6000-tick cycle stays silent; at 20 ticks a second, 6000 ticks are
        // the default 5 minutes.
        assertEquals("", run("tick 5998"));
        assertTrue(run("tick 1").contains("Alex> Bo - OVR X:0 Y:0 Z:0"));
        // From here the next ping needs a full 6000 ticks, split as 5999 plus 1. Bo never moved,
        // so earlier he was reported in the overworld at 0 0 0.
        assertEquals("", run("tick 5999"));
        assertTrue(run("tick 1").contains("Alex> [Jugg] Juggernaut ping:"));
    }

    @Test
    void juggernautDeathIsAnnouncedAndBreaksItsArmour() throws Exception {
        String death = run("/jugg assign Bo", "wear Bo diamond_helmet diamond_chestplate - iron_boots", "die Bo", "look Bo");
        // Every online player gets the title and subtitle, not only the juggernaut.
        assertTrue(death.contains("Alex> title: Bo IS DEAD\nAlex> subtitle: The Juggernaut has fallen\nBo> title: Bo IS DEAD\n"), death);
        // With death chat on, the line goes to the console and to each player.
        assertTrue(death.contains("console> [Jugg] Bo is dead.\nAlex> [Jugg] Bo is dead.\nBo> [Jugg] Bo is dead.\n"), death);
        // With armour break on, all four slots end up empty and the glow is gone.
        assertTrue(death.endsWith("Bo: effects none | wears - - - -\n"), death);
        // Death moves Bo's UUID from the alive list to the dead list in the saved file.
        assertTrue(saved().contains("\"aliveJuggernauts\":[],\"deadJuggernauts\":[\"" + BO + "\"]"));
        // Alex is not a juggernaut, so his death prints nothing.
        assertEquals("", run("die Alex"));
    }

    @Test
    void deathIsHandledOncePerAssignment() {
        run("/jugg assign Bo", "die Bo");
        // A juggernaut who is already dead is not announced again until a revive re-arms him.
        assertEquals("", run("die Bo"));
        assertTrue(run("/jugg revive Bo", "die Bo").contains("Alex> title: Bo IS DEAD"));
    }

    @Test
    void armourAndChatTogglesOffKeepArmourAndSilenceChat() {
        run("/jugg assign Bo", "/jugg toggle armor", "/jugg toggle deathchat");
        String death = run("wear Bo diamond_helmet - - -", "die Bo", "look Bo");
        assertTrue(death.contains("Bo> title: Bo IS DEAD"), death);
        assertFalse(death.contains("is dead."), death);
        // With armour break and death chat off, the title still shows, the chat stays silent and
        // the helmet stays worn.
        assertTrue(death.endsWith("Bo: effects none | wears diamond_helmet - - -\n"), death);
    }

    @Test
    void joinGivesOrTakesTheGlow() {
        run("/jugg assign Bo", "quit Bo", "/jugg toggle glow");
        // A rejoining juggernaut gets the glow only while the glow setting is on.
        assertEquals("Bo: effects none | wears - - - -\n", run("join Bo", "look Bo"));
        // Toggling glow twice while Bo is offline leaves it on, so his next join restores the
        // effect.
        run("/jugg toggle glow", "quit Bo", "/jugg toggle glow", "/jugg toggle glow");
        assertEquals("Bo: effects glowing | wears - - - -\n", run("join Bo", "look Bo"));
    }

    @Test
    void onlyOpsAndTheConsoleRunJugg() {
        // To a non-op the command looks absent: he gets the server's unknown-command reply and an
        // empty tab list.
        assertEquals("Bo> Unknown or incomplete command\nBo> tab: \n", run("as Bo /jugg status", "tab Bo /jugg "));
        assertEquals("Alex> [Jugg] Alive: none\nAlex> [Jugg] Dead: none\n", run("as Alex /jugg status"));
    }

    @Test
    void restartFindsTheSavedState() throws Exception {
        run("/jugg assign Bo", "/jugg toggle broadcast", "/jugg interval 7");
        // The assignment, broadcast off and interval 7 must all come back from the file through
        // the new console.
        console = new FabricConsole(folder, out());
        String panel = run("join Bo", "/jugg");
        assertTrue(panel.contains("console> Alive: [Bo]{/jugg unassign Bo}"), panel);
        assertTrue(panel.contains("[Broadcast: OFF]"), panel);
        assertTrue(panel.contains(" 7 min "), panel);
    }
}
