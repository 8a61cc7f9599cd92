// Stand-in for the Bukkit server API: server side, inventories and the view of an open one.
package dev.brivitec.standin;

import org.bukkit.entity.*;
import org.bukkit.inventory.*;
import org.bukkit.inventory.meta.*;

/**
 * Holds slot items in an array whose size is fixed at construction. setItem stores a new stack
 * that carries only the given one's type, amount and meta. describe() renders the filled slots as
 * console text.
 */
class StandInInventory implements Inventory {
    private final InventoryHolder holder;
    final String title;
    private final ItemStack[] items;

    StandInInventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.title = title == null ? "Chest" : title;
        this.items = new ItemStack[size];
    }

    @Override public int getSize() { return items.length; }
    @Override public synchronized ItemStack getItem(int index) { return items[index]; }
    @Override public InventoryHolder getHolder() { return holder; }

    @Override
    public synchronized void setItem(int index, ItemStack item) {
        ItemStack copy = item == null ? null : new ItemStack(item.getType(), item.getAmount());
        if (copy != null) copy.setItemMeta(item.getItemMeta());
        items[index] = copy;
    }

    /** One line per filled slot: "  slot MATERIAL name | lore | lore". */
    synchronized String describe() {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null) continue;
            ItemMeta meta = items[i].getItemMeta();
            StringBuilder line = new StringBuilder("\n  " + i + " " + items[i].getType() + " "
                    + StandInServer.plain(meta.getDisplayName()));
            if (meta.getLore() != null) meta.getLore().forEach(l -> line.append(" | ").append(StandInServer.plain(l)));
            out.append(line.toString().stripTrailing());
        }
        return out.toString();
    }

    static final class PlayerInv extends StandInInventory implements PlayerInventory {
        PlayerInv(HumanEntity owner) { super(owner, 41, "Inventory"); }
    }

    record View(StandInInventory top, HumanEntity player) implements InventoryView {
        @Override public Inventory getTopInventory() { return top; }
        @Override public HumanEntity getPlayer() { return player; }
        @Override public String getTitle() { return top.title; }
    }
}
