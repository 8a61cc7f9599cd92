package dev.brivitec.whereami.gui;

import java.util.function.Consumer;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * An item in a GuiPage slot and what a click on it does; fillers have no action.
 */
public class GuiButton {

    private final ItemStack item;
    private final Consumer<InventoryClickEvent> action;

    public GuiButton(ItemStack item, Consumer<InventoryClickEvent> action) {
        this.item = item;
        this.action = action;
    }

    public ItemStack getItem() {
        return item;
    }

    public void click(InventoryClickEvent event) {
        if (action != null) {
            action.accept(event);
        }
    }
}
