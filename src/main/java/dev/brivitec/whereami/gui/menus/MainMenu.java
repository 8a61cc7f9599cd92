/*
 * Builds the navigator's main chest menu for one player. build, run from the constructor, reads
 * the gui configuration, makes a filler, an accent and five action buttons, and binds them to
 * layout characters for fillLayout. The lore values (home count and limit, last death time and
 * coordinates, spawn coordinates, online count) are read once at build time and baked into the
 * items. Click handlers open HomeMenu, PlayerListMenu or SettingsMenu, or close the inventory and
 * hand off to the teleport or navigation managers. The death button falls back to playErrorSound
 * when no location is available.
 */
package dev.brivitec.whereami.gui.menus;

import dev.brivitec.whereami.WhereAmIPlugin;
import dev.brivitec.whereami.gui.GuiButton;
import dev.brivitec.whereami.gui.GuiPage;
import dev.brivitec.whereami.models.DeathLocation;
import dev.brivitec.whereami.utils.AdventureUtil;
import dev.brivitec.whereami.utils.ItemBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class MainMenu extends GuiPage {

    private final WhereAmIPlugin plugin;
    /**
     * The viewer; every button acts on this player, and the homes count, death record and spawn
     * world are all read for them.
     */
    private final Player player;

    public MainMenu(WhereAmIPlugin plugin, Player player) {
        // Title text comes from main-menu.title as an Adventure component, and the inventory size
        // from main-menu.size, which is 45 when unset.
        super(AdventureUtil.parse(plugin.getConfigManager().getGui().getString("main-menu.title", "WhereAmI - Navigator")), 
              plugin.getConfigManager().getGui().getInt("main-menu.size", 45));
        this.plugin = plugin;
        this.player = player;
        // build must come after the field assignments because it reads plugin and player; called
        // earlier, both would still be null.
        build();
    }

    private void build() {
        FileConfiguration gui = plugin.getConfigManager().getGui();
        UUID uuid = player.getUniqueId();

        // 1. Filler Item
        String fillerMatStr = gui.getString("main-menu.items.filler.material", "GRAY_STAINED_GLASS_PANE");
        // Material.valueOf needs an exact enum constant name, so a misspelled material in the
        // config throws IllegalArgumentException and the menu is not built; the same holds for
        // every valueOf call below.
        Material fillerMat = Material.valueOf(fillerMatStr);
        // The empty component name gives the decorative pane a blank label.
        ItemStack fillerItem = new ItemBuilder(fillerMat).name(net.kyori.adventure.text.Component.empty()).build();
        GuiButton filler = new GuiButton(fillerItem, null);

        // 2. Accent Item
        String accentMatStr = gui.getString("main-menu.items.accent.material", "CYAN_STAINED_GLASS_PANE");
        Material accentMat = Material.valueOf(accentMatStr);
        ItemStack accentItem = new ItemBuilder(accentMat).name(net.kyori.adventure.text.Component.empty()).build();
        GuiButton accent = new GuiButton(accentItem, null);

        // 3. Homes Button
        int currentHomes = plugin.getHomeManager().getCachedHomesList(uuid).size();
        int maxHomes = plugin.getHomeManager().getMaxHomes(player);
        // A limit of Integer.MAX_VALUE is shown as Unlimited; any other value is printed as a
        // number.
        String limitStr = maxHomes == Integer.MAX_VALUE ? "Unlimited" : String.valueOf(maxHomes);

        // Lore Placeholders for Homes
        List<net.kyori.adventure.text.Component> homesLore = new ArrayList<>();
        for (String line : gui.getStringList("main-menu.items.homes.lore")) {
            // Placeholders are replaced in the raw string before AdventureUtil.parse, so a lore
            // line '{count}/{limit}' with 3 homes and a limit of 5 becomes '3/5' and is then
            // parsed as a whole.
            String parsedLine = line.replace("{count}", String.valueOf(currentHomes))
                                    .replace("{limit}", limitStr);
            homesLore.add(AdventureUtil.parse(parsedLine));
        }

        String homesMatStr = gui.getString("main-menu.items.homes.material", "RED_BED");
        Material homesMat = Material.valueOf(homesMatStr);
        ItemStack homesItem = new ItemBuilder(homesMat)
                .name(AdventureUtil.parse(gui.getString("main-menu.items.homes.name", "🏠 Homes")))
                .lore(homesLore)
                .flags(org.bukkit.inventory.ItemFlag.HIDE_ATTRIBUTES)
                .build();

        GuiButton homes = new GuiButton(homesItem, (e) -> {
            // Opens the home list at page 1.
            new HomeMenu(plugin, player, 1).open(player);
        });

        // 4. Death Button
        DeathLocation deathLoc = plugin.getDeathManager().getDeathLocation(uuid);
        // These defaults are shown when no death is recorded; if a record exists but toLocation
        // returns null, only the coordinates stay Unknown.
        String dateStr = "None";
        String coordsStr = "Unknown";
        if (deathLoc != null) {
            // Day before month, 24-hour clock, formatted in the server's default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            dateStr = sdf.format(new Date(deathLoc.getTimestamp()));
            org.bukkit.Location locObj = deathLoc.toLocation();
            if (locObj != null) {
                // %.0f rounds each coordinate to a whole number, so an X of 12.6 shows as 13.
                coordsStr = String.format("X: %.0f, Y: %.0f, Z: %.0f", locObj.getX(), locObj.getY(), locObj.getZ());
            }
        }

        List<net.kyori.adventure.text.Component> deathLore = new ArrayList<>();
        for (String line : gui.getStringList("main-menu.items.death.lore")) {
            String parsedLine = line.replace("{time}", dateStr).replace("{coords}", coordsStr);
            deathLore.add(AdventureUtil.parse(parsedLine));
        }

        String deathMatStr = gui.getString("main-menu.items.death.material", "SKELETON_SKULL");
        Material deathMat = Material.valueOf(deathMatStr);
        ItemStack deathItem = new ItemBuilder(deathMat)
                .name(AdventureUtil.parse(gui.getString("main-menu.items.death.name", "💀 Last Death")))
                .lore(deathLore)
                .flags(org.bukkit.inventory.ItemFlag.HIDE_ATTRIBUTES)
                .build();

        // The handler works on the deathLoc fetched at build time rather than querying the death
        // manager again on click.
        GuiButton death = new GuiButton(deathItem, (e) -> {
            if (deathLoc == null) {
                playErrorSound();
                AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("death.no-location"));
                return;
            }
            org.bukkit.Location loc = deathLoc.toLocation();
            // toLocation is checked again here because it can return null even when a death record
            // exists, the same case that left the lore coordinates Unknown.
            if (loc == null) {
                playErrorSound();
                AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("death.no-location"));
                return;
            }
            // A plain left click teleports; a right click, shift-click or any other click type
            // closes the menu and starts tracking the death location instead.
            if (e.isLeftClick() && !e.isShiftClick()) {
                player.closeInventory();
                plugin.getTeleportManager().teleport(player, loc, "death");
            } else {
                player.closeInventory();
                dev.brivitec.whereami.navigation.NavigationTarget target = new dev.brivitec.whereami.navigation.NavigationTarget(
                        dev.brivitec.whereami.navigation.NavigationType.DEATH, "Death Location", loc);
                plugin.getNavigationManager().setTracking(player, target);
                
                // The target placeholder fills the navigation.started message with the label Death
                // Location.
                net.kyori.adventure.text.minimessage.tag.resolver.TagResolver res = AdventureUtil.createPlaceholder("target", "Death Location");
                AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("navigation.started"), res);
            }
        });

        // 5. Spawn Button
        org.bukkit.Location spawn = player.getWorld().getSpawnLocation(); 
        String spawnCoordsStr = String.format("X: %.0f, Y: %.0f, Z: %.0f", spawn.getX(), spawn.getY(), spawn.getZ());

        List<net.kyori.adventure.text.Component> spawnLore = new ArrayList<>();
        for (String line : gui.getStringList("main-menu.items.spawn.lore")) {
            spawnLore.add(AdventureUtil.parse(line.replace("{coords}", spawnCoordsStr)));
        }

        String spawnMatStr = gui.getString("main-menu.items.spawn.material", "COMPASS");
        Material spawnMat = Material.valueOf(spawnMatStr);
        ItemStack spawnItem = new ItemBuilder(spawnMat)
                .name(AdventureUtil.parse(gui.getString("main-menu.items.spawn.name", "🌍 World Spawn")))
                .lore(spawnLore)
                .flags(org.bukkit.inventory.ItemFlag.HIDE_ATTRIBUTES)
                .build();

        GuiButton spawnBtn = new GuiButton(spawnItem, (e) -> {
            // Same split as the death button: a plain left click teleports to the captured spawn,
            // and any other click starts navigation tracking of type SPAWN.
            if (e.isLeftClick() && !e.isShiftClick()) {
                player.closeInventory();
                plugin.getTeleportManager().teleport(player, spawn, "back");
            } else {
                player.closeInventory();
                dev.brivitec.whereami.navigation.NavigationTarget target = new dev.brivitec.whereami.navigation.NavigationTarget(
                        dev.brivitec.whereami.navigation.NavigationType.SPAWN, "Spawn", spawn);
                plugin.getNavigationManager().setTracking(player, target);
                
                net.kyori.adventure.text.minimessage.tag.resolver.TagResolver res = AdventureUtil.createPlaceholder("target", "Spawn");
                AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("navigation.started"), res);
            }
        });

        // 6. Online Players Button
        int onlineCount = Bukkit.getOnlinePlayers().size();
        List<net.kyori.adventure.text.Component> playersLore = new ArrayList<>();
        for (String line : gui.getStringList("main-menu.items.players.lore")) {
            playersLore.add(AdventureUtil.parse(line.replace("{online}", String.valueOf(onlineCount))));
        }

        String playersMatStr = gui.getString("main-menu.items.players.material", "PLAYER_HEAD");
        Material playersMat = Material.valueOf(playersMatStr);
        // skullOwner(uuid) gives the head the viewer's own skin.
        ItemStack playersItem = new ItemBuilder(playersMat)
                .name(AdventureUtil.parse(gui.getString("main-menu.items.players.name", "👥 Players")))
                .lore(playersLore)
                .skullOwner(uuid)
                .flags(org.bukkit.inventory.ItemFlag.HIDE_ATTRIBUTES)
                .build();

        GuiButton playersBtn = new GuiButton(playersItem, (e) -> {
            // Opens the player list at page 1.
            new PlayerListMenu(plugin, player, 1).open(player);
        });

        // 7. Settings Button
        List<net.kyori.adventure.text.Component> settingsLore = new ArrayList<>();
        for (String line : gui.getStringList("main-menu.items.settings.lore")) {
            settingsLore.add(AdventureUtil.parse(line));
        }

        String settingsMatStr = gui.getString("main-menu.items.settings.material", "COMPARATOR");
        Material settingsMat = Material.valueOf(settingsMatStr);
        ItemStack settingsItem = new ItemBuilder(settingsMat)
                .name(AdventureUtil.parse(gui.getString("main-menu.items.settings.name", "🧭 Settings")))
                .lore(settingsLore)
                .build();

        GuiButton settingsBtn = new GuiButton(settingsItem, (e) -> {
            // SettingsMenu's back button returns here by building a new MainMenu, so all lore is
            // recomputed at that point.
            new SettingsMenu(plugin, player).open(player);
        });

        // Bind characters to buttons
        Map<Character, GuiButton> charMap = new HashMap<>();
        // Keys are the characters used in the main-menu.layout rows of the gui config.
        charMap.put('F', filler);
        charMap.put('A', accent);
        charMap.put('H', homes);
        charMap.put('D', death);
        charMap.put('S', spawnBtn);
        charMap.put('P', playersBtn);
        charMap.put('C', settingsBtn);

        List<String> layout = gui.getStringList("main-menu.layout");
        // The layout list comes straight from main-menu.layout with no default, so the buttons end
        // up wherever fillLayout places those characters.
        fillLayout(layout, charMap);
    }

    /**
     * Plays the configured sounds.gui-error sound, or a fixed fallback sound.
     */
    private void playErrorSound() {
        // A custom sound is tried only when the section is set; volume and pitch default to 1.0
        // and are narrowed to float for playSound.
        if (plugin.getConfigManager().getConfig().isSet("sounds.gui-error")) {
            String soundStr = plugin.getConfigManager().getConfig().getString("sounds.gui-error.type");
            double volume = plugin.getConfigManager().getConfig().getDouble("sounds.gui-error.volume", 1.0);
            double pitch = plugin.getConfigManager().getConfig().getDouble("sounds.gui-error.pitch", 1.0);
            try {
                if (soundStr != null) {
                    // An unknown sound name makes valueOf throw IllegalArgumentException, which is
                    // swallowed so control falls through to the fallback; a missing type falls
                    // through the same way.
                    player.playSound(player.getLocation(), org.bukkit.Sound.valueOf(soundStr), (float) volume, (float) pitch);
                    return;
                }
            } catch (IllegalArgumentException ignored) {}
        }
        // Fallback item-break sound at volume 0.5 and pitch 0.8, reached whenever no custom sound
        // was played.
        player.playSound(player.getLocation(), org.bukkit.Sound.ENTITY_ITEM_BREAK, 0.5f, 0.8f);
    }
}
