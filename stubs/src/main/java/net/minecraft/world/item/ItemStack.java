// Minecraft stand-in: an item, by its id.
package net.minecraft.world.item;

public record ItemStack(String id) {
    public static final ItemStack EMPTY = new ItemStack("air");

    public boolean isEmpty() {
        return id.equals("air");
    }
}
