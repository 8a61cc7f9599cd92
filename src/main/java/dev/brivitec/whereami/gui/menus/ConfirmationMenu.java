/*
 * Builds a yes/no menu for deleting one of a player's homes, with title, size and items read from
 * the GUI config. The title's {name} is filled with the home name, and build places filler,
 * confirm and cancel buttons by the configured layout, where the characters F, Y and N select
 * them. Confirming deletes the home through the home manager and reports it to the player; both
 * choices then open the home list at page 1.
 */
package dev.brivitec.whereami.gui.menus;

import dev.brivitec.whereami.WhereAmIPlugin;
import dev.brivitec.whereami.gui.GuiButton;
import dev.brivitec.whereami.gui.GuiPage;
import dev.brivitec.whereami.models.Home;
import dev.brivitec.whereami.utils.AdventureUtil;
import dev.brivitec.whereami.utils.ItemBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class ConfirmationMenu extends GuiPage {

    private final WhereAmIPlugin plugin;
    private final Player player;
    private final Home targetHome;

    public ConfirmationMenu(WhereAmIPlugin plugin, Player player, Home targetHome) {
        super(
            AdventureUtil.parse(plugin.getConfigManager().getGui().getString("confirmation-menu.title", "Delete {name}?").replace("{name}", targetHome.getName())),
            plugin.getConfigManager().getGui().getInt("confirmation-menu.size", 27)
        );
        this.plugin = plugin;
        this.player = player;
        this.targetHome = targetHome;
        // Called only after the fields are assigned, since build and its button actions read
        // plugin, player and targetHome.
        build();
    }

    private void build() {
        FileConfiguration guiConfig = plugin.getConfigManager().getGui();

        // 1. Filler Button
        Material fillerMat = Material.valueOf(guiConfig.getString("confirmation-menu.items.filler.material", "GRAY_STAINED_GLASS_PANE"));
        ItemStack fillerItem = new ItemBuilder(fillerMat).name(Component.empty()).build();
        // The filler has no action and only occupies slots; the listener still cancels clicks on
        // it.
        GuiButton fillerBtn = new GuiButton(fillerItem, null);

        // 2. Confirm Button
        List<Component> confirmLore = new ArrayList<>();
        for (String line : guiConfig.getStringList("confirmation-menu.items.confirm.lore")) {
            confirmLore.add(AdventureUtil.parse(line));
        }
        
        // Material names must match a Material constant exactly; an unknown name makes valueOf
        // throw and the menu is not created.
        Material confirmMat = Material.valueOf(guiConfig.getString("confirmation-menu.items.confirm.material", "LIME_WOOL"));
        ItemStack confirmItem = new ItemBuilder(confirmMat)
                .name(AdventureUtil.parse(guiConfig.getString("confirmation-menu.items.confirm.name", "<green>YES, DELETE</green>")))
                .lore(confirmLore)
                .build();

        GuiButton confirmBtn = new GuiButton(confirmItem, e -> {
            // Deletes by the player's UUID and the name the home has at the moment of the click.
            plugin.getHomeManager().deleteHome(player.getUniqueId(), targetHome.getName());
            
            String successMsg = plugin.getConfigManager().getMessageWithPrefix("homes.del-success")
                    .replace("{name}", targetHome.getName());
            AdventureUtil.sendMessage(player, successMsg);

            // Return back to the main grid
            new HomeMenu(plugin, player, 1).open(player);
        });

        // 3. Cancel Button
        List<Component> cancelLore = new ArrayList<>();
        for (String line : guiConfig.getStringList("confirmation-menu.items.cancel.lore")) {
            cancelLore.add(AdventureUtil.parse(line));
        }
        
        Material cancelMat = Material.valueOf(guiConfig.getString("confirmation-menu.items.cancel.material", "RED_WOOL"));
        ItemStack cancelItem = new ItemBuilder(cancelMat)
                .name(AdventureUtil.parse(guiConfig.getString("confirmation-menu.items.cancel.name", "<red>CANCEL</red>")))
                .lore(cancelLore)
                .build();

        GuiButton cancelBtn = new GuiButton(cancelItem, e -> {
            // Return back to the main grid
            new HomeMenu(plugin, player, 1).open(player);
        });

        // Layout Mapping
        Map<Character, GuiButton> map = new HashMap<>();
        map.put('F', fillerBtn);
        map.put('Y', confirmBtn);
        map.put('N', cancelBtn);

        // Characters other than F, Y and N leave their slot empty, and a missing or empty layout
        // list leaves the whole menu empty.
        fillLayout(guiConfig.getStringList("confirmation-menu.layout"), map);
    }
}
