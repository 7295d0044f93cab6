// Fabric API stand-in: a player's packet sender, handed to join listeners; the mod sends nothing through it.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {}
