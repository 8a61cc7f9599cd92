/*
 * Builds the settings menu where a player turns the action-bar HUD on or off. build reads the
 * player's preferences from the navigation manager and picks the hud-toggle-on or hud-toggle-off
 * config section for the toggle's look. It then binds the filler, toggle and back buttons to
 * layout characters for fillLayout. Clicking the toggle writes the opposite state and reopens a
 * fresh SettingsMenu so the item reflects it, while Back reopens MainMenu.
 */
package dev.brivitec.whereami.gui.menus;

import dev.brivitec.whereami.WhereAmIPlugin;
import dev.brivitec.whereami.gui.GuiButton;
import dev.brivitec.whereami.gui.GuiPage;
import dev.brivitec.whereami.models.PlayerPreferences;
import dev.brivitec.whereami.utils.AdventureUtil;
import dev.brivitec.whereami.utils.ItemBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class SettingsMenu extends GuiPage {

    private final WhereAmIPlugin plugin;
    private final Player player;

    public SettingsMenu(WhereAmIPlugin plugin, Player player) {
        // Title comes from settings-menu.title; size defaults to 27, three rows.
        super(AdventureUtil.parse(plugin.getConfigManager().getGui().getString("settings-menu.title", "HUD & Navigation Settings")), 
              plugin.getConfigManager().getGui().getInt("settings-menu.size", 27));
        this.plugin = plugin;
        this.player = player;
        build();
    }

    private void build() {
        FileConfiguration gui = plugin.getConfigManager().getGui();
        PlayerPreferences prefs = plugin.getNavigationManager().getPreferences(player.getUniqueId());

        // 1. Filler Item
        String fillerMatStr = gui.getString("settings-menu.items.filler.material", "GRAY_STAINED_GLASS_PANE");
        Material fillerMat = Material.valueOf(fillerMatStr);
        ItemStack fillerItem = new ItemBuilder(fillerMat).name(net.kyori.adventure.text.Component.empty()).build();
        GuiButton filler = new GuiButton(fillerItem, null);

        // 2. HUD ActionBar Toggle Item
        boolean hudEnabled = prefs.isHudEnabled();
        // The current state selects the config section, so with the HUD on,
        // settings-menu.items.hud-toggle-on is read; the defaults below follow the same state,
        // LIME_DYE with ON versus GRAY_DYE with OFF.
        String toggleKey = hudEnabled ? "hud-toggle-on" : "hud-toggle-off";
        
        List<net.kyori.adventure.text.Component> toggleLore = new ArrayList<>();
        for (String line : gui.getStringList("settings-menu.items." + toggleKey + ".lore")) {
            toggleLore.add(AdventureUtil.parse(line));
        }

        String toggleMatStr = gui.getString("settings-menu.items." + toggleKey + ".material", hudEnabled ? "LIME_DYE" : "GRAY_DYE");
        Material toggleMat = Material.valueOf(toggleMatStr);
        ItemStack toggleItem = new ItemBuilder(toggleMat)
                .name(AdventureUtil.parse(gui.getString("settings-menu.items." + toggleKey + ".name", hudEnabled ? "ActionBar HUD: ON" : "ActionBar HUD: OFF")))
                .lore(toggleLore)
                .build();

        GuiButton hudToggleBtn = new GuiButton(toggleItem, (e) -> {
            // Writes the negation of the state read at build time, then builds a new menu so the
            // preferences are read again and the other section is shown.
            plugin.getNavigationManager().setHudEnabled(player, !hudEnabled);
            new SettingsMenu(plugin, player).open(player); // Update the GUI instantly
        });

        // 3. Back Button Item
        Material backMat = Material.valueOf(gui.getString("settings-menu.items.back.material", "BARRIER"));
        ItemStack backItem = new ItemBuilder(backMat)
                .name(AdventureUtil.parse(gui.getString("settings-menu.items.back.name", "Back")))
                .build();

        GuiButton backBtn = new GuiButton(backItem, (e) -> {
            new MainMenu(plugin, player).open(player);
        });

        // Bind to character map
        Map<Character, GuiButton> charMap = new HashMap<>();
        charMap.put('F', filler);
        charMap.put('H', hudToggleBtn);
        charMap.put('B', backBtn);
        // N uses the same filler button, so N and F cells look and act alike.
        charMap.put('N', filler); // Spacer

        List<String> layout = gui.getStringList("settings-menu.layout");
        // The layout comes from settings-menu.layout with no default.
        fillLayout(layout, charMap);
    }
}
