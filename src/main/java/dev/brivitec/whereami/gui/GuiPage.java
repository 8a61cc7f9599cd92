/*
 * Wraps a Bukkit inventory whose holder is the page itself, so the GuiManager listener can
 * recognise it, and keeps a slot-to-GuiButton map beside it. Subclasses fill it from their
 * constructor with addButton or fillLayout, then call open; the listener later routes clicks back
 * through handleClick to the button in the clicked slot.
 */
package dev.brivitec.whereami.gui;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class GuiPage implements InventoryHolder {
    /**
     * Set once by reflection: if Bukkit has a createInventory overload taking an Adventure
     * Component title, titles are passed as Components, otherwise they are flattened to a legacy
     * section-sign string.
     */
    private static final boolean isPaperInventorySupported;

    static {
        boolean supported = false;
        try {
            Bukkit.class.getMethod("createInventory", InventoryHolder.class, int.class, Component.class);
            supported = true;
        } catch (NoSuchMethodException e) {
            supported = false;
        }
        isPaperInventorySupported = supported;
    }

    private final Inventory inventory;
    private final Map<Integer, GuiButton> buttons = new HashMap<>();

    public GuiPage(Component title, int size) {
        if (isPaperInventorySupported) {
            this.inventory = Bukkit.createInventory(this, size, title);
        } else {
            this.inventory = Bukkit.createInventory(this, size, LegacyComponentSerializer.legacySection().serialize(title));
        }
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    /**
     * Slots outside 0 to size-1 are silently ignored; adding to an occupied slot replaces both the
     * button and the shown item.
     */
    public void addButton(int slot, GuiButton button) {
        if (slot >= 0 && slot < inventory.getSize()) {
            buttons.put(slot, button);
            inventory.setItem(slot, button.getItem());
        }
    }

    /**
     * Spaces are stripped and every remaining character takes the next slot whether mapped or not,
     * so rows need not be nine wide: rows "FFFFF" and "YN" fill slots 0–4 then 5–6. Filling stops
     * once the slot count reaches the inventory size.
     */
    public void fillLayout(List<String> layout, Map<Character, GuiButton> mapping) {
        int slot = 0;
        for (String row : layout) {
            String parsedRow = row.replace(" ", "");
            for (int col = 0; col < parsedRow.length(); col++) {
                char ch = parsedRow.charAt(col);
                if (mapping.containsKey(ch)) {
                    addButton(slot, mapping.get(ch));
                }
                slot++;
                if (slot >= inventory.getSize()) return;
            }
        }
    }

    /**
     * Opens the inventory for a Player.
     */
    public void open(Player player) {
        player.openInventory(inventory);
    }

    /**
     * Executed by the GuiManager listener when a player clicks a slot.
     */
    public void handleClick(InventoryClickEvent event) {
        int slot = event.getRawSlot();
        GuiButton button = buttons.get(slot);
        if (button != null) {
            button.click(event);
        }
    }
}
