/*
 * Entry point for /whereami. With no arguments it opens the main menu; otherwise it dispatches on
 * a lowercased subcommand to reload configuration, show help, stop tracking or start tracking a
 * target. handleTrack builds a NavigationTarget from the world spawn, the stored death location, a
 * named home or an online player. It passes that target to the navigation manager's setTracking
 * and then confirms with the target's name. Permissions are layered: whereami.use gates
 * everything, reload and player tracking need whereami.admin, death needs whereami.death and home
 * needs whereami.home. Tab completion follows the same argument positions and hides reload, death
 * and player from those without the matching permission.
 */
package dev.brivitec.whereami.commands;

import dev.brivitec.whereami.WhereAmIPlugin;
import dev.brivitec.whereami.gui.menus.MainMenu;
import dev.brivitec.whereami.models.DeathLocation;
import dev.brivitec.whereami.models.Home;
import dev.brivitec.whereami.navigation.NavigationTarget;
import dev.brivitec.whereami.navigation.NavigationType;
import dev.brivitec.whereami.utils.AdventureUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("deprecation")
public class WhereAmICommand implements CommandExecutor, TabCompleter {

    private final WhereAmIPlugin plugin;

    public WhereAmICommand(WhereAmIPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!(sender instanceof Player player)) {
            AdventureUtil.sendMessage(sender, plugin.getConfigManager().getMessageWithPrefix("general.player-only"));
            return true;
        }

