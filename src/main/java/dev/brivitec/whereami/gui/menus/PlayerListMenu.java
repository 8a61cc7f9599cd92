/*
 * Shows the other online players as a paged grid of heads, 27 per page, between a filler top row
 * and a filler bottom row. build sorts everyone but the viewer by name and picks the slice for the
 * requested page. Each head gets a click that closes the menu and sends that player a teleport
 * request through the TPA manager. Back returns to a new MainMenu. Previous and next buttons
 * appear only when a neighbouring page exists, and each builds a fresh PlayerListMenu with the
 * page number minus or plus one.
 */
package dev.brivitec.whereami.gui.menus;

import dev.brivitec.whereami.WhereAmIPlugin;
import dev.brivitec.whereami.gui.GuiButton;
import dev.brivitec.whereami.gui.GuiPage;
import dev.brivitec.whereami.utils.AdventureUtil;
import dev.brivitec.whereami.utils.ItemBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PlayerListMenu extends GuiPage {

    private final WhereAmIPlugin plugin;
    private final Player player;
    /**
     * One-based page number; it also fills {page} in the title.
     */
    private final int page;

    public PlayerListMenu(WhereAmIPlugin plugin, Player player, int page) {
        super(AdventureUtil.parse(plugin.getConfigManager().getGui().getString("players-menu.title", "Online Players")
                .replace("{page}", String.valueOf(page))), 
                plugin.getConfigManager().getGui().getInt("players-menu.size", 45));
        this.plugin = plugin;
        this.player = player;
        this.page = page;
        build();
    }

    private void build() {
        FileConfiguration gui = plugin.getConfigManager().getGui();
        UUID uuid = player.getUniqueId();

        // 1. Filler Item
        String fillerMatStr = gui.getString("players-menu.items.filler.material", "GRAY_STAINED_GLASS_PANE");
        Material fillerMat = Material.valueOf(fillerMatStr);
        ItemStack fillerItem = new ItemBuilder(fillerMat).name(net.kyori.adventure.text.Component.empty()).build();
        GuiButton filler = new GuiButton(fillerItem, null);

        // Fill top row (0-8) and bottom row (36-44)
        for (int i = 0; i < 9; i++) addButton(i, filler);
        // These slot ranges assume a 45-slot, five-row inventory whatever players-menu.size says;
        // slots 9 to 35 are left for heads.
        for (int i = 36; i < 45; i++) addButton(i, filler);

        // 2. Gather Online Players (excluding self)
        List<Player> onlinePlayers = new ArrayList<>();
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (!p.getUniqueId().equals(uuid)) {
                onlinePlayers.add(p);
            }
        }
        // Sorted in String's natural order, which is case-sensitive, so uppercase names sort
        // before lowercase ones.
        onlinePlayers.sort(Comparator.comparing(Player::getName));

        int itemsPerPage = 27;
        // For example, 30 other players give ceil(30 / 27) = 2 pages; with none the result is 0,
        // which is raised to 1 so page 1 gets no next button.
        int maxPages = (int) Math.ceil((double) onlinePlayers.size() / itemsPerPage);
        if (maxPages == 0) maxPages = 1;

        int startIndex = (page - 1) * itemsPerPage;
        // Page 2 of 30 players gives start 27 and end 30, so three heads land in slots 9, 10 and
        // 11. On a page past the end, start exceeds the size, end clamps to the size, and the loop
        // adds nothing.
        int endIndex = Math.min(startIndex + itemsPerPage, onlinePlayers.size());

        int currentSlot = 9;
        for (int i = startIndex; i < endIndex; i++) {
            Player target = onlinePlayers.get(i);
            
            // Build Player Head
            List<net.kyori.adventure.text.Component> playerLore = new ArrayList<>();
            for (String line : gui.getStringList("players-menu.items.player-item.lore")) {
                playerLore.add(AdventureUtil.parse(line.replace("{player}", target.getName())));
            }

            ItemStack headItem = new ItemBuilder(Material.PLAYER_HEAD)
                    .name(AdventureUtil.parse(gui.getString("players-menu.items.player-item.name", "{player}")
                            .replace("{player}", target.getName())))
                    .lore(playerLore)
                    .skullOwner(target.getUniqueId())
                    .flags(org.bukkit.inventory.ItemFlag.HIDE_ATTRIBUTES)
                    .build();

            // target is captured when the page is built, so a click requests a teleport to the
            // player shown, even if the online list has changed since.
            GuiButton playerBtn = new GuiButton(headItem, (e) -> {
                player.closeInventory();
                plugin.getTpaManager().sendRequest(player, target, false); // Send TPA request
            });

            addButton(currentSlot, playerBtn);
            currentSlot++;
        }

        // 3. Bottom Controls
        int backSlot = gui.getInt("players-menu.back-slot", 39);
        int prevSlot = gui.getInt("players-menu.prev-slot", 38);
        int nextSlot = gui.getInt("players-menu.next-slot", 40);

        // Back Button
        Material backMat = Material.valueOf(gui.getString("players-menu.items.back.material", "BARRIER"));
        ItemStack backItem = new ItemBuilder(backMat)
                .name(AdventureUtil.parse(gui.getString("players-menu.items.back.name", "Back")))
                .build();
        addButton(backSlot, new GuiButton(backItem, (e) -> {
            new MainMenu(plugin, player).open(player);
        }));

        // Prev Page
        if (page > 1) {
            Material prevMat = Material.valueOf(gui.getString("players-menu.items.prev-page.material", "ARROW"));
            ItemStack prevItem = new ItemBuilder(prevMat)
                    .name(AdventureUtil.parse(gui.getString("players-menu.items.prev-page.name", "Previous Page")))
                    .build();
            addButton(prevSlot, new GuiButton(prevItem, (e) -> {
                new PlayerListMenu(plugin, player, page - 1).open(player);
            }));
        }

        // Next Page
        if (page < maxPages) {
            Material nextMat = Material.valueOf(gui.getString("players-menu.items.next-page.material", "ARROW"));
            ItemStack nextItem = new ItemBuilder(nextMat)
                    .name(AdventureUtil.parse(gui.getString("players-menu.items.next-page.name", "Next Page")))
                    .build();
            addButton(nextSlot, new GuiButton(nextItem, (e) -> {
                new PlayerListMenu(plugin, player, page + 1).open(player);
            }));
        }
    }
}
