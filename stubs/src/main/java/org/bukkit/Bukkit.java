// Paper stand-in: the server behind Bukkit's static front: players, plugin manager, scheduler, console and broadcasts.
package org.bukkit;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static final List<Player> online = new ArrayList<>();
    private static final Map<UUID, String> namesSeen = new HashMap<>();
    private static final CommandSender console = new CommandSender() {
        @Override public void sendMessage(String message) { print("console> " + message); }
        @Override public boolean hasPermission(String permission) { return true; }
    };
    private static PrintStream out;
    private static PluginManager pluginManager;
    private static BukkitScheduler scheduler;

    private Bukkit() {}

    /** A new server with no players, plugins or tasks; what it shows goes to output. */
    public static void start(PrintStream output) {
        out = output;
        online.clear();
        namesSeen.clear();
        pluginManager = new PluginManager();
        scheduler = new BukkitScheduler();
    }

    /** Prints a line as shown to a reader, colour codes left out. */
    public static void print(String line) {
        out.println(line.replaceAll("§.", ""));
    }

    public static void join(Player player) {
        online.add(player);
        namesSeen.put(player.getUniqueId(), player.getName());
    }

    public static void quit(Player player) {
        online.remove(player);
    }

    public static CommandSender getConsoleSender() {
        return console;
    }

    public static PluginManager getPluginManager() {
        return pluginManager;
    }

    public static BukkitScheduler getScheduler() {
        return scheduler;
    }

    public static Collection<Player> getOnlinePlayers() {
        return Collections.unmodifiableList(online);
    }

    public static Player getPlayerExact(String name) {
        return online.stream().filter(player -> player.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public static Player getPlayer(UUID id) {
        return online.stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public static OfflinePlayer getOfflinePlayer(UUID id) {
        // The name comes only from players who joined since start; Paper also knows players from
        // earlier sessions.
        return () -> namesSeen.get(id);
    }

    public static Inventory createInventory(Player owner, int size, String title) {
        // owner is not passed on here; Bukkit keeps it as the inventory's holder.
        return new Inventory(size, title);
    }

    public static void broadcastMessage(String message) {
        console.sendMessage(message);
        online.forEach(player -> player.sendMessage(message));
    }
}
