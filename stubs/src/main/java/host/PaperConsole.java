// Paper stand-in: starts a server with the plugin of plugin.yml, runs its console, and stops it at the end.
package host;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.yaml.snakeyaml.Yaml;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;

public class PaperConsole extends HostConsole {
    private final Map<String, World> worlds = Map.of("overworld", new World(World.Environment.NORMAL),
            "nether", new World(World.Environment.NETHER), "end", new World(World.Environment.THE_END));
    private final Map<String, Player> known = new HashMap<>();
    private final JavaPlugin plugin;

    /** Loads the plugin into plugins/NAME/ under folder and enables it. */
    public PaperConsole(Path folder, PrintStream out) throws Exception {
        super(out);
        Bukkit.start(out);
        Map<String, Object> description;
        try (InputStream in = PaperConsole.class.getResourceAsStream("/plugin.yml")) {
            description = new Yaml().load(in);
        }
        plugin = JavaPlugin.load(description, folder.resolve("plugins").resolve((String) description.get("name")).toFile());
        // Only onEnable runs, while Paper calls onLoad first.
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        new PaperConsole(Path.of(args.length > 0 ? args[0] : "run/paper"), System.out)
                .run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    private Player player(String name) {
        Player player = Bukkit.getPlayerExact(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private CommandSender sender(String name) {
        return name == null ? Bukkit.getConsoleSender() : player(name);
    }

    @Override protected void command(String name, String commandLine) {
        String[] words = commandLine.substring(1).split(" ");
        Command command = plugin.getCommand(words[0]);
        if (command == null) sender(name).sendMessage("Unknown command. Type \"/help\" for help.");
        else command.execute(sender(name), words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    @Override protected List<String> complete(String name, String typed) {
        String[] words = typed.substring(1).split(" ", -1);
        Command command = plugin.getCommand(words[0]);
        // With no space typed, no command names are offered, while Paper completes them.
        return command == null || words.length == 1 ? List.of() : command.tabComplete(sender(name), words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    @Override protected void join(String name, boolean op) {
        Player player = known.computeIfAbsent(name, newName -> new Player(newName, new Location(worlds.get("overworld"), 0, 64, 0)));
        if (Bukkit.getOnlinePlayers().contains(player)) return;
        player.setOp(op);
        Bukkit.join(player);
        // Only PlayerJoinEvent fires, while Paper fires login events before it.
        Bukkit.getPluginManager().callEvent(new PlayerJoinEvent(player));
    }

    @Override protected void quit(String name) {
        // No PlayerQuitEvent fires here, unlike Paper.
        Bukkit.quit(player(name));
    }

    @Override protected void move(String name, double x, double y, double z, String world) {
        Player player = player(name);
        World from = player.getWorld();
        if (!worlds.containsKey(world)) throw new IllegalArgumentException(world);
        player.teleport(new Location(worlds.get(world), x, y, z));
        if (player.getWorld() != from) Bukkit.getPluginManager().callEvent(new PlayerChangedWorldEvent(player));
    }

    @Override protected void wear(String name, String[] items) {
        ItemStack[] armour = new ItemStack[4];
        for (int i = 0; i < 4; i++) armour[3 - i] = items[i].equals("-") ? null : new ItemStack(Material.valueOf(items[i].toUpperCase(Locale.ROOT)));
        player(name).getInventory().setArmorContents(armour);
    }

    @Override protected void look(String name) {
        Player player = player(name);
        List<String> armour = Arrays.stream(player.getInventory().getArmorContents()).map(item -> item == null ? "-" : item.toString()).toList();
        show(name, player.getActivePotionEffects().stream().map(PotionEffect::type).map(type -> type.name().toLowerCase(Locale.ROOT)).toList(),
                List.of(armour.get(3), armour.get(2), armour.get(1), armour.get(0)));
    }

    /** The player's armour falls as drops, unless a listener takes it out; what falls is printed. */
    @Override protected void die(String name) {
        Player player = player(name);
        // Only worn armour goes into the drops, while on Paper the whole inventory does unless
        // inventory is kept.
        List<ItemStack> drops = new ArrayList<>(Arrays.stream(player.getInventory().getArmorContents()).filter(Objects::nonNull).toList());
        Bukkit.getPluginManager().callEvent(new PlayerDeathEvent(player, drops));
        out.println(name + " drops: " + (drops.isEmpty() ? "nothing" : String.join(", ", drops.stream().map(ItemStack::toString).toList())));
    }

    @Override protected void tick() {
        Bukkit.getScheduler().tick();
    }

    /** Unless a listener cancels the click, the item leaves its slot for the cursor. */
    @Override protected void click(String name, int slot) {
        Player player = player(name);
        InventoryView view = player.getOpenInventory();
        if (view == null) throw new IllegalArgumentException(name + " has no menu open");
        InventoryClickEvent click = new InventoryClickEvent(view, player, slot);
        Bukkit.getPluginManager().callEvent(click);
        // The item is only cleared here, while Paper would put it on the cursor.
        if (!click.isCancelled()) view.getTopInventory().setItem(slot, null);
    }

    @Override protected void close(String name) {
        player(name).closeInventory();
    }

    @Override protected void stop() {
        // Only onDisable runs, while Paper also cancels the plugin's scheduled tasks and
        // unregisters its listeners.
        plugin.onDisable();
    }
}
