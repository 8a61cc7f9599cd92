/*
 * Handles /home and its tab completion from HomeManager's per-player cache. With no argument the
 * player's home count decides: none gives a message, exactly one teleports straight there, more
 * opens HomeMenu. With a name the home is looked up directly. Both paths share teleportToHome,
 * which applies the "home" cooldown and converts the stored home to a Location before handing it
 * to TeleportManager.
 */
package dev.brivitec.whereami.commands;

import dev.brivitec.whereami.WhereAmIPlugin;
import dev.brivitec.whereami.gui.menus.HomeMenu;
import dev.brivitec.whereami.models.Home;
import dev.brivitec.whereami.utils.AdventureUtil;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HomeCommand implements CommandExecutor, TabCompleter {

    private final WhereAmIPlugin plugin;

    public HomeCommand(WhereAmIPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!(sender instanceof Player player)) {
            AdventureUtil.sendMessage(sender, plugin.getConfigManager().getMessageWithPrefix("general.player-only"));
            return true;
        }

        if (!player.hasPermission("whereami.home")) {
            AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("general.no-permission"));
            return true;
        }

        UUID uuid = player.getUniqueId();
        // Only the no-argument branch uses this list; the named branch asks HomeManager for a
        // single home instead.
        List<Home> homes = plugin.getHomeManager().getCachedHomesList(uuid);

        if (args.length == 0) {
            if (homes.isEmpty()) {
                AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("homes.no-homes"));
                return true;
            }
            // Example: one home named "base" teleports there without a menu; two or more homes
            // open HomeMenu at page 1.
            if (homes.size() == 1) {
                teleportToHome(player, homes.get(0));
            } else {
                new HomeMenu(plugin, player, 1).open(player);
            }
            return true;
        }

        // Only the first argument is used; any further arguments are ignored.
        String homeName = args[0];
        // Name matching is left to HomeManager.getHome; the typed name is echoed unchanged if
        // nothing is found.
        Home home = plugin.getHomeManager().getHome(uuid, homeName);
        if (home == null) {
            TagResolver r = AdventureUtil.createPlaceholder("name", homeName);
            AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("homes.not-found"), r);
            return true;
        }

        teleportToHome(player, home);
        return true;
    }

    /**
     * The cooldown is checked before the home's location is resolved, so a player on cooldown gets
     * the cooldown message even when that home's location can no longer be built.
     */
    private void teleportToHome(Player player, Home home) {
        if (plugin.getTeleportManager().hasCooldown(player, "home")) {
            int remaining = plugin.getTeleportManager().getRemainingCooldown(player, "home");
            TagResolver r = AdventureUtil.createPlaceholder("time", String.valueOf(remaining));
            AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("teleport.cooldown-active"), r);
            return;
        }

        Location loc = home.toLocation();
        // A home whose stored data yields no Location is reported with the same not-found message
        // as an unknown name.
        if (loc == null) {
            TagResolver r = AdventureUtil.createPlaceholder("name", home.getName());
            AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("homes.not-found"), r);
            return;
        }

        TagResolver r = AdventureUtil.createPlaceholder("name", home.getName());
        AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("homes.teleporting"), r);
        plugin.getTeleportManager().teleport(player, loc, "home");
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (sender instanceof Player player) {
            if (args.length == 1) {
                // Suggestions are the player's cached home names matched by case-insensitive
                // prefix; typing "ba" offers both "base" and "Barn". Beyond the first argument
                // nothing is suggested.
                return plugin.getHomeManager().getCachedHomesList(player.getUniqueId()).stream()
                        .map(Home::getName)
                        .filter(s -> s.toLowerCase().startsWith(args[0].toLowerCase()))
                        .collect(Collectors.toList());
            }
            return Collections.emptyList();
        }
        return Collections.emptyList();
    }
}