        if (!player.hasPermission("whereami.use")) {
            AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("general.no-permission"));
            return true;
        }

        // A bare /whereami builds a new MainMenu for the player on every call.
        if (args.length == 0) {
            new MainMenu(plugin, player).open(player);
            return true;
        }

        // Only the subcommand is lowercased here. Later arguments such as home or player names
        // keep the case they were typed in.
        String sub = args[0].toLowerCase();
        switch (sub) {
            // Reload requires whereami.admin on top of whereami.use. The confirmation is fetched
            // after reloadAll, so its text comes from the reloaded messages.
            case "reload":
                if (!player.hasPermission("whereami.admin")) {
                    AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("general.no-permission"));
                    return true;
                }
                plugin.getConfigManager().reloadAll();
                AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("general.reload"));
                return true;
                
            // Help is sent through getMessage, without the prefix that every other reply here
            // carries.
            case "help":
                AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessage("navigation.help"));
                return true;
                
            // stopTracking is called unconditionally, so the stopped message appears even if
            // nothing was being tracked.
            case "stop":
                plugin.getNavigationManager().stopTracking(player);
                AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("navigation.stopped"));
                return true;
                
            case "track":
                // For example, "/whereami track" alone has args.length 1 and gets the usage line
                // instead of reaching handleTrack.
                if (args.length < 2) {
                    AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("general.invalid-args")
                            .replace("{usage}", "/whereami track [home/death/spawn/player]"));
                    return true;
                }
                // The type is lowercased so "Home" and "HOME" select the same branch. The full
                // args array is passed on so the home and player branches can read args[2].
                String targetType = args[1].toLowerCase();
                handleTrack(player, targetType, args);
                return true;
                
            default:
                AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("general.invalid-args")
                        .replace("{usage}", "/whereami [track/stop/reload/help]"));
                return true;
        }
    }

    /**
     * Each branch checks permission and input, resolves a destination, wraps it in a
     * NavigationTarget, calls setTracking and confirms through the "target" placeholder. Every
     * early return happens before setTracking, so a rejected request leaves any current tracking
     * as it was.
     */
    private void handleTrack(Player player, String type, String[] args) {
        switch (type) {
            // Spawn needs no permission beyond whereami.use. It uses the spawn of the world the
            // player is standing in, so a player in a second world tracks that world's spawn.
            case "spawn":
                // Get world spawn
                Location spawnLoc = player.getWorld().getSpawnLocation();
                NavigationTarget spawnTarget = new NavigationTarget(
                        NavigationType.SPAWN,
                        "Spawn",
                        spawnLoc
                );
                plugin.getNavigationManager().setTracking(player, spawnTarget);
                TagResolver spawnReplacers = AdventureUtil.createPlaceholder("target", "Spawn");
                AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("navigation.started"), spawnReplacers);
                break;
                
            case "death":
                if (!player.hasPermission("whereami.death")) {
                    AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("general.no-permission"));
                    return;
                }
                // There are two separate failure points: no stored death record at all, and a
                // record whose toLocation returns null. Both produce the same "death.no-location"
                // reply.
                DeathLocation deathLoc = plugin.getDeathManager().getDeathLocation(player.getUniqueId());
                if (deathLoc == null) {
                    AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("death.no-location"));
                    return;
                }
                Location location = deathLoc.toLocation();
                if (location == null) {
                    AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("death.no-location"));
                    return;
                }
                NavigationTarget deathTarget = new NavigationTarget(
                        NavigationType.DEATH,
                        "Death Location",
                        location
                );
                plugin.getNavigationManager().setTracking(player, deathTarget);
                TagResolver deathReplacers = AdventureUtil.createPlaceholder("target", "Death Location");
                AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("navigation.started"), deathReplacers);
                break;
                
            case "home":
                if (!player.hasPermission("whereami.home")) {
                    AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("general.no-permission"));
                    return;
                }
                // For example, "/whereami track home" without a name has args.length 2 and gets
                // the home usage line.
                if (args.length < 3) {
                    AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("general.invalid-args")
                            .replace("{usage}", "/whereami track home [home_name]"));
                    return;
                }
                String homeName = args[2];
                // The home name is looked up exactly as typed. Both a missing home and a home
                // whose location resolves to null report "homes.not-found" with that typed name.
                var home = plugin.getHomeManager().getHome(player.getUniqueId(), homeName);
                if (home == null) {
                    TagResolver r = AdventureUtil.createPlaceholder("name", homeName);
                    AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("homes.not-found"), r);
                    return;
                }
                Location homeLoc = home.toLocation();
                if (homeLoc == null) {
                    TagResolver r = AdventureUtil.createPlaceholder("name", homeName);
                    AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("homes.not-found"), r);
                    return;
                }
                // The target and the confirmation use home.getName() rather than the typed
                // argument, so the stored spelling is what the player sees.
                NavigationTarget homeTarget = new NavigationTarget(
                        NavigationType.HOME,
                        home.getName(),
                        homeLoc
                );
                plugin.getNavigationManager().setTracking(player, homeTarget);
                TagResolver homeReplacers = AdventureUtil.createPlaceholder("target", home.getName());
                AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("navigation.started"), homeReplacers);
                break;
                
            // Tracking another player is admin-only and requires that player to be online at the
            // moment of the command.
            case "player":
                if (!player.hasPermission("whereami.admin")) {
                    AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("general.no-permission"));
                    return;
                }
                if (args.length < 3) {
                    AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("general.invalid-args")
                            .replace("{usage}", "/whereami track player [player_name]"));
                    return;
                }
                String targetPlayerName = args[2];
                Player targetPlayer = Bukkit.getPlayer(targetPlayerName);
                if (targetPlayer == null || !targetPlayer.isOnline()) {
                    TagResolver r = AdventureUtil.createPlaceholder("player", targetPlayerName);
                    AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("general.player-not-found"), r);
                    return;
                }
                // This target is built from the player's UUID instead of a Location, so it names
                // the player rather than a fixed position.
                NavigationTarget playerTarget = new NavigationTarget(
                        NavigationType.PLAYER,
                        targetPlayer.getName(),
                        targetPlayer.getUniqueId()
                );
                plugin.getNavigationManager().setTracking(player, playerTarget);
                TagResolver playerReplacers = AdventureUtil.createPlaceholder("target", targetPlayer.getName());
                AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("navigation.started"), playerReplacers);
                break;
                
            // An unrecognised type, such as "track bed", reprints the same usage as a missing
            // type.
            default:
                AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("general.invalid-args")
                        .replace("{usage}", "/whereami track [home/death/spawn/player]"));
                break;
        }
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!(sender instanceof Player player)) return Collections.emptyList();
        
        // For the first argument, reload is offered only to admins. Only the typed text is
        // lowercased, since the suggestions are already lowercase.
        if (args.length == 1) {
            List<String> list = new ArrayList<>(Arrays.asList("track", "stop", "help"));
            if (player.hasPermission("whereami.admin")) {
                list.add("reload");
            }
            return list.stream()
                    .filter(s -> s.startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        } else if (args.length == 2 && args[0].equalsIgnoreCase("track")) {
            // Home and spawn are always offered, while death and player depend on permission. The
            // filter then keeps entries that start with the lowercased second argument.
            List<String> list = new ArrayList<>(Arrays.asList("home", "spawn"));
            if (player.hasPermission("whereami.death")) {
                list.add("death");
            }
            if (player.hasPermission("whereami.admin")) {
                list.add("player");
            }
            return list.stream()
                    .filter(s -> s.startsWith(args[1].toLowerCase()))
                    .collect(Collectors.toList());
        } else if (args.length == 3 && args[0].equalsIgnoreCase("track")) {
            if (args[1].equalsIgnoreCase("home")) {
                // Home names come from the cached home list for this player and are matched
                // against the typed prefix case-insensitively.
                return plugin.getHomeManager().getCachedHomesList(player.getUniqueId()).stream()
                        .map(Home::getName)
                        .filter(s -> s.toLowerCase().startsWith(args[2].toLowerCase()))
                        .collect(Collectors.toList());
            } else if (args[1].equalsIgnoreCase("player") && player.hasPermission("whereami.admin")) {
                // Online player names are suggested only when the sender is an admin. Otherwise
                // the method falls through to the empty list.
                return Bukkit.getOnlinePlayers().stream()
                        .map(Player::getName)
                        .filter(s -> s.toLowerCase().startsWith(args[2].toLowerCase()))
                        .collect(Collectors.toList());
            }
        }
        
        return Collections.emptyList();
    }
}
