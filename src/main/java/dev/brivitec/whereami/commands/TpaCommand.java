/*
 * Handles /tpa and its /tpahere form. It checks in order that the sender is a player, holds
 * whereami.tpa, is off the "tpa" cooldown and named exactly one online player. It then hands
 * sender and target to the TPA manager with a flag for the direction. Tab completion lists the
 * names of online players other than the sender.
 */
package dev.brivitec.whereami.commands;

import dev.brivitec.whereami.WhereAmIPlugin;
import dev.brivitec.whereami.utils.AdventureUtil;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * /tpa <player> asks to teleport to that player; called as /tpahere (an alias in plugin.yml) it
 * asks that player to come to the sender instead.
 */
public class TpaCommand implements CommandExecutor, TabCompleter {

    private final WhereAmIPlugin plugin;

    public TpaCommand(WhereAmIPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!(sender instanceof Player player)) {
            AdventureUtil.sendMessage(sender, plugin.getConfigManager().getMessageWithPrefix("general.player-only"));
            return true;
        }

        if (!player.hasPermission("whereami.tpa")) {
            AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("general.no-permission"));
            return true;
        }

        // The cooldown is checked before the arguments, so a player still on cooldown sees the
        // remaining time even when the arguments are wrong. That number fills the <time>
        // placeholder as plain text.
        if (plugin.getTeleportManager().hasCooldown(player, "tpa")) {
            int remaining = plugin.getTeleportManager().getRemainingCooldown(player, "tpa");
            TagResolver r = AdventureUtil.createPlaceholder("time", String.valueOf(remaining));
            AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("teleport.cooldown-active"), r);
            return true;
        }

        // Zero arguments, or two or more, get the usage text.
        if (args.length != 1) {
            AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("general.invalid-args")
                    .replace("{usage}", "/tpa <player>"));
            return true;
        }

        // Bukkit.getPlayer matches online players by name and accepts a partial name, so "ste" can
        // resolve to "Steve". An unknown name gives null and the not-found message.
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null || !target.isOnline()) {
            TagResolver r = AdventureUtil.createPlaceholder("player", args[0]);
            AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("general.player-not-found"), r);
            return true;
        }

        // The label used decides the direction. It is true when the command was typed as tpahere
        // in any case, which asks the target to come to the sender, and false for /tpa.
        plugin.getTpaManager().sendRequest(player, target, label.equalsIgnoreCase("tpahere"));
        return true;
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Online player names are filtered to drop the sender's own name and to keep those
        // starting with the typed prefix, ignoring case.
        if (sender instanceof Player player && args.length == 1) {
            return Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName)
                    .filter(name -> !name.equals(player.getName()))
                    .filter(name -> name.toLowerCase().startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        }
        // Empty rather than null, so Bukkit adds no default player names.
        return Collections.emptyList();
    }
}
