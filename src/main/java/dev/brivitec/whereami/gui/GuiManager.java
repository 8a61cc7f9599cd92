/*
 * Listens for inventory clicks and opens, and acts only on inventories held by a GuiPage, which is
 * how the plugin's menus are recognised. Clicks in such a menu are always cancelled. Clicks in the
 * menu's own slots also play a sound and are passed to the page's handleClick. Opens only play a
 * sound, and both sounds go through playUiSound.
 */
package dev.brivitec.whereami.gui;

import dev.brivitec.whereami.WhereAmIPlugin;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;

public class GuiManager implements Listener {

    private final WhereAmIPlugin plugin;

    public GuiManager(WhereAmIPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (event.getInventory().getHolder() instanceof GuiPage guiPage) {

            // Prevent all item interaction inside our container menus
            event.setCancelled(true);

            // Only process clicks on the top inventory (the GUI itself)
            if (event.getRawSlot() < event.getInventory().getSize()) {
                // Reaching here means the click was in the menu: raw slots count the top inventory
                // first, so in a 27-slot menu 0–26 are the menu and 27 upward are the player's own
                // inventory, where clicks stay cancelled but do nothing else.
                Player player = (Player) event.getWhoClicked();

                // Play config-defined audio feedback
                playUiSound(player, "sounds.gui-click", Sound.UI_BUTTON_CLICK);

                guiPage.handleClick(event);
            }
        }
    }

    @EventHandler
    public void onInventoryOpen(InventoryOpenEvent event) {
        if (event.getInventory().getHolder() instanceof GuiPage) {
            Player player = (Player) event.getPlayer();
            playUiSound(player, "sounds.gui-open", Sound.BLOCK_CHEST_OPEN);
        }
    }

    /**
     * Plays the sound named at configPath.type with configPath.volume and configPath.pitch, each
     * defaulting to 1.0; if the path isn't set, the type is missing or valueOf rejects the name,
     * it plays fallback at volume 0.5 and pitch 1.0 instead.
     */
    private void playUiSound(Player player, String configPath, Sound fallback) {
        if (plugin.getConfigManager().getConfig().isSet(configPath)) {
            String soundName = plugin.getConfigManager().getConfig().getString(configPath + ".type");
            double vol = plugin.getConfigManager().getConfig().getDouble(configPath + ".volume", 1.0);
            double pitch = plugin.getConfigManager().getConfig().getDouble(configPath + ".pitch", 1.0);
            try {
                if (soundName != null) {
                    player.playSound(player.getLocation(), Sound.valueOf(soundName), (float)vol, (float)pitch);
                    return;
                }
            } catch (IllegalArgumentException ignored) {
                // Unknown sound type, triggers fallback
            }
        }
        player.playSound(player.getLocation(), fallback, 0.5f, 1.0f);
    }
}
