// Minecraft stand-in: a connected player (offline-mode UUID), its place in the world and what it receives.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ServerPlayer extends LivingEntity {
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    private final MinecraftServer server;
    private final NameAndId profile;
    /**
     * Each player starts in the overworld at 0, 0, 0 with a Level of its own, where Minecraft
     * shares one level per dimension.
     */
    private Level level = new Level(Level.OVERWORLD);
    private double x, y, z;

    public ServerPlayer(MinecraftServer server, String name) {
        this.server = server;
        profile = new NameAndId(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    public UUID getUUID() {
        return profile.id();
    }

    public String getScoreboardName() {
        return profile.name();
    }

    public NameAndId nameAndId() {
        return profile;
    }

    public Level level() {
        return level;
    }

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public void teleportTo(Level level, double x, double y, double z) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this);
    }

    public void sendSystemMessage(Component message) {
        show(message.toString());
    }

    public void show(String text) {
        server.print(getScoreboardName() + "> " + text);
    }
}
