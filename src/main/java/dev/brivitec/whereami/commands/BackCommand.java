/*
 * Handles /back for players: after the permission and "back" cooldown checks it asks DeathManager
 * for the stored back location and hands it to TeleportManager. Every outcome sends a configured
 * message and returns true, so Bukkit never prints the command usage.
 */
package dev.brivitec.whereami.commands;

import dev.brivitec.whereami.WhereAmIPlugin;
import dev.brivitec.whereami.utils.AdventureUtil;

import java.util.Collections;
import java.util.List;

import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BackCommand implements CommandExecutor, TabCompleter {

    private final WhereAmIPlugin plugin;

    public BackCommand(WhereAmIPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // The pattern binds player only for Player senders; console and command blocks get the
        // player-only message.
        if (!(sender instanceof Player player)) {
            AdventureUtil.sendMessage(sender, plugin.getConfigManager().getMessageWithPrefix("general.player-only"));
            return true;
        }

        if (!player.hasPermission("whereami.back")) {
            AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("general.no-permission"));
            return true;
        }

        // Checks run permission, then cooldown, then location, so a player on cooldown sees the
        // cooldown message even when no back location exists.
        if (plugin.getTeleportManager().hasCooldown(player, "back")) {
            int remaining = plugin.getTeleportManager().getRemainingCooldown(player, "back");
            // The remaining value from TeleportManager fills the <time> placeholder of the
            // configured message.
            TagResolver r = AdventureUtil.createPlaceholder("time", String.valueOf(remaining));
            AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("teleport.cooldown-active"), r);
            return true;
        }

        Location backLoc = plugin.getDeathManager().getBackLocation(player.getUniqueId());
        if (backLoc == null) {
            AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("back.no-location"));
            return true;
        }

        AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("back.teleporting"));
        // Uses the same "back" key as the cooldown check above, so both refer to one cooldown.
        plugin.getTeleportManager().teleport(player, backLoc, "back");
        return true;
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // The command takes no arguments, so nothing is suggested.
        return Collections.emptyList();
    }
}
