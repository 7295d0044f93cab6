// Minecraft stand-in: an effect on an entity (a duration of -1 lasts until removed).
package net.minecraft.world.effect;

public record MobEffectInstance(MobEffects effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {}
