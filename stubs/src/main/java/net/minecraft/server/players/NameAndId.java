// Minecraft stand-in: a player's profile, by which ops are kept.
package net.minecraft.server.players;

import java.util.UUID;

public record NameAndId(UUID id, String name) {}
