/*
 * Handles /tpaccept for players holding whereami.tpa, resolving which pending request to accept
 * and passing the receiver and the requesting player to TpaManager.acceptRequest. With no argument
 * it relies on getSingleRequest and otherwise tells the player whether there are no requests or
 * several to choose from. With a name it looks up that online player. Tab completion lists the
 * online senders of unexpired requests addressed to this player.
 */
package dev.brivitec.whereami.commands;

import dev.brivitec.whereami.WhereAmIPlugin;
import dev.brivitec.whereami.models.TeleportRequest;
import dev.brivitec.whereami.utils.AdventureUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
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

public class TpAcceptCommand implements CommandExecutor, TabCompleter {

    private final WhereAmIPlugin plugin;

    public TpAcceptCommand(WhereAmIPlugin plugin) {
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

        UUID uuid = player.getUniqueId();
        if (args.length == 0) {
            // A null result covers both no pending requests and more than one; the map lookup
            // below tells them apart.
            TeleportRequest req = plugin.getTpaManager().getSingleRequest(uuid);
            if (req == null) {
                Map<UUID, TeleportRequest> allReqs = plugin.getTpaManager().getReceiverRequests(uuid);
                if (allReqs.isEmpty()) {
                    AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("tpa.no-requests"));
                } else {
                    // The usage text is put in by plain string replacement of {usage}, not by a
                    // placeholder resolver.
                    AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("general.invalid-args").replace("{usage}", "/tpaccept <player>"));
                }
                return true;
            }

            Player senderPlayer = Bukkit.getPlayer(req.getSender());
            // The request exists but its sender is offline; with no online Player at hand,
            // "Unknown" is shown for the name.
            if (senderPlayer != null && senderPlayer.isOnline()) {
                plugin.getTpaManager().acceptRequest(player, senderPlayer);
                return true;
            } else {
                TagResolver r = AdventureUtil.createPlaceholder("player", "Unknown");
                AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("general.player-not-found"), r);
                return true;
            }
        }

        String senderName = args[0];
        // Bukkit resolves the name only among online players. Whether this player actually sent a
        // request is left to acceptRequest; this branch only rejects names that match no online
        // player.
        Player senderPlayer = Bukkit.getPlayer(senderName);
        if (senderPlayer != null && senderPlayer.isOnline()) {
            plugin.getTpaManager().acceptRequest(player, senderPlayer);
            return true;
        }

        // The typed name is echoed back as given.
        TagResolver r = AdventureUtil.createPlaceholder("player", senderName);
        AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("general.player-not-found"), r);

        return true;
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (sender instanceof Player player) {
            if (args.length == 1) {
                UUID uuid = player.getUniqueId();
                Map<UUID, TeleportRequest> allReqs = plugin.getTpaManager().getReceiverRequests(uuid);
                // The map is null-checked here but not in onCommand above.
                if (allReqs != null && !allReqs.isEmpty()) {
                    // Uses the same tpa.timeout setting (default 60) as the expiry test below, so
                    // expired requests are not suggested.
                    long timeout = plugin.getConfigManager().getConfig().getLong("tpa.timeout", 60);
                    List<String> senders = new ArrayList<>();
                    for (TeleportRequest req : allReqs.values()) {
                        if (!req.isExpired(timeout)) {
                            Player p = Bukkit.getPlayer(req.getSender());
                            // Senders who have gone offline are left out because their names
                            // cannot be taken from an online Player.
                            if (p != null && p.isOnline()) {
                                senders.add(p.getName());
                            }
                        }
                    }
                    // Filtering is a case-insensitive prefix match on the partly typed first
                    // argument.
                    return senders.stream()
                            .filter(name -> name.toLowerCase().startsWith(args[0].toLowerCase()))
                            .collect(Collectors.toList());
                }
                return Collections.emptyList();
            }
            return Collections.emptyList();
        }
        return Collections.emptyList();
    }
}
