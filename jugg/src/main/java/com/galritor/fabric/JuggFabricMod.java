/*
 * Tracks chosen players as juggernauts in a Fabric server mod: alive ones glow and have their
 * positions pinged to players on a timer, and when one dies it is moved to the dead set, can lose
 * its armor, and is announced to every online player. The two UUID sets are the live state; every
 * change goes through saveConfig, which copies them into the JuggConfig object and writes it as
 * jugg.json, while loadConfig reads the file back into the sets. The server reference and config
 * path are only filled on the first server tick, so saving does nothing and pings return early
 * until then. The /jugg command tree drives everything, and the chat menu it prints is made of
 * click buttons that run the same subcommands.
 */
package com.galritor.fabric;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Mod entry point whose instance fields hold all runtime state; the event callbacks and the
 * command lambdas registered in onInitialize all act on this one instance.
 */
public final class JuggFabricMod implements ModInitializer {
    /**
     * Doubles as the root command literal, so every menu button's command starts with /jugg.
     */
    private static final String MOD_ID = "jugg";
    /**
     * Pretty printing keeps jugg.json readable and editable by hand before a reload.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final int ADMIN_PERMISSION_LEVEL = 2;

    /**
     * Holds the toggles and the interval, plus list copies of the two sets; those lists are
     * overwritten from the sets on every save and read into the sets on every load.
     */
    private final JuggConfig config = new JuggConfig();
    /**
     * The command and death paths move a UUID from one set to the other rather than copying it,
     * and these sets, not the config lists, are what the code reads.
     */
    private final Set<UUID> aliveJuggernauts = new HashSet<>();
    private final Set<UUID> deadJuggernauts = new HashSet<>();

    /**
     * Null until the first END_SERVER_TICK, which is where it is captured.
     */
    private MinecraftServer server;
    private Path configPath;
    /**
     * Counts ticks since that first tick; only its remainder against the interval matters.
     */
    private long ticks;

