// Paper stand-in: a player (offline-mode UUID): permissions from op, effects, place, open menu, and what it is shown.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Player extends HumanEntity implements CommandSender, OfflinePlayer, Audience {
    private final String name;
    private final UUID id;
    private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
    private boolean op;
    private Location location;
    private InventoryView openView;

    public Player(String name, Location location) {
        this.name = name;
        this.location = location;
        id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return id;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /** plugin.yml's default decides: true, false, op or not op; a permission nobody declared is for ops. */
    @Override public boolean hasPermission(String permission) {
        return switch (Bukkit.getPluginManager().getPermissionDefault(permission)) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    /**
     * Prints to the console with the player's name in front, rather than sending the message to a
     * client as Paper does.
     */
    @Override public void sendMessage(String message) {
        Bukkit.print(name + "> " + message);
    }

    @Override public void showTitle(Title title) {
        sendMessage("title: " + LegacyComponentSerializer.legacySection().serialize(title.title()));
        sendMessage("subtitle: " + LegacyComponentSerializer.legacySection().serialize(title.subtitle()));
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return location.world();
    }

    /**
     * Only the stored location changes: unlike Paper, no teleport or world-change event is fired.
     */
    public void teleport(Location location) {
        this.location = location;
    }

    /**
     * Effects never wear off here, while Paper counts their duration down.
     */
    public void addPotionEffect(PotionEffect effect) {
        effects.put(effect.type(), effect);
    }

    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    public Collection<PotionEffect> getActivePotionEffects() {
        return effects.values();
    }

    /** Opening a menu closes the one open before, with its close event; the player is shown every slot but filler. */
    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        openView = new InventoryView(inventory);
        sendMessage("menu \"" + openView.getTitle() + "\"");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null && item.getType() != Material.GRAY_STAINED_GLASS_PANE) Bukkit.print("  " + slot + " " + item);
        }
        return openView;
    }

    /**
     * Null when no menu is open, whereas Paper then gives the player's own inventory view.
     */
    public InventoryView getOpenInventory() {
        return openView;
    }

    public void closeInventory() {
        if (openView == null) return;
        openView = null;
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent());
    }
}
