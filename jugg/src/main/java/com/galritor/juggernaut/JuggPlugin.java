/*
 * Tracks chosen players by UUID as alive or dead juggernauts, gives alive ones a glow, broadcasts
 * their coordinates on a timer, and handles their deaths with an optional armor wipe, a title
 * shown to everyone and a chat notice. Admins drive it through the /jugg command or chest menus
 * whose buttons store an action string that the click handler reads and dispatches. The two UUID
 * sets are the shared state: most methods that change them call saveState, which writes both lists
 * into the plugin config file, and loadState reads them back on enable and reload.
 */
package com.galritor.juggernaut;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;

public final class JuggPlugin extends JavaPlugin implements Listener, TabExecutor {
    /**
     * The click handler recognises its menus only by comparing the view title with these exact
     * colored strings, so a menu opened under any other title gets no click handling.
     */
    private static final String MAIN_TITLE = color("&4Juggernaut Control");
    private static final String PICK_TITLE = color("&2Assign Juggernaut");
    private static final String ACTIVE_TITLE = color("&cManage Juggernauts");
    private static final String SETTINGS_TITLE = color("&8Jugg Settings");
    /**
     * The methods that change these sets keep a UUID in at most one of them, but loadState takes
     * both config lists as written.
     */
    private final Set<UUID> aliveJuggernauts = new HashSet<>();
    private final Set<UUID> deadJuggernauts = new HashSet<>();
    /**
     * Every menu item stores its action string under this key, and onInventoryClick reads it back
     * to decide what a click does.
     */
    private final NamespacedKey actionKey = new NamespacedKey(this, "gui_action");
    /**
     * Null until the first restartPingTask call, which cancels any earlier task before starting
     * the new one.
     */
    private BukkitTask pingTask;

    /**
     * saveDefaultConfig must run before loadState so the lists can be read from the file; the
     * final glow sync covers players who are already online when the plugin starts.
     */
    @Override public void onEnable() {
        saveDefaultConfig();
        loadState();
        Objects.requireNonNull(getCommand("jugg")).setExecutor(this);
        Objects.requireNonNull(getCommand("jugg")).setTabCompleter(this);
        Bukkit.getPluginManager().registerEvents(this, this);
        restartPingTask();
        Bukkit.getOnlinePlayers().forEach(this::syncGlow);
    }

    /**
     * The glow is applied with unlimited duration, so it is removed from every online player here;
     * otherwise it would remain after the plugin stops.
     */
    @Override public void onDisable() {
        if (pingTask != null) pingTask.cancel();
        Bukkit.getOnlinePlayers().forEach(this::removeGlow);
        saveState();
    }

