// Stand-in for the Bukkit server API: slots holding item stacks.
package org.bukkit.inventory;

public interface Inventory {
    int getSize();
    /** Null for an empty slot. */
    ItemStack getItem(int index);
    /** Stores a copy; null empties the slot. */
    void setItem(int index, ItemStack item);
    InventoryHolder getHolder();
}