    @Override
    public void onInitialize() {
        ServerTickEvents.END_SERVER_TICK.register(this::onServerTick);
        // Reapplies or clears glow on join, which is how an offline revive, unassign or glow
        // toggle reaches a player who was away.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> syncGlow(handler.player));
        // AFTER_DEATH fires for every living entity; only players pass on, and
        // handleJuggernautDeath then ignores anyone who was not alive in the set.
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            if (entity instanceof ServerPlayer player) handleJuggernautDeath(player);
        });
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                dispatcher.register(commands()));
    }

    private LiteralArgumentBuilder<CommandSourceStack> commands() {
        // The requires check gates the whole tree, so every subcommand below is admin-only, and a
        // bare /jugg behaves like /jugg menu.
        return Commands.literal(MOD_ID)
                .requires(this::isAdmin)
                .executes(context -> {
                    openMenu(context.getSource());
                    return 1;
                })
                .then(Commands.literal("menu").executes(context -> {
                    openMenu(context.getSource());
                    return 1;
                }))
                .then(Commands.literal("assign")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(context -> {
                                    // EntityArgument resolves only online players, so assign
                                    // cannot target someone offline; revive covers that case.
                                    assign(EntityArgument.getPlayer(context, "player"));
                                    context.getSource().sendSuccess(() -> prefixed(Component.literal("Assigned juggernaut.")), false);
                                    return 1;
                                })))
                // Unassign and revive take an online player's name or, as the menu's links for
                // offline players do, a UUID.
                .then(Commands.literal("unassign")
                        .then(Commands.argument("player", StringArgumentType.word())
                                .suggests((context, builder) -> EntityArgument.player().listSuggestions(context, builder))
                                .executes(context -> {
                                    try {
                                        // A string that is neither an online name nor a UUID makes
                                        // uuid() throw IllegalArgumentException, which the catch
                                        // turns into the failure message.
                                        unassign(uuid(StringArgumentType.getString(context, "player")));
                                        context.getSource().sendSuccess(() -> prefixed(Component.literal("Unassigned juggernaut.")), false);
                                    } catch (IllegalArgumentException ignored) {
                                        context.getSource().sendFailure(prefixed(Component.literal("No player was found.")));
                                    }
                                    return 1;
                                })))
                .then(Commands.literal("revive")
                        .then(Commands.argument("player", StringArgumentType.word())
                                .suggests((context, builder) -> EntityArgument.player().listSuggestions(context, builder))
                                .executes(context -> {
                                    try {
                                        UUID uuid = uuid(StringArgumentType.getString(context, "player"));
                                        // Null when the player is offline, which picks the branch
                                        // below.
                                        ServerPlayer player = server.getPlayerList().getPlayer(uuid);
                                        deadJuggernauts.remove(uuid);
                                        // An offline player is marked alive here and glows again on join.
                                        if (player != null) assign(player); else { aliveJuggernauts.add(uuid); saveConfig(); }
                                        context.getSource().sendSuccess(() -> prefixed(Component.literal("Revived and reassigned juggernaut.")), false);
                                    } catch (IllegalArgumentException ignored) {
                                        context.getSource().sendFailure(prefixed(Component.literal("No player was found.")));
                                    }
                                    return 1;
                                })))
                .then(Commands.literal("ping").executes(context -> {
                    sendPing();
                    return 1;
                }))
                .then(Commands.literal("toggle")
                        .then(Commands.argument("setting", StringArgumentType.word())
                                .suggests((context, builder) -> {
                                    // These four keys are the cases toggle accepts; anything else
                                    // typed is ignored there.
                                    for (String value : List.of("broadcast", "glow", "armor", "deathchat")) {
                                        if (value.startsWith(builder.getRemainingLowerCase())) builder.suggest(value);
                                    }
                                    return builder.buildFuture();
                                })
                                .executes(context -> {
                                    // An unknown setting changes and saves nothing, but the menu
                                    // is still reprinted.
                                    toggle(StringArgumentType.getString(context, "setting"));
                                    openMenu(context.getSource());
                                    return 1;
                                })))
                .then(Commands.literal("interval")
                        .then(Commands.argument("minutes", StringArgumentType.word())
                                .executes(context -> {
                                    try {
                                        // The floor turns 0 or a negative into 1, so "0" stores 1;
                                        // a value too large for an int throws
                                        // NumberFormatException and gets the same failure message.
                                        config.pingIntervalMinutes = Math.max(1, Integer.parseInt(StringArgumentType.getString(context, "minutes")));
                                        saveConfig();
                                        openMenu(context.getSource());
                                    } catch (NumberFormatException ignored) {
                                        context.getSource().sendFailure(prefixed(Component.literal("Use a whole number of minutes.")));
                                    }
                                    return 1;
                                })))
                .then(Commands.literal("status").executes(context -> {
                    // Online juggernauts show by name and offline ones by UUID string, through
                    // name().
                    context.getSource().sendSuccess(() -> prefixed(Component.literal("Alive: " + names(aliveJuggernauts))), false);
                    context.getSource().sendSuccess(() -> prefixed(Component.literal("Dead: " + names(deadJuggernauts))), false);
                    return 1;
                }))
                .then(Commands.literal("reload").executes(context -> {
                    // On a read or parse failure the sets and config are left untouched and no
                    // glow resync happens.
                    if (!loadConfig(context.getSource().getServer())) {
                        context.getSource().sendFailure(prefixed(Component.literal("Could not read jugg.json.")));
                        return 1;
                    }
                    // The loaded glow flag or alive set may differ, so every online player's glow
                    // is set again to match.
                    context.getSource().getServer().getPlayerList().getPlayers().forEach(this::syncGlow);
                    context.getSource().sendSuccess(() -> prefixed(Component.literal("Reloaded.")), false);
                    return 1;
                }));
    }

    private void onServerTick(MinecraftServer currentServer) {
        // The first tick is the earliest point here with a server at hand, so loading happens
        // once, here.
        if (server == null) {
            server = currentServer;
            loadConfig(currentServer);
        }
        ticks++;
        // The long factors keep the multiply in long, and the floor of 1 keeps the modulo below
        // from dividing by zero when the file holds 0 or less. At 20 ticks a second, 5 minutes
        // gives 5 * 60 * 20 = 6000 ticks.
        long intervalTicks = Math.max(1, config.pingIntervalMinutes) * 60L * 20L;
        // ticks is already 1 on the first check, so with 5 minutes the first ping lands at tick
        // 6000, not at tick 0.
        if (ticks % intervalTicks == 0) sendPing();
    }

    /**
     * Each row goes out as its own chat message; the menu is reprinted after toggle and interval
     * so the new values show at once.
     */
    private void openMenu(CommandSourceStack source) {
        source.sendSuccess(() -> line(), false);
        source.sendSuccess(() -> prefixed(Component.literal("Juggernaut Admin Panel").withStyle(ChatFormatting.GOLD)), false);
        source.sendSuccess(() -> Component.literal("Players: ").append(assignLinks()), false);
        source.sendSuccess(() -> Component.literal("Alive: ").append(manageLinks(aliveJuggernauts, "unassign", ChatFormatting.RED)), false);
        source.sendSuccess(() -> Component.literal("Dead: ").append(manageLinks(deadJuggernauts, "revive", ChatFormatting.GREEN)), false);
        source.sendSuccess(() -> Component.literal("Actions: ")
                .append(button("[Ping Now]", "/jugg ping", ChatFormatting.YELLOW))
                .append(Component.literal(" "))
                .append(button("[Status]", "/jugg status", ChatFormatting.AQUA)), false);
        source.sendSuccess(() -> Component.literal("Settings: ")
                .append(toggleButton("broadcast", "Broadcast", config.broadcastToAll))
                .append(Component.literal(" "))
                .append(toggleButton("glow", "Glow", config.glowEnabled))
                .append(Component.literal(" "))
                .append(toggleButton("armor", "Armor Break", config.destroyArmorOnDeath))
                .append(Component.literal(" "))
                .append(toggleButton("deathchat", "Death Chat", config.announceDeathChat)), false);
        // The [-] button never asks for less than 1: at 1 minute it runs /jugg interval 1, and at
        // 3 it runs /jugg interval 2.
        source.sendSuccess(() -> Component.literal("Ping interval: ")
                .append(button("[-]", "/jugg interval " + Math.max(1, config.pingIntervalMinutes - 1), ChatFormatting.RED))
                .append(Component.literal(" " + config.pingIntervalMinutes + " min "))
                .append(button("[+]", "/jugg interval " + (config.pingIntervalMinutes + 1), ChatFormatting.GREEN)), false);
        source.sendSuccess(() -> line(), false);
    }

    /**
     * Lists every online player as an assign button, green when already an alive juggernaut and
     * yellow otherwise; the click runs assign by name.
     */
    private MutableComponent assignLinks() {
        MutableComponent output = Component.empty();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            ChatFormatting color = aliveJuggernauts.contains(player.getUUID()) ? ChatFormatting.GREEN : ChatFormatting.YELLOW;
            output.append(button("[" + playerName(player) + "]", "/jugg assign " + playerName(player), color));
            output.append(Component.literal(" "));
        }
        return output;
    }

    /**
     * Buttons carry name(uuid), so an offline player's button holds the UUID string, which uuid()
     * then parses back; an empty set shows a gray "none" instead.
     */
    private MutableComponent manageLinks(Set<UUID> players, String command, ChatFormatting color) {
        if (players.isEmpty()) return Component.literal("none").withStyle(ChatFormatting.GRAY);
        MutableComponent output = Component.empty();
        for (UUID uuid : players) {
            output.append(button("[" + name(uuid) + "]", "/jugg " + command + " " + name(uuid), color));
            output.append(Component.literal(" "));
        }
        return output;
    }

    /**
     * Green with ON when the setting is enabled, red with OFF when not, and the click flips it
     * through /jugg toggle.
     */
    private MutableComponent toggleButton(String setting, String label, boolean enabled) {
        return button("[" + label + ": " + (enabled ? "ON" : "OFF") + "]",
                "/jugg toggle " + setting, enabled ? ChatFormatting.GREEN : ChatFormatting.RED);
    }

    /**
     * The hover text shows the exact command the click will run.
     */
    private MutableComponent button(String text, String command, ChatFormatting color) {
        return Component.literal(text).withStyle(style -> style
                .withColor(color)
                .withClickEvent(new ClickEvent.RunCommand(command))
                .withHoverEvent(new HoverEvent.ShowText(Component.literal(command))));
    }

    /**
     * Removing from the dead set keeps the player out of both sets at once; glow is applied at
     * once since the player is online.
     */
    private void assign(ServerPlayer player) {
        aliveJuggernauts.add(player.getUUID());
        deadJuggernauts.remove(player.getUUID());
        syncGlow(player);
        saveConfig();
    }

    /**
     * Only an online player loses glow now; an offline one is cleared by syncGlow on join, since
     * they are no longer in the alive set.
     */
    private void unassign(UUID uuid) {
        aliveJuggernauts.remove(uuid);
        deadJuggernauts.remove(uuid);
        ServerPlayer online = server.getPlayerList().getPlayer(uuid);
        if (online != null) online.removeEffect(MobEffects.GLOWING);
        saveConfig();
    }

    /**
     * remove returns false for anyone not alive in the set, so ordinary players and already-dead
     * juggernauts get no title, armor loss or message.
     */
    private void handleJuggernautDeath(ServerPlayer player) {
        if (!aliveJuggernauts.remove(player.getUUID())) return;
        deadJuggernauts.add(player.getUUID());
        player.removeEffect(MobEffects.GLOWING);
        if (config.destroyArmorOnDeath) destroyArmor(player);
        for (ServerPlayer receiver : server.getPlayerList().getPlayers()) {
            // Title and subtitle go to every online player, the fallen juggernaut included,
            // whatever the broadcast setting.
            receiver.connection.send(new ClientboundSetTitleTextPacket(Component.literal(playerName(player) + " IS DEAD").withStyle(ChatFormatting.RED)));
            receiver.connection.send(new ClientboundSetSubtitleTextPacket(Component.literal("The Juggernaut has fallen").withStyle(ChatFormatting.GRAY)));
        }
        if (config.announceDeathChat) {
            server.getPlayerList().broadcastSystemMessage(prefixed(Component.literal(playerName(player) + " is dead.").withStyle(ChatFormatting.RED)), false);
        }
        saveConfig();
    }

    /**
     * Sets each of the four armor slots to EMPTY; other slots, hands included, are not touched.
     */
    private void destroyArmor(ServerPlayer player) {
        for (EquipmentSlot slot : List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET)) {
            player.setItemSlot(slot, ItemStack.EMPTY);
        }
    }

    /**
     * Builds one header line and one line per online alive juggernaut, then sends all lines to
     * each receiver in order.
     */
    private void sendPing() {
        if (server == null) return;
        List<Component> lines = new ArrayList<>();
        lines.add(prefixed(Component.literal("Juggernaut ping:").withStyle(ChatFormatting.GOLD)));
        for (UUID uuid : aliveJuggernauts) {
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            // Offline juggernauts stay in the set but are left out of the ping.
            if (player == null) continue;
            lines.add(Component.literal(playerName(player) + " - ").withStyle(ChatFormatting.YELLOW)
                    .append(dimension(player))
                    .append(Component.literal(" X:" + player.blockPosition().getX()
                            + " Y:" + player.blockPosition().getY()
                            + " Z:" + player.blockPosition().getZ()).withStyle(ChatFormatting.WHITE)));
        }
        // Only the header line means no juggernaut is online
        if (lines.size() == 1) return;
        for (ServerPlayer receiver : server.getPlayerList().getPlayers()) {
            // With broadcast off, only operators receive the ping; with it on, every online player
            // does.
            if (!config.broadcastToAll && !server.getPlayerList().isOp(receiver.nameAndId())) continue;
            for (Component line : lines) receiver.sendSystemMessage(line);
        }
    }

    /**
     * Anything that is not the End or the Nether, including any other dimension, is reported as
     * OVR.
     */
    private Component dimension(ServerPlayer player) {
        if (player.level().dimension() == Level.END) return Component.literal("END").withStyle(ChatFormatting.YELLOW);
        if (player.level().dimension() == Level.NETHER) return Component.literal("NET").withStyle(ChatFormatting.DARK_RED);
        return Component.literal("OVR").withStyle(ChatFormatting.GREEN);
    }

    private void syncGlow(ServerPlayer player) {
        if (aliveJuggernauts.contains(player.getUUID()) && config.glowEnabled) {
            // A duration of -1 makes the glow last until removed; the three false flags mark it as
            // not ambient and hide its particles and icon.
            player.addEffect(new MobEffectInstance(MobEffects.GLOWING, -1, 0, false, false, false));
        } else {
            player.removeEffect(MobEffects.GLOWING);
        }
    }

    /**
     * Input is lowercased first, so "Glow" works as well as "glow"; turning glow off removes it
     * from online juggernauts at once, and turning it on adds it back.
     */
    private void toggle(String setting) {
        switch (setting.toLowerCase(Locale.ROOT)) {
            case "broadcast" -> config.broadcastToAll = !config.broadcastToAll;
            case "glow" -> {
                config.glowEnabled = !config.glowEnabled;
                server.getPlayerList().getPlayers().forEach(this::syncGlow);
            }
            case "armor" -> config.destroyArmorOnDeath = !config.destroyArmorOnDeath;
            case "deathchat" -> config.announceDeathChat = !config.announceDeathChat;
            default -> { return; }
        }
        saveConfig();
    }

    private boolean loadConfig(MinecraftServer currentServer) {
        // Resolved under the server's config folder; the path is also what turns saving on for the
        // first time.
        configPath = currentServer.getFile("config").resolve("jugg.json");
        if (Files.exists(configPath)) {
            try (Reader reader = Files.newBufferedReader(configPath)) {
                // A file that parses to null, such as an empty one, leaves the current config
                // values in place.
                JuggConfig loaded = GSON.fromJson(reader, JuggConfig.class);
                // If the file is missing or empty, the values already in config are kept.
                if (loaded != null) config.copyFrom(loaded);
            } catch (IOException | JsonSyntaxException ignored) {
                // A file that cannot be read or parsed is left as it is, and so is the state.
                return false;
            }
        }
        // When the file is absent, the sets are rebuilt from the config lists already in memory.
        aliveJuggernauts.clear();
        deadJuggernauts.clear();
        aliveJuggernauts.addAll(config.aliveJuggernauts);
        deadJuggernauts.addAll(config.deadJuggernauts);
        // This save writes the file back. A missing file is created with the current values.
        saveConfig();
        return true;
    }

    /**
     * Does nothing before the first load sets configPath; otherwise it mirrors the sets into the
     * config lists before writing, so the file always holds the current sets.
     */
    private void saveConfig() {
        if (configPath == null) return;
        config.aliveJuggernauts.clear();
        config.aliveJuggernauts.addAll(aliveJuggernauts);
        config.deadJuggernauts.clear();
        config.deadJuggernauts.addAll(deadJuggernauts);
        try {
            // Creates the config folder if needed, so the first save works on a fresh server.
            Files.createDirectories(configPath.getParent());
            try (Writer writer = Files.newBufferedWriter(configPath)) {
                GSON.toJson(config, writer);
            }
        } catch (IOException ignored) {}
    }

    private Component prefixed(Component message) {
        return Component.literal("[Jugg] ").withStyle(ChatFormatting.DARK_RED).append(message);
    }

    private Component line() {
        return Component.literal("------------------------------").withStyle(ChatFormatting.DARK_GRAY);
    }

    /**
     * Comma-joined display names, online players by name and offline ones by UUID, or "none" when
     * the set is empty.
     */
    private String names(Set<UUID> uuids) {
        if (uuids.isEmpty()) return "none";
        List<String> names = new ArrayList<>();
        for (UUID uuid : uuids) names.add(name(uuid));
        return String.join(", ", names);
    }

    /**
     * Online names are matched case-insensitively before any UUID parse, so a name takes
     * precedence over a UUID-shaped string.
     */
    private UUID uuid(String text) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (playerName(player).equalsIgnoreCase(text)) return player.getUUID();
        }
        // Anything else must be a UUID, or UUID.fromString throws IllegalArgumentException.
        return UUID.fromString(text);
    }

    /**
     * Falls back to the UUID string, which is also the form uuid() accepts for offline players.
     */
    private String name(UUID uuid) {
        ServerPlayer online = server.getPlayerList().getPlayer(uuid);
        if (online != null) return playerName(online);
        return uuid.toString();
    }

    // Non-player sources such as the console are always allowed
    private boolean isAdmin(CommandSourceStack source) {
        // A player source passes only when the server's player list reports them as an operator.
        ServerPlayer player = source.getPlayer();
        return player == null || source.getServer().getPlayerList().isOp(player.nameAndId());
    }

    /**
     * The scoreboard name is used both for display and for the name in assign command links, which
     * uuid() matches again.
     */
    private String playerName(ServerPlayer player) {
        return player.getScoreboardName();
    }
}
