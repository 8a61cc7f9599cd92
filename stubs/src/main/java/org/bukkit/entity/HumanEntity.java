// Stand-in for the Bukkit server API: a human, which has an inventory and can look into others.
package org.bukkit.entity;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends LivingEntity, InventoryHolder {
    @Override PlayerInventory getInventory();
    /** Null when an InventoryOpenEvent handler cancelled the opening. */
    InventoryView openInventory(Inventory inventory);
    void closeInventory();
}
