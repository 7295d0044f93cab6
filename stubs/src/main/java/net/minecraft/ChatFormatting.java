// Minecraft stand-in: the chat colours the mod uses.
package net.minecraft;

public enum ChatFormatting { DARK_RED, GOLD, GRAY, DARK_GRAY, GREEN, AQUA, RED, YELLOW, WHITE }
