/*
 * Handles /death for players: after the permission check, the death.enable-teleport switch and the
 * "death" cooldown, it loads the player's DeathLocation from DeathManager, converts it to a Bukkit
 * Location and hands it to TeleportManager. Each failed step sends a configured message and
 * returns true.
 */
package dev.brivitec.whereami.commands;

import dev.brivitec.whereami.WhereAmIPlugin;
import dev.brivitec.whereami.models.DeathLocation;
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

public class DeathCommand implements CommandExecutor, TabCompleter {

    private final WhereAmIPlugin plugin;

    public DeathCommand(WhereAmIPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!(sender instanceof Player player)) {
            AdventureUtil.sendMessage(sender, plugin.getConfigManager().getMessageWithPrefix("general.player-only"));
            return true;
        }

        if (!player.hasPermission("whereami.death")) {
            AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("general.no-permission"));
            return true;
        }

        // When death.enable-teleport is false (default true) the reply is the general
        // no-permission message, the same text a player without whereami.death gets.
        if (!plugin.getConfigManager().getConfig().getBoolean("death.enable-teleport", true)) {
            AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("general.no-permission"));
            return true;
        }

        // The cooldown is checked before the death record is looked up, so a player on cooldown
        // sees the cooldown message even with no death stored.
        if (plugin.getTeleportManager().hasCooldown(player, "death")) {
            int remaining = plugin.getTeleportManager().getRemainingCooldown(player, "death");
            TagResolver r = AdventureUtil.createPlaceholder("time", String.valueOf(remaining));
            AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("teleport.cooldown-active"), r);
            return true;
        }

        // Null means DeathManager holds no death record for this player.
        DeathLocation dl = plugin.getDeathManager().getDeathLocation(player.getUniqueId());
        if (dl == null) {
            AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("death.no-location"));
            return true;
        }

        Location loc = dl.toLocation();
        // A record can exist yet give no Location; this case shares the no-location message with
        // the missing-record case.
        if (loc == null) {
            AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("death.no-location"));
            return true;
        }

        AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("death.teleporting"));
        // Uses the same "death" key as the cooldown check above.
        plugin.getTeleportManager().teleport(player, loc, "death");
        return true;
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        return Collections.emptyList();
    }
}
