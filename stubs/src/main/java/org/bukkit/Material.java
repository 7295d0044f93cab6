// Paper stand-in: the item types the plugin and the console use.
package org.bukkit;

public enum Material {
    AIR, BARRIER, BELL, COMPASS, EMERALD, GLOWSTONE_DUST, GRAY_STAINED_GLASS_PANE, NETHER_STAR, OAK_SIGN, PLAYER_HEAD,
    REDSTONE, REDSTONE_TORCH, SKELETON_SKULL, DIAMOND_HELMET, DIAMOND_CHESTPLATE, DIAMOND_LEGGINGS, DIAMOND_BOOTS, NETHERITE_CHESTPLATE;

    public boolean isAir() {
        return this == AIR;
    }
}
