// Paper stand-in: an effect on a player (a duration of -1 lasts until removed).
package org.bukkit.potion;

public record PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles, boolean icon) {}