    /**
     * Always returns true, even for bad input, so the server never prints the command's usage
     * text.
     */
    @Override public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("jugg.admin")) {
            sender.sendMessage(prefix() + color("&cYou do not have permission."));
            return true;
        }
        // With no arguments, or with "gui", a player gets the main menu; the console cannot open
        // menus and gets usage text instead.
        if (args.length == 0 || args[0].equalsIgnoreCase("gui")) {
            if (sender instanceof Player player) openMain(player);
            else sender.sendMessage(prefix() + "Console usage: /jugg assign <player>, /jugg unassign <player>, /jugg status, /jugg reload");
            return true;
        }
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "assign" -> {
                if (args.length < 2) { sender.sendMessage(prefix() + color("&cUsage: /jugg assign <player>")); return true; }
                // getPlayerExact matches only the full name of an online player; partial names
                // return null.
                Player target = Bukkit.getPlayerExact(args[1]);
                if (target == null) { sender.sendMessage(prefix() + color("&cThat player is not online.")); return true; }
                assign(target);
                sender.sendMessage(prefix() + color("&aAssigned &e" + target.getName() + " &aas a juggernaut."));
            } case "unassign" -> {
                if (args.length < 2) { sender.sendMessage(prefix() + color("&cUsage: /jugg unassign <player>")); return true; }
                Player target = Bukkit.getPlayerExact(args[1]);
                // Resolving a name needs an online player; an offline juggernaut can still be
                // removed from the Manage menu, which works on UUIDs.
                if (target != null) { unassign(target.getUniqueId()); sender.sendMessage(prefix() + color("&aUnassigned &e" + target.getName() + "&a.")); }
                else sender.sendMessage(prefix() + color("&cThat player must be online for name-based unassign."));
            } case "reload" -> {
                // reloadConfig rereads the file, loadState replaces both sets with its lists, and
                // the ping task and glow are then rebuilt in case the interval or glow setting
                // changed.
                reloadConfig(); loadState(); restartPingTask(); Bukkit.getOnlinePlayers().forEach(this::syncGlow);
                sender.sendMessage(prefix() + color("&aReloaded Jugg."));
            } case "status" -> {
                sender.sendMessage(prefix() + color("&6Alive juggernauts: &e" + names(aliveJuggernauts)));
                sender.sendMessage(prefix() + color("&7Dead juggernauts: &f" + names(deadJuggernauts)));
            } default -> sender.sendMessage(prefix() + color("&cUnknown subcommand."));
        }
        return true;
    }

    @Override public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!sender.hasPermission("jugg.admin")) return Collections.emptyList();
        // Filters the candidate words against what has been typed so far.
        if (args.length == 1) return filter(Arrays.asList("gui", "assign", "unassign", "reload", "status"), args[0]);
        if (args.length == 2 && (args[0].equalsIgnoreCase("assign") || args[0].equalsIgnoreCase("unassign"))) {
            return filter(Bukkit.getOnlinePlayers().stream().map(Player::getName).toList(), args[1]);
        }
        return Collections.emptyList();
    }

    /**
     * Both events reapply or remove the glow from the current alive set and the glow-enabled
     * setting.
     */
    @EventHandler public void onPlayerJoin(PlayerJoinEvent event) { syncGlow(event.getPlayer()); }
    @EventHandler public void onChangedWorld(PlayerChangedWorldEvent event) { syncGlow(event.getPlayer()); }

    @EventHandler public void onDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        UUID uuid = player.getUniqueId();
        // remove returns false for anyone not in the alive set, so untracked players and
        // juggernauts already marked dead are ignored.
        if (!aliveJuggernauts.remove(uuid)) return;
        deadJuggernauts.add(uuid);
        removeGlow(player);
        if (getConfig().getBoolean("destroy-armor-on-death", true)) destroyArmorDrops(event, player);
        showDeathTitle(player);
        if (getConfig().getBoolean("announce-death-chat", true)) Bukkit.broadcastMessage(prefix() + color("&c" + player.getName() + " is dead."));
        saveState();
    }

    /**
     * Every click inside a menu is cancelled, so items cannot be taken out. Filler panes carry
     * "noop", and any action that matches no branch does nothing.
     */
    @EventHandler public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        String title = event.getView().getTitle();
        if (!title.equals(MAIN_TITLE) && !title.equals(PICK_TITLE) && !title.equals(ACTIVE_TITLE) && !title.equals(SETTINGS_TITLE)) return;
        event.setCancelled(true);
        ItemStack clicked = event.getCurrentItem();
        if (clicked == null || clicked.getType().isAir() || !clicked.hasItemMeta()) return;
        String action = clicked.getItemMeta().getPersistentDataContainer().get(actionKey, PersistentDataType.STRING);
        if (action == null) return;
        // Prefixed actions carry a UUID after the colon: "assign:" and "revive:" are 7 characters
        // long and "unassign:" is 9. Revive works only for an online player, because assign needs
        // a Player. Each action reopens its menu so the icons show the new state.
        if (action.equals("assign_menu")) openAssign(player);
        else if (action.equals("active_menu")) openActive(player);
        else if (action.equals("settings_menu")) openSettings(player);
        else if (action.equals("ping_now")) { sendPing(); openMain(player); }
        else if (action.equals("back")) openMain(player);
        else if (action.startsWith("assign:")) { Player target = Bukkit.getPlayer(UUID.fromString(action.substring(7))); if (target != null) assign(target); openAssign(player); }
        else if (action.startsWith("unassign:")) { unassign(UUID.fromString(action.substring(9))); openActive(player); }
        else if (action.startsWith("revive:")) { UUID uuid = UUID.fromString(action.substring(7)); Player target = Bukkit.getPlayer(uuid); if (target != null) { deadJuggernauts.remove(uuid); assign(target); } openActive(player); }
        else if (action.startsWith("toggle:")) { toggleSetting(action.substring(7)); openSettings(player); }
        else if (action.equals("interval_down")) { adjustInterval(-1); openSettings(player); }
        else if (action.equals("interval_up")) { adjustInterval(1); openSettings(player); }
    }
    /**
     * Saves on every inventory close on the server, not only when one of these menus closes.
     */
    @EventHandler public void onInventoryClose(InventoryCloseEvent event) { saveState(); }

    private void openMain(Player player) {
        // 27 slots, or three rows; the four buttons sit on the middle row at slots 10, 12, 14 and
        // 16.
        Inventory inv = Bukkit.createInventory(player, 27, MAIN_TITLE);
        inv.setItem(10, item(Material.PLAYER_HEAD, "&aAssign", List.of("&7Pick online players to track."), "assign_menu"));
        inv.setItem(12, item(Material.NETHER_STAR, "&cManage", List.of("&7Unassign alive players or revive dead ones."), "active_menu"));
        inv.setItem(14, item(Material.COMPASS, "&ePing Now", List.of("&7Broadcast current juggernaut locations."), "ping_now"));
        inv.setItem(16, item(Material.REDSTONE_TORCH, "&6Settings", List.of("&7Change toggles and ping interval."), "settings_menu"));
        fill(inv); player.openInventory(inv);
    }
    private void openAssign(Player player) {
        // Player heads fill slots 0–44 and Back sits at slot 49. With 50 players online, only the
        // first 45 in iteration order are listed.
        Inventory inv = Bukkit.createInventory(player, 54, PICK_TITLE);
        int slot = 0;
        for (Player target : Bukkit.getOnlinePlayers()) {
            if (slot >= 45) break;
            boolean alive = aliveJuggernauts.contains(target.getUniqueId());
            boolean dead = deadJuggernauts.contains(target.getUniqueId());
            // Green marks alive, dark gray marks dead and yellow marks untracked. Clicking an
            // alive player just runs assign again, which leaves the state unchanged.
            inv.setItem(slot++, item(Material.PLAYER_HEAD, (alive ? "&a" : dead ? "&8" : "&e") + target.getName(), List.of(alive ? "&7Already alive." : dead ? "&7Dead. Click to reassign alive." : "&7Click to assign."), "assign:" + target.getUniqueId()));
        }
        inv.setItem(49, item(Material.BARRIER, "&cBack", List.of(), "back")); fill(inv); player.openInventory(inv);
    }
    private void openActive(Player player) {
        // Alive juggernauts fill slots 0–26, up to 27 of them, and dead ones fill slots 27–44, up
        // to 18. The loops iterate over copies of the sets.
        Inventory inv = Bukkit.createInventory(player, 54, ACTIVE_TITLE);
        int slot = 0;
        for (UUID uuid : new ArrayList<>(aliveJuggernauts)) { if (slot >= 27) break; inv.setItem(slot++, item(Material.NETHERITE_CHESTPLATE, "&a" + name(uuid), List.of("&7Alive.", "&cClick to unassign."), "unassign:" + uuid)); }
        slot = 27;
        for (UUID uuid : new ArrayList<>(deadJuggernauts)) { if (slot >= 45) break; inv.setItem(slot++, item(Material.SKELETON_SKULL, "&8" + name(uuid), List.of("&7Dead.", "&aClick to revive if online."), "revive:" + uuid)); }
        inv.setItem(49, item(Material.BARRIER, "&cBack", List.of(), "back")); fill(inv); player.openInventory(inv);
    }
    private void openSettings(Player player) {
        // Four toggles occupy slots 10–13, the interval buttons slots 15–16, and Back slot 22.
        Inventory inv = Bukkit.createInventory(player, 27, SETTINGS_TITLE);
        inv.setItem(10, toggle("broadcast-to-all", Material.BELL, "&eBroadcast To All"));
        inv.setItem(11, toggle("glow-enabled", Material.GLOWSTONE_DUST, "&bGlow"));
        inv.setItem(12, toggle("destroy-armor-on-death", Material.NETHERITE_CHESTPLATE, "&cDestroy Armor On Death"));
        inv.setItem(13, toggle("announce-death-chat", Material.OAK_SIGN, "&6Death Chat Message"));
        inv.setItem(15, item(Material.REDSTONE, "&c-1 Minute", List.of("&7Current: &e" + interval() + " minute(s)"), "interval_down"));
        inv.setItem(16, item(Material.EMERALD, "&a+1 Minute", List.of("&7Current: &e" + interval() + " minute(s)"), "interval_up"));
        inv.setItem(22, item(Material.BARRIER, "&cBack", List.of(), "back")); fill(inv); player.openInventory(inv);
    }
    /**
     * A missing key counts as enabled. This matches the true default used where each setting is
     * read.
     */
    private ItemStack toggle(String path, Material material, String name) { boolean enabled = getConfig().getBoolean(path, true); return item(material, name, List.of(enabled ? "&aEnabled" : "&cDisabled", "&7Click to toggle."), "toggle:" + path); }
    /**
     * Also clears any dead mark, so assign doubles as revive.
     */
    private void assign(Player player) { aliveJuggernauts.add(player.getUniqueId()); deadJuggernauts.remove(player.getUniqueId()); syncGlow(player); saveState(); }
    /**
     * Unlike assign, this needs no online player; glow is removed only if the player is online.
     */
    private void unassign(UUID uuid) { aliveJuggernauts.remove(uuid); deadJuggernauts.remove(uuid); Player target = Bukkit.getPlayer(uuid); if (target != null) removeGlow(target); saveState(); }
    /**
     * Minutes become ticks at 20 ticks per second; for example, 5 minutes × 60 × 20 gives 6000
     * ticks. The first ping fires after one full interval, not immediately.
     */
    private void restartPingTask() { if (pingTask != null) pingTask.cancel(); long ticks = Math.max(1, interval()) * 60L * 20L; pingTask = Bukkit.getScheduler().runTaskTimer(this, this::sendPing, ticks, ticks); }
    /**
     * Only alive juggernauts who are online are listed, and nothing is sent if there are none.
     * Each line fills the placeholders with block coordinates. Receivers are every online player
     * when broadcast-to-all is on, otherwise only holders of jugg.see.
     */
    private void sendPing() { List<Player> aliveOnline = aliveJuggernauts.stream().map(Bukkit::getPlayer).filter(Objects::nonNull).toList(); if (aliveOnline.isEmpty()) return; List<String> lines = new ArrayList<>(); lines.add(color(getConfig().getString("messages.ping-header", "&6Juggernaut ping:"))); for (Player player : aliveOnline) lines.add(color(getConfig().getString("messages.ping-line", "&e%player% &7- %dimension% &fX:%x% Y:%y% Z:%z%").replace("%player%", player.getName()).replace("%dimension%", dimension(player.getWorld())).replace("%x%", String.valueOf(player.getLocation().getBlockX())).replace("%y%", String.valueOf(player.getLocation().getBlockY())).replace("%z%", String.valueOf(player.getLocation().getBlockZ())))); for (Player receiver : Bukkit.getOnlinePlayers()) if (getConfig().getBoolean("broadcast-to-all", true) || receiver.hasPermission("jugg.see")) lines.forEach(receiver::sendMessage); }
    /**
     * Any environment other than nether or end, including custom ones, is shown as OVR.
     */
    private String dimension(World world) { return switch (world.getEnvironment()) { case NETHER -> ChatColor.DARK_RED + "NET"; case THE_END -> ChatColor.YELLOW + "END"; default -> ChatColor.GREEN + "OVR"; }; }
    /**
     * &c and &7 are prepended, & codes are turned into section codes, and the text is parsed into
     * components. The fade times come from config in ticks and the title is shown to every online
     * player.
     */
    private void showDeathTitle(Player deadPlayer) { String title = getConfig().getString("death-title.title", "%player% IS DEAD").replace("%player%", deadPlayer.getName()); String subtitle = getConfig().getString("death-title.subtitle", "The Juggernaut has fallen").replace("%player%", deadPlayer.getName()); int fadeIn = getConfig().getInt("death-title.fade-in-ticks", 10); int stay = getConfig().getInt("death-title.stay-ticks", 70); int fadeOut = getConfig().getInt("death-title.fade-out-ticks", 20); Title deathTitle = Title.title(LegacyComponentSerializer.legacySection().deserialize(color("&c" + title)), LegacyComponentSerializer.legacySection().deserialize(color("&7" + subtitle)), Title.Times.times(ticks(fadeIn), ticks(stay), ticks(fadeOut))); for (Player player : Bukkit.getOnlinePlayers()) player.showTitle(deathTitle); }
    /**
     * One tick is 50 ms, so 70 ticks gives 3500 ms; negative values are clamped to 0.
     */
    private Duration ticks(int ticks) { return Duration.ofMillis(Math.max(0, ticks) * 50L); }
    /**
     * For each worn piece, removeIf drops every item similar to it with the same amount, and then
     * the four armor slots are emptied.
     */
    private void destroyArmorDrops(PlayerDeathEvent event, Player player) { for (ItemStack armorPiece : player.getInventory().getArmorContents()) if (armorPiece != null && !armorPiece.getType().isAir()) event.getDrops().removeIf(drop -> drop != null && drop.isSimilar(armorPiece) && drop.getAmount() == armorPiece.getAmount()); player.getInventory().setArmorContents(new ItemStack[4]); }
    /**
     * Duration -1 means unlimited; amplifier 0, and the three false flags hide the ambient look,
     * the particles and the icon.
     */
    private void syncGlow(Player player) { if (aliveJuggernauts.contains(player.getUniqueId()) && getConfig().getBoolean("glow-enabled", true)) player.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, -1, 0, false, false, false)); else removeGlow(player); }
    private void removeGlow(Player player) { player.removePotionEffect(PotionEffectType.GLOWING); }
    /**
     * Only glow-enabled needs an immediate resync; the other toggles are read each time they are
     * used.
     */
    private void toggleSetting(String path) { FileConfiguration config = getConfig(); config.set(path, !config.getBoolean(path, true)); saveConfig(); if (path.equals("glow-enabled")) Bukkit.getOnlinePlayers().forEach(this::syncGlow); }
    /**
     * Clamped to at least 1, so a 1-minute interval with −1 stays at 1; the task is restarted so
     * the new period takes effect.
     */
    private void adjustInterval(int change) { getConfig().set("ping-interval-minutes", Math.max(1, interval() + change)); saveConfig(); restartPingTask(); }
    /**
     * Also clamps values from the file, so 0 or a negative number is treated as 1.
     */
    private int interval() { return Math.max(1, getConfig().getInt("ping-interval-minutes", 5)); }
    /**
     * The sets are cleared first, so entries deleted from the file do not linger in memory.
     */
    private void loadState() { aliveJuggernauts.clear(); deadJuggernauts.clear(); getConfig().getStringList("alive-juggernauts").forEach(id -> addUuid(aliveJuggernauts, id)); getConfig().getStringList("dead-juggernauts").forEach(id -> addUuid(deadJuggernauts, id)); }
    /**
     * Sorted so the file order is stable. The lists share the config file with the settings, so
     * saveConfig writes both.
     */
    private void saveState() { getConfig().set("alive-juggernauts", aliveJuggernauts.stream().map(UUID::toString).sorted().toList()); getConfig().set("dead-juggernauts", deadJuggernauts.stream().map(UUID::toString).sorted().toList()); saveConfig(); }
    // Malformed entries in the config are skipped.
    private void addUuid(Set<UUID> set, String value) { try { set.add(UUID.fromString(value)); } catch (IllegalArgumentException ignored) { } }
    /**
     * All item flags are set to hide attribute and other tooltips; the action string is stored in
     * the item's persistent data.
     */
    private ItemStack item(Material material, String name, List<String> lore, String action) { ItemStack stack = new ItemStack(material); ItemMeta meta = stack.getItemMeta(); meta.setDisplayName(color(name)); meta.setLore(lore.stream().map(JuggPlugin::color).toList()); meta.addItemFlags(ItemFlag.values()); meta.getPersistentDataContainer().set(actionKey, PersistentDataType.STRING, action); stack.setItemMeta(meta); return stack; }
    /**
     * Only empty slots are filled, so buttons placed earlier remain. The filler's "noop" action
     * matches no branch in the click handler.
     */
    private void fill(Inventory inv) { ItemStack filler = item(Material.GRAY_STAINED_GLASS_PANE, " ", List.of(), "noop"); for (int i = 0; i < inv.getSize(); i++) if (inv.getItem(i) == null) inv.setItem(i, filler); }
    private String names(Set<UUID> uuids) { if (uuids.isEmpty()) return "none"; return uuids.stream().map(this::name).collect(Collectors.joining(", ")); }
    /**
     * Falls back from the online name, to the stored offline name, to the raw UUID when no name is
     * known.
     */
    private String name(UUID uuid) { Player online = Bukkit.getPlayer(uuid); if (online != null) return online.getName(); return Bukkit.getOfflinePlayer(uuid).getName() == null ? uuid.toString() : Bukkit.getOfflinePlayer(uuid).getName(); }
    private String prefix() { return color(getConfig().getString("messages.prefix", "&8[&cJugg&8]&r ")); }
    /**
     * Null input becomes an empty string, so a missing config message is sent as nothing rather
     * than failing.
     */
    private static String color(String input) { return ChatColor.translateAlternateColorCodes('&', input == null ? "" : input); }
    /**
     * Case-insensitive prefix match; an empty prefix returns every value.
     */
    private static List<String> filter(List<String> values, String prefix) { String lower = prefix.toLowerCase(Locale.ROOT); return values.stream().filter(value -> value.toLowerCase(Locale.ROOT).startsWith(lower)).toList(); }
}
