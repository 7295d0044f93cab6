// Paper stand-in: a human entity and its inventory.
package org.bukkit.entity;

import org.bukkit.inventory.PlayerInventory;

public class HumanEntity {
    private final PlayerInventory inventory = new PlayerInventory();

    public PlayerInventory getInventory() {
        return inventory;
    }
}
