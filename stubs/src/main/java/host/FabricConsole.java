// Fabric Loader stand-in: starts a dedicated server with the mods of fabric.mod.json and runs its console.
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class FabricConsole extends HostConsole {
    private static final List<EquipmentSlot> ARMOUR = List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET);
    private final MinecraftServer server;
    private final Map<String, ServerPlayer> known = new HashMap<>();

    /** Creates each "main" entrypoint and calls onInitialize, builds the commands, then runs the first tick. */
    public FabricConsole(Path folder, PrintStream out) throws Exception {
        super(out);
        server = new MinecraftServer(folder, out);
        Event.clearAll();
        try (Reader metadata = new InputStreamReader(FabricConsole.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            // Runs only plain class names under "main", while Fabric also accepts object entries
            // and Class::member references and, on a dedicated server, runs "server" entrypoints
            // after these.
            for (JsonElement entrypoint : JsonParser.parseReader(metadata).getAsJsonObject().getAsJsonObject("entrypoints").getAsJsonArray("main")) {
                ((ModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
            }
        }
        // Fires once here, while in Fabric it fires whenever the server builds its command tree,
        // including on reload.
        CommandRegistrationCallback.EVENT.invoker().register(server.getCommands().getDispatcher(), new CommandBuildContext(), Commands.CommandSelection.DEDICATED);
        tick();
    }

    public static void main(String[] args) throws Exception {
        new FabricConsole(Path.of(args.length > 0 ? args[0] : "run/fabric"), System.out)
                .run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private CommandSourceStack source(String name) {
        return name == null ? server.createCommandSourceStack() : player(name).createCommandSourceStack();
    }

    @Override protected void command(String name, String commandLine) {
        server.getCommands().performPrefixedCommand(source(name), commandLine);
    }

    @Override protected List<String> complete(String name, String typed) {
        return server.getCommands().getDispatcher().getCompletionSuggestions(typed.substring(typed.startsWith("/") ? 1 : 0), source(name)).join().getList();
    }

    @Override protected void join(String name, boolean op) {
        ServerPlayer player = known.computeIfAbsent(name, newName -> new ServerPlayer(server, newName));
        if (server.getPlayerList().getPlayers().contains(player)) return;
        if (op) server.getPlayerList().op(player.nameAndId());
        server.getPlayerList().getPlayers().add(player);
        // Only JOIN fires, with an empty anonymous PacketSender, while Fabric fires INIT first and
        // passes a live sender.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, new PacketSender() {}, server);
    }

    @Override protected void quit(String name) {
        // No DISCONNECT event fires here, unlike Fabric.
        server.getPlayerList().getPlayers().remove(player(name));
    }

    @Override protected void move(String name, double x, double y, double z, String world) {
        player(name).teleportTo(new Level(switch (world) {
            case "nether" -> Level.NETHER;
            case "end" -> Level.END;
            case "overworld" -> Level.OVERWORLD;
            default -> throw new IllegalArgumentException(world);
        }), x, y, z);
    }

    @Override protected void wear(String name, String[] items) {
        ServerPlayer player = player(name);
        for (int i = 0; i < 4; i++) player.setItemSlot(ARMOUR.get(i), items[i].equals("-") ? ItemStack.EMPTY : new ItemStack(items[i]));
    }

    @Override protected void look(String name) {
        ServerPlayer player = player(name);
        show(name, player.getActiveEffects().stream().map(MobEffectInstance::effect).map(effect -> effect.name().toLowerCase(Locale.ROOT)).toList(),
                ARMOUR.stream().map(player::getItemBySlot).map(item -> item.isEmpty() ? "-" : item.id()).toList());
    }

    @Override protected void die(String name) {
        // Fires only AFTER_DEATH, with no ALLOW_DEATH check before it, unlike Fabric.
        ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(player(name), new DamageSource());
    }

    /**
     * Fires only the end-of-tick event, never START_SERVER_TICK.
     */
    @Override protected void tick() {
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
    }

    @Override protected void click(String name, int slot) {
        usage();
    }

    @Override protected void close(String name) {
        usage();
    }

    @Override protected void stop() {
        // The mod keeps nothing that needs a stop: it saves on every change.
    }
}
