// Minecraft stand-in: the dedicated server: its folder, players, commands and console.
package net.minecraft.server;

import java.io.PrintStream;
import java.nio.file.Path;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final Path folder;
    private final PrintStream out;
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();

    public MinecraftServer(Path folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
    }

    public Path getFile(String name) {
        return folder.resolve(name);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    /**
     * No permission level is kept here; Minecraft's console source has permission level 4.
     */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null);
    }

    public void sendSystemMessage(Component message) {
        print("console> " + message);
    }

    public void print(String line) {
        out.println(line);
    }
}
