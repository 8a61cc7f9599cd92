/*
 * Shows one page of a player's homes, sorted by name, in a menu whose title gets {page} and whose
 * size comes from the GUI config. Slots 0–8 and 36–44 hold filler, the 27 slots between them hold
 * one home each, and back, previous and next buttons sit in the bottom row. Each home button picks
 * its action from the click type: navigate, rename through a chat prompt, open ConfirmationMenu to
 * delete, or teleport. Page changes and the back button build a new menu object rather than
 * redrawing this one.
 */
package dev.brivitec.whereami.gui.menus;

import dev.brivitec.whereami.WhereAmIPlugin;
import dev.brivitec.whereami.gui.GuiButton;
import dev.brivitec.whereami.gui.GuiPage;
import dev.brivitec.whereami.models.Home;
import dev.brivitec.whereami.navigation.NavigationTarget;
import dev.brivitec.whereami.navigation.NavigationType;
import dev.brivitec.whereami.utils.AdventureUtil;
import dev.brivitec.whereami.utils.ItemBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;

public class HomeMenu extends GuiPage {

    private final WhereAmIPlugin plugin;
    private final Player player;
    private final int page;

    public HomeMenu(WhereAmIPlugin plugin, Player player, int page) {
        super(
            AdventureUtil.parse(plugin.getConfigManager().getGui().getString("homes-menu.title", "Homes").replace("{page}", String.valueOf(page))),
            plugin.getConfigManager().getGui().getInt("homes-menu.size", 45)
        );
        this.plugin = plugin;
        this.player = player;
        this.page = page;
        // build reads page and player, so it must run after the field assignments.
        build();
    }

