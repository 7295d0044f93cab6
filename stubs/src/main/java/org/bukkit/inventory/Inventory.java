// Paper stand-in: a menu's slots and its title.
package org.bukkit.inventory;

public class Inventory {
    private final ItemStack[] items;
    /**
     * Paper keeps a menu's title on its view instead.
     */
    final String title;

    public Inventory(int size, String title) {
        items = new ItemStack[size];
        this.title = title;
    }

    public int getSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item;
    }
}
