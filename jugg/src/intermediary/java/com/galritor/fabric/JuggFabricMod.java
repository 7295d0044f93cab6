/*
 * Runs an admin-controlled juggernaut game on the server. Players are marked alive or dead
 * juggernauts in two UUID sets, which each change mirrors into a JuggConfig and saves to
 * jugg.json. Nothing is loaded until the first end-of-tick event captures the server and calls
 * loadConfig. After that, the tick counter fires periodic location pings, the death event moves
 * alive juggernauts to dead, the join event reapplies or clears glow, and the /jugg command tree
 * with its clickable chat menu edits the sets and settings.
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
import net.minecraft.class_124;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.class_5903;
import net.minecraft.class_5904;
import net.minecraft.server.MinecraftServer;

public final class JuggFabricMod implements ModInitializer {
    private static final String MOD_ID = "jugg";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final int ADMIN_PERMISSION_LEVEL = 2;

    private final JuggConfig config = new JuggConfig();
    /**
     * Live state, copied into config only in saveConfig. assign, unassign, revive and the death
     * handler each move a UUID so that it sits in at most one of these two sets.
     */
    private final Set<UUID> aliveJuggernauts = new HashSet<>();
    private final Set<UUID> deadJuggernauts = new HashSet<>();
    /**
     * Null until the first server tick. sendPing returns early while it is null, but the command
     * handlers and uuid/name use it without a check.
     */
    private MinecraftServer server;
    /**
     * Null until loadConfig runs, and saveConfig does nothing while it is null, so changes made
     * before the first tick are not written.
     */
    private Path configPath;
    /**
     * Counts ticks from the first handled tick and is never reset. Changing the interval therefore
     * makes the next ping fall on the next multiple of the new length, not a full interval after
     * the change.
     */
    private long ticks;

    @Override
    public void onInitialize() {
        ServerTickEvents.END_SERVER_TICK.register(this::onServerTick);
        // Joining players get glow added or removed from current state, which is how revives and
        // unassigns of offline players take effect.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, joinedServer) -> syncGlow(handler.field_14140));
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, damageSource) -> {
            if (entity instanceof class_3222 player) {
                handleJuggernautDeath(player);
            }
        });
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(commands()));
    }

    private LiteralArgumentBuilder<class_2168> commands() {
        // requires on the root literal gates every subcommand through isAdmin. Each executes
        // returns 1 even when it only sends an error message.
        return class_2170.method_9247(MOD_ID)
                .requires(this::isAdmin)
                .executes(context -> {
                    openMenu(context.getSource());
                    return 1;
                })
                .then(class_2170.method_9247("menu")
                        .executes(context -> {
                            openMenu(context.getSource());
                            return 1;
                        }))
                .then(class_2170.method_9247("assign")
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                .executes(context -> {
                                    assign(class_2186.method_9315(context, "player"));
                                    context.getSource().method_9226(() -> prefixed(class_2561.method_43470("Assigned juggernaut.")), false);
                                    return 1;
                                })))
                // Unassign and revive take an online player's name or, as the menu's links for
                // offline players do, a UUID.
                .then(class_2170.method_9247("unassign")
                        .then(class_2170.method_9244("player", StringArgumentType.word())
                                .suggests((context, builder) -> class_2186.method_9305().listSuggestions(context, builder))
                                .executes(context -> {
                                    try {
                                        // uuid throws for text that is neither an online name nor
                                        // a UUID. A valid UUID that is in neither set is still
                                        // accepted, and it saves and reports success.
                                        unassign(uuid(StringArgumentType.getString(context, "player")));
                                        context.getSource().method_9226(() -> prefixed(class_2561.method_43470("Unassigned juggernaut.")), false);
                                    } catch (IllegalArgumentException ignored) {
                                        context.getSource().method_9213(prefixed(class_2561.method_43470("No player was found.")));
                                    }
                                    return 1;
                                })))
                .then(class_2170.method_9247("revive")
                        .then(class_2170.method_9244("player", StringArgumentType.word())
                                .suggests((context, builder) -> class_2186.method_9305().listSuggestions(context, builder))
                                .executes(context -> {
                                    try {
                                        UUID uuid = uuid(StringArgumentType.getString(context, "player"));
                                        class_3222 player = server.method_3760().method_14602(uuid);
                                        // The UUID leaves the dead set first. For an online
                                        // player, assign also does this and saves, while the
                                        // offline branch must save itself.
                                        deadJuggernauts.remove(uuid);
                                        if (player != null) {
                                            assign(player);
                                        } else {
                                            // An offline player is marked alive here and glows again on join.
                                            aliveJuggernauts.add(uuid);
                                            saveConfig();
                                        }
                                        context.getSource().method_9226(() -> prefixed(class_2561.method_43470("Revived and reassigned juggernaut.")), false);
                                    } catch (IllegalArgumentException ignored) {
                                        context.getSource().method_9213(prefixed(class_2561.method_43470("No player was found.")));
                                    }
                                    return 1;
                                })))
                .then(class_2170.method_9247("ping")
                        .executes(context -> {
                            sendPing();
                            return 1;
                        }))
                .then(class_2170.method_9247("toggle")
                        .then(class_2170.method_9244("setting", StringArgumentType.word())
                                .suggests((context, builder) -> {
                                    // Suggests each setting whose name starts with the typed text,
                                    // compared in lower case. For example, "g" offers only "glow".
                                    for (String value : List.of("broadcast", "glow", "armor", "deathchat")) {
                                        if (value.startsWith(builder.getRemainingLowerCase())) {
                                            builder.suggest(value);
                                        }
                                    }
                                    return builder.buildFuture();
                                })
                                .executes(context -> {
                                    // toggle ignores unknown settings without a message, and the
                                    // menu is shown again either way.
                                    toggle(StringArgumentType.getString(context, "setting"));
                                    openMenu(context.getSource());
                                    return 1;
                                })))
                .then(class_2170.method_9247("interval")
                        .then(class_2170.method_9244("minutes", StringArgumentType.word())
                                .executes(context -> {
                                    try {
                                        // Values below 1 become 1, so "0" or "-3" set one minute.
                                        // Non-numbers and numbers outside the int range throw
                                        // NumberFormatException and reach the message below.
                                        config.pingIntervalMinutes = Math.max(1, Integer.parseInt(StringArgumentType.getString(context, "minutes")));
                                        saveConfig();
                                        openMenu(context.getSource());
                                    } catch (NumberFormatException ignored) {
                                        context.getSource().method_9213(prefixed(class_2561.method_43470("Use a whole number of minutes.")));
                                    }
                                    return 1;
                                })))
                .then(class_2170.method_9247("status")
                        .executes(context -> {
                            context.getSource().method_9226(() -> prefixed(class_2561.method_43470("Alive: " + names(aliveJuggernauts))), false);
                            context.getSource().method_9226(() -> prefixed(class_2561.method_43470("Dead: " + names(deadJuggernauts))), false);
                            return 1;
                        }))
                .then(class_2170.method_9247("reload")
                        .executes(context -> {
                            // A failed read leaves the sets and settings unchanged, so glow is not
                            // resynced.
                            if (!loadConfig(context.getSource().method_9211())) {
                                context.getSource().method_9213(prefixed(class_2561.method_43470("Could not read jugg.json.")));
                                return 1;
                            }
                            // Resyncs every online player because the reloaded sets or glow flag
                            // may differ from what players currently show.
                            context.getSource().method_9211().method_3760().method_14571().forEach(this::syncGlow);
                            context.getSource().method_9226(() -> prefixed(class_2561.method_43470("Reloaded.")), false);
                            return 1;
                        }));
    }

    private void onServerTick(MinecraftServer currentServer) {
        if (server == null) {
            server = currentServer;
            // The result is not checked here, so an unreadable file at startup leaves the default
            // settings in use.
            loadConfig(currentServer);
        }

        ticks++;
        // Minutes to ticks at 20 ticks per second.
        long intervalTicks = Math.max(1, config.pingIntervalMinutes) * 60L * 20L;
        if (ticks % intervalTicks == 0L) {
            sendPing();
        }
    }

    private void openMenu(class_2168 source) {
        // Each chat line is built from current state when sent, so reopening the menu after a
        // change shows the new values.
        source.method_9226(this::line, false);
        source.method_9226(() -> prefixed(class_2561.method_43470("Juggernaut Admin Panel").method_27692(class_124.field_1065)), false);
        source.method_9226(() -> class_2561.method_43470("Players: ").method_10852(assignLinks()), false);
        source.method_9226(() -> class_2561.method_43470("Alive: ").method_10852(manageLinks(aliveJuggernauts, "unassign", class_124.field_1061)), false);
        source.method_9226(() -> class_2561.method_43470("Dead: ").method_10852(manageLinks(deadJuggernauts, "revive", class_124.field_1060)), false);
        source.method_9226(() -> class_2561.method_43470("Actions: ")
                .method_10852(button("[Ping Now]", "/jugg ping", class_124.field_1054))
                .method_10852(class_2561.method_43470(" "))
                .method_10852(button("[Status]", "/jugg status", class_124.field_1075)), false);
        source.method_9226(() -> class_2561.method_43470("Settings: ")
                .method_10852(toggleButton("broadcast", "Broadcast", config.broadcastToAll))
                .method_10852(class_2561.method_43470(" "))
                .method_10852(toggleButton("glow", "Glow", config.glowEnabled))
                .method_10852(class_2561.method_43470(" "))
                .method_10852(toggleButton("armor", "Armor Break", config.destroyArmorOnDeath))
                .method_10852(class_2561.method_43470(" "))
                .method_10852(toggleButton("deathchat", "Death Chat", config.announceDeathChat)), false);
        // The minus link never goes below 1: at 1 minute it still issues "/jugg interval 1", while
        // plus always adds one.
        source.method_9226(() -> class_2561.method_43470("Ping interval: ")
                .method_10852(button("[-]", "/jugg interval " + Math.max(1, config.pingIntervalMinutes - 1), class_124.field_1061))
                .method_10852(class_2561.method_43470(" " + config.pingIntervalMinutes + " min "))
                .method_10852(button("[+]", "/jugg interval " + (config.pingIntervalMinutes + 1), class_124.field_1060)), false);
        source.method_9226(this::line, false);
    }

    private class_5250 assignLinks() {
        // One link per online player. Its color depends on whether that player is an alive
        // juggernaut, and clicking it runs assign with the player's name.
        class_5250 output = class_2561.method_43473();
        for (class_3222 player : server.method_3760().method_14571()) {
            class_124 color = aliveJuggernauts.contains(player.method_5667()) ? class_124.field_1060 : class_124.field_1054;
            output.method_10852(button("[" + playerName(player) + "]", "/jugg assign " + playerName(player), color));
            output.method_10852(class_2561.method_43470(" "));
        }
        return output;
    }

    private class_5250 manageLinks(Set<UUID> players, String command, class_124 color) {
        if (players.isEmpty()) {
            return class_2561.method_43470("none").method_27692(class_124.field_1080);
        }

        class_5250 output = class_2561.method_43473();
        for (UUID uuid : players) {
            // For offline players name returns the UUID text, so the link carries a UUID, which
            // uuid accepts. For online players it carries the name, which uuid matches ignoring
            // case.
            output.method_10852(button("[" + name(uuid) + "]", "/jugg " + command + " " + name(uuid), color));
            output.method_10852(class_2561.method_43470(" "));
        }
        return output;
    }

    private class_5250 toggleButton(String setting, String label, boolean enabled) {
        return button("[" + label + ": " + (enabled ? "ON" : "OFF") + "]", "/jugg toggle " + setting,
                enabled ? class_124.field_1060 : class_124.field_1061);
    }

    private class_5250 button(String text, String command, class_124 color) {
        // Gives the text a color, a click action carrying the command, and hover text showing the
        // same command.
        return class_2561.method_43470(text).method_27694(style -> style
                .method_10977(color)
                .method_10958(new class_2558.class_10609(command))
                .method_10949(new class_2568.class_10613(class_2561.method_43470(command))));
    }

    /**
     * Assigning a player who is already alive changes no set but still resyncs glow and saves.
     */
    private void assign(class_3222 player) {
        aliveJuggernauts.add(player.method_5667());
        deadJuggernauts.remove(player.method_5667());
        syncGlow(player);
        saveConfig();
    }

    private void unassign(UUID uuid) {
        aliveJuggernauts.remove(uuid);
        deadJuggernauts.remove(uuid);

        // Only an online player loses the effect here. An offline player has it cleared on join,
        // because syncGlow no longer finds them alive.
        class_3222 online = server.method_3760().method_14602(uuid);
        if (online != null) {
            online.method_6016(class_1294.field_5912);
        }

        saveConfig();
    }

    private void handleJuggernautDeath(class_3222 player) {
        // remove returns false for players who are not alive juggernauts, including ones already
        // dead, so only a first death of an alive juggernaut goes on.
        if (!aliveJuggernauts.remove(player.method_5667())) {
            return;
        }

        deadJuggernauts.add(player.method_5667());
        player.method_6016(class_1294.field_5912);

        if (config.destroyArmorOnDeath) {
            destroyArmor(player);
        }

        // Every online player gets both messages, whatever the broadcast setting, while the chat
        // line below depends only on announceDeathChat.
        for (class_3222 receiver : server.method_3760().method_14571()) {
            receiver.field_13987.method_14364(new class_5904(class_2561.method_43470(playerName(player) + " IS DEAD").method_27692(class_124.field_1061)));
            receiver.field_13987.method_14364(new class_5903(class_2561.method_43470("The Juggernaut has fallen").method_27692(class_124.field_1080)));
        }

        if (config.announceDeathChat) {
            server.method_3760().method_43514(prefixed(class_2561.method_43470(playerName(player) + " is dead.").method_27692(class_124.field_1061)), false);
        }

        saveConfig();
    }

    private void destroyArmor(class_3222 player) {
        // Overwrites each of the four listed equipment slots with the same stack constant.
        for (class_1304 slot : List.of(class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166)) {
            player.method_5673(slot, class_1799.field_8037);
        }
    }

    /**
     * Builds a header line plus one line per online alive juggernaut, showing name, dimension tag
     * and block X/Y/Z. Offline juggernauts are skipped.
     */
    private void sendPing() {
        if (server == null) {
            return;
        }

        List<class_2561> lines = new ArrayList<>();
        lines.add(prefixed(class_2561.method_43470("Juggernaut ping:").method_27692(class_124.field_1065)));

        for (UUID uuid : aliveJuggernauts) {
            class_3222 player = server.method_3760().method_14602(uuid);
            if (player == null) {
                continue;
            }

            lines.add(class_2561.method_43470(playerName(player) + " - ").method_27692(class_124.field_1054)
                    .method_10852(dimension(player))
                    .method_10852(class_2561.method_43470(" X:" + player.method_24515().method_10263()
                            + " Y:" + player.method_24515().method_10264()
                            + " Z:" + player.method_24515().method_10260()).method_27692(class_124.field_1068)));
        }

        // Only the header line means no juggernaut is online.
        if (lines.size() == 1) {
            return;
        }

        for (class_3222 receiver : server.method_3760().method_14571()) {
            // With broadcasting off, only players who pass the same list check isAdmin uses
            // receive the ping.
            if (!config.broadcastToAll && !server.method_3760().method_14569(receiver.method_72498())) {
                continue;
            }

            for (class_2561 line : lines) {
                receiver.method_64398(line);
            }
        }
    }

    /**
     * The world key is compared by reference against two keys. Any other dimension, including
     * modded ones, is shown as OVR.
     */
    private class_2561 dimension(class_3222 player) {
        if (player.method_51469().method_27983() == class_1937.field_25181) {
            return class_2561.method_43470("END").method_27692(class_124.field_1054);
        }

        if (player.method_51469().method_27983() == class_1937.field_25180) {
            return class_2561.method_43470("NET").method_27692(class_124.field_1079);
        }

        return class_2561.method_43470("OVR").method_27692(class_124.field_1060);
    }

    private void syncGlow(class_3222 player) {
        // The effect is added only when the player is an alive juggernaut and glow is enabled. In
        // every other case it is removed.
        if (aliveJuggernauts.contains(player.method_5667()) && config.glowEnabled) {
            // Duration -1 keeps the effect until it is removed.
            player.method_6092(new class_1293(class_1294.field_5912, -1, 0, false, false, false));
        } else {
            player.method_6016(class_1294.field_5912);
        }
    }

    private void toggle(String setting) {
        // Matching ignores case. An unknown setting returns before saveConfig, so nothing is
        // written.
        switch (setting.toLowerCase(Locale.ROOT)) {
            case "broadcast" -> config.broadcastToAll = !config.broadcastToAll;
            case "glow" -> {
                config.glowEnabled = !config.glowEnabled;
                // Turning glow on or off applies at once to every online player, not only at their
                // next join.
                server.method_3760().method_14571().forEach(this::syncGlow);
            }
            case "armor" -> config.destroyArmorOnDeath = !config.destroyArmorOnDeath;
            case "deathchat" -> config.announceDeathChat = !config.announceDeathChat;
            default -> {
                return;
            }
        }

        saveConfig();
    }

    private boolean loadConfig(MinecraftServer currentServer) {
        // The path is worked out again on each load. A missing file leaves config as it is (the
        // defaults on the first load), and that state is then written out.
        configPath = currentServer.method_3758("config").resolve("jugg.json");
        if (Files.exists(configPath)) {
            try (Reader reader = Files.newBufferedReader(configPath)) {
                JuggConfig loaded = GSON.fromJson(reader, JuggConfig.class);
                // Gson returns null for an empty file, which leaves the current settings and sets
                // in place.
                if (loaded != null) {
                    config.copyFrom(loaded);
                }
            } catch (IOException | JsonSyntaxException ignored) {
                // A file that cannot be read or parsed is left as it is, and so is the state.
                return false;
            }
        }

        // The live sets are replaced by whatever config now holds, and the save below writes the
        // file back in this program's own format.
        aliveJuggernauts.clear();
        deadJuggernauts.clear();
        aliveJuggernauts.addAll(config.aliveJuggernauts);
        deadJuggernauts.addAll(config.deadJuggernauts);
        saveConfig();
        return true;
    }

    private void saveConfig() {
        if (configPath == null) {
            return;
        }

        // The live sets are copied into config just before writing, so config's sets are only
        // current right after a save.
        config.aliveJuggernauts.clear();
        config.aliveJuggernauts.addAll(aliveJuggernauts);
        config.deadJuggernauts.clear();
        config.deadJuggernauts.addAll(deadJuggernauts);

        try {
            Files.createDirectories(configPath.getParent());
            try (Writer writer = Files.newBufferedWriter(configPath)) {
                GSON.toJson(config, writer);
            }
        } catch (IOException ignored) {
        }
    }

    private class_2561 prefixed(class_2561 message) {
        return class_2561.method_43470("[Jugg] ").method_27692(class_124.field_1079).method_10852(message);
    }

    private class_2561 line() {
        return class_2561.method_43470("------------------------------").method_27692(class_124.field_1063);
    }

    /**
     * Names appear in HashSet iteration order, which is not fixed. Offline players show as UUID
     * text.
     */
    private String names(Set<UUID> uuids) {
        if (uuids.isEmpty()) {
            return "none";
        }

        List<String> names = new ArrayList<>();
        for (UUID uuid : uuids) {
            names.add(name(uuid));
        }
        return String.join(", ", names);
    }

    /**
     * The reverse of name: an online player's name, else a UUID text. Anything else makes
     * UUID.fromString throw IllegalArgumentException.
     */
    private UUID uuid(String text) {
        // Online names are checked first, ignoring case. Only when none match is the text parsed
        // as a UUID.
        for (class_3222 player : server.method_3760().method_14571()) {
            if (playerName(player).equalsIgnoreCase(text)) {
                return player.method_5667();
            }
        }

        return UUID.fromString(text);
    }

    private String name(UUID uuid) {
        class_3222 online = server.method_3760().method_14602(uuid);
        if (online != null) {
            return playerName(online);
        }

        return uuid.toString();
    }

    private boolean isAdmin(class_2168 source) {
        // Sources with no player, such as the console, always pass. A player passes only if the
        // server's player list check accepts their profile.
        class_3222 player = source.method_44023();
        return player == null || source.method_9211().method_3760().method_14569(player.method_72498());
    }

    private String playerName(class_3222 player) {
        return player.method_5820();
    }
}
