// Paper stand-in: the potion effects the plugin uses.
package org.bukkit.potion;

public enum PotionEffectType { GLOWING }