    private void build() {
        FileConfiguration guiConfig = plugin.getConfigManager().getGui();
        UUID uuid = player.getUniqueId();

        // 1. Filler (top 9 & bottom 9 row)
        Material fillerMat = Material.valueOf(guiConfig.getString("homes-menu.items.filler.material", "GRAY_STAINED_GLASS_PANE"));
        ItemStack fillerItem = new ItemBuilder(fillerMat).name(Component.empty()).build();
        GuiButton fillerBtn = new GuiButton(fillerItem, null);
        for (int i = 0; i < 9; i++) addButton(i, fillerBtn);
        // These slots are fixed whatever size is configured; any beyond the inventory size are
        // skipped by addButton.
        for (int i = 36; i < 45; i++) addButton(i, fillerBtn);

        // 2. Homes
        List<Home> homes = plugin.getHomeManager().getCachedHomesList(uuid);
        // String ordering is case-sensitive, so "Zoo" sorts before "attic".
        homes.sort(Comparator.comparing(Home::getName)); // Alphabetical sorting

        int homesPerPage = 27;
        // For example, 30 homes give ceil(30/27) = 2 pages; zero homes still count as one page so
        // the menu opens with its back button.
        int totalPages = (int) Math.ceil((double) homes.size() / homesPerPage);
        if (totalPages == 0) totalPages = 1;

        // Page 2 of 30 homes gives startIndex 27 and endIndex 30, filling slots 9–11; a page past
        // the last gives a startIndex at or above the list size, so the loop adds no homes.
        int startIndex = (page - 1) * homesPerPage;
        int endIndex = Math.min(startIndex + homesPerPage, homes.size());

        Material homeMat = Material.valueOf(guiConfig.getString("homes-menu.items.home-item.material", "WHITE_BED"));
        // Formats the home's timestamp, read as epoch milliseconds, in the JVM's default time
        // zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");

        int currentSlot = 9;
        for (int i = startIndex; i < endIndex; i++) {
            Home home = homes.get(i);
            // Resolved once here and captured by the button, so teleport and navigation use the
            // position as it was when the page was built; null shows "Unknown" and makes both
            // actions just close the menu.
            Location loc = home.toLocation();
            
            // %.0f rounds each coordinate to a whole number, so an X of 12.6 shows as 13.
            String coords = loc != null ? String.format("X: %.0f, Y: %.0f, Z: %.0f", loc.getX(), loc.getY(), loc.getZ()) : "Unknown";
            String dateStr = sdf.format(new Date(home.getTimestamp()));

            // Build lore
            List<Component> homeLore = new ArrayList<>();
            for (String line : guiConfig.getStringList("homes-menu.items.home-item.lore")) {
                homeLore.add(AdventureUtil.parse(line
                        .replace("{name}", home.getName())
                        .replace("{coords}", coords)
                        .replace("{date}", dateStr)));
            }

            ItemStack homeItemStack = new ItemBuilder(homeMat)
                    .name(AdventureUtil.parse(guiConfig.getString("homes-menu.items.home-item.name", "📍 Home").replace("{name}", home.getName())))
                    .lore(homeLore)
                    .flags(ItemFlag.HIDE_ATTRIBUTES)
                    .build();

            // Button Interaction logic
            GuiButton homeBtn = new GuiButton(homeItemStack, e -> {
                // Drop keys and the offhand-swap key start navigation. Shift is tested before
                // right-click, so shift-right-click renames rather than deletes. Every remaining
                // click type, not only left click, teleports.
                ClickType click = e.getClick();
                if (click == ClickType.DROP || click == ClickType.CONTROL_DROP || click == ClickType.SWAP_OFFHAND) {
                    // Start Navigation
                    player.closeInventory();
                    if (loc != null) {
                        NavigationTarget target = new NavigationTarget(NavigationType.HOME, home.getName(), loc);
                        plugin.getNavigationManager().setTracking(player, target);
                        
                        TagResolver tr = 
                                AdventureUtil.createPlaceholder("target", home.getName());
                        AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("navigation.started"), tr);
                    }
                } else if (click.isShiftClick()) {
                    // Start Rename Chat Prompt
                    player.closeInventory();
                    String promptMsg = plugin.getConfigManager().getMessageWithPrefix("homes.rename-prompt")
                            .replace("{name}", home.getName());
                    AdventureUtil.sendMessage(player, promptMsg);
                    
                    // The new name is validated inside this callback when input arrives, not when
                    // the prompt is set.
                    plugin.getPromptManager().setPrompt(uuid, input -> {
                        // Input is trimmed first; "cancel" in any letter case aborts, and anything
                        // else must be 1–16 letters, digits or underscores, so "my home" is
                        // rejected.
                        String trimmed = input.trim();
                        if (trimmed.equalsIgnoreCase("cancel")) {
                            AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("homes.rename-cancelled"));
                            return;
                        }
                        if (!trimmed.matches("^[a-zA-Z0-9_]{1,16}$")) {
                            AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("homes.set-invalid-name"));
                            return;
                        }

                        // renameHome renames this same Home object, so the old name is read first.
                        String oldName = home.getName();
                        plugin.getHomeManager().renameHome(uuid, oldName, trimmed);
                        String successMsg = plugin.getConfigManager().getMessageWithPrefix("homes.renamed")
                                .replace("{old}", oldName)
                                .replace("{new}", trimmed);
                        AdventureUtil.sendMessage(player, successMsg);
                    });
                } else if (click.isRightClick()) {
                    // Open Confirmation/Cancel menu
                    new ConfirmationMenu(plugin, player, home).open(player);
                } else {
                    // Left Click -> Teleport
                    player.closeInventory();
                    if (loc != null) {
                        plugin.getTeleportManager().teleport(player, loc, "home");
                    }
                }
            });
            addButton(currentSlot, homeBtn);
            currentSlot++;
        }

        // 3. Navigation Buttons (bottom bar control slots)
        int backSlot = guiConfig.getInt("homes-menu.back-slot", 39);
        int prevSlot = guiConfig.getInt("homes-menu.prev-slot", 38);
        int nextSlot = guiConfig.getInt("homes-menu.next-slot", 40);

        // Back Button
        Material backMat = Material.valueOf(guiConfig.getString("homes-menu.items.back.material", "BARRIER"));
        ItemStack backItem = new ItemBuilder(backMat).name(AdventureUtil.parse(guiConfig.getString("homes-menu.items.back.name", "Back"))).build();
        // Buttons placed after the filler replace it in their slots; a previous or next button
        // that isn't added leaves the filler showing.
        addButton(backSlot, new GuiButton(backItem, e -> new MainMenu(plugin, player).open(player)));

        // Prev Page
        if (page > 1) {
            Material prevMat = Material.valueOf(guiConfig.getString("homes-menu.items.prev-page.material", "ARROW"));
            ItemStack prevItem = new ItemBuilder(prevMat).name(AdventureUtil.parse(guiConfig.getString("homes-menu.items.prev-page.name", "Previous Page"))).build();
            addButton(prevSlot, new GuiButton(prevItem, e -> new HomeMenu(plugin, player, page - 1).open(player)));
        }

        // Next Page
        if (page < totalPages) {
            // With a single page, including zero homes, neither previous nor next is added.
            Material nextMat = Material.valueOf(guiConfig.getString("homes-menu.items.next-page.material", "ARROW"));
            ItemStack nextItem = new ItemBuilder(nextMat).name(AdventureUtil.parse(guiConfig.getString("homes-menu.items.next-page.name", "Next Page"))).build();
            addButton(nextSlot, new GuiButton(nextItem, e -> new HomeMenu(plugin, player, page + 1).open(player)));
        }
    }
}
