// Minecraft stand-in: the status effects the mod uses.
package net.minecraft.world.effect;

public enum MobEffects { GLOWING }
