/*
 * Handles /homes. A player holding whereami.home gets a new HomeMenu opened on page 1. The console
 * and players without the permission get a message from messages.yml instead. No argument is ever
 * read.
 */
package dev.brivitec.whereami.commands;

import dev.brivitec.whereami.WhereAmIPlugin;
import dev.brivitec.whereami.gui.menus.HomeMenu;
import dev.brivitec.whereami.utils.AdventureUtil;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * /homes opens the home menu at page 1.
 */
public class HomesCommand implements CommandExecutor, TabCompleter {

    private final WhereAmIPlugin plugin;

    public HomesCommand(WhereAmIPlugin plugin) {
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

        // Arguments are ignored, and the menu always starts at its first page.
        new HomeMenu(plugin, player, 1).open(player);
        return true;
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Nothing is suggested, and returning an empty list instead of null keeps Bukkit from
        // offering player names.
        return Collections.emptyList();
    }
}
