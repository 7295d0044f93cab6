// Minecraft stand-in: the registries handed to command registration; none are kept here.
package net.minecraft.commands;

public final class CommandBuildContext {}
