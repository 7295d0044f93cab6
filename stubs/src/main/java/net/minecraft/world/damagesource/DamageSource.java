// Minecraft stand-in: the cause of a death; the mod does not read it.
package net.minecraft.world.damagesource;

public final class DamageSource {}
