/*
 * Handles a player's refusal of a pending teleport request and offers tab completion of
 * requesters' names. onCommand turns away non-players and anyone lacking whereami.tpa. It then
 * either resolves the one pending request when no name is given, or looks up the named sender, and
 * hands both players to the TPA manager's denyRequest. Tab completion reads the receiver's request
 * map, drops expired requests using the configured timeout (default 60), and suggests the names of
 * online senders that match the typed prefix.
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

@SuppressWarnings("deprecation")
public class TpDenyCommand implements CommandExecutor, TabCompleter {

    private final WhereAmIPlugin plugin;

    public TpDenyCommand(WhereAmIPlugin plugin) {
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

        UUID receiverId = player.getUniqueId();
        
        // With no argument, the denial only goes ahead if getSingleRequest yields a request. A
        // null result is split into two cases: an empty request map, which sends "no requests",
        // and a map with entries, which sends usage asking the player to name one sender.
        if (args.length == 0) {
            TeleportRequest req = plugin.getTpaManager().getSingleRequest(receiverId);
            if (req == null) {
                Map<UUID, TeleportRequest> allReqs = plugin.getTpaManager().getReceiverRequests(receiverId);
                if (allReqs.isEmpty()) {
                    AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("tpa.no-requests"));
                } else {
                    AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("general.invalid-args")
                            .replace("{usage}", "/tpdeny <player>"));
                }
                return true;
            }
            
            // The request holds only the sender's UUID, so an offline sender cannot be named and
            // the not-found message falls back to "Unknown"; no denial is made in that case.
            Player senderPlayer = Bukkit.getPlayer(req.getSender());
            if (senderPlayer != null && senderPlayer.isOnline()) {
                plugin.getTpaManager().denyRequest(player, senderPlayer);
            } else {
                TagResolver r = AdventureUtil.createPlaceholder("player", "Unknown");
                AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("general.player-not-found"), r);
            }
            return true;
        }

        String senderName = args[0];
        // An explicit name skips getSingleRequest entirely. An unknown or offline name is echoed
        // back as typed in the not-found message.
        Player senderPlayer = Bukkit.getPlayer(senderName);
        if (senderPlayer != null && senderPlayer.isOnline()) {
            plugin.getTpaManager().denyRequest(player, senderPlayer);
        } else {
            TagResolver r = AdventureUtil.createPlaceholder("player", senderName);
            AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("general.player-not-found"), r);
        }

        return true;
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!(sender instanceof Player player)) return Collections.emptyList();

        if (args.length == 1) {
            UUID receiverId = player.getUniqueId();
            Map<UUID, TeleportRequest> allReqs = plugin.getTpaManager().getReceiverRequests(receiverId);
            // An absent or empty map gives no suggestions before any config lookup or player
            // resolution happens.
            if (allReqs == null || allReqs.isEmpty()) return Collections.emptyList();

            // Expired requests and offline senders are left out, so suggestions list only senders
            // that onCommand could still act on.
            long timeout = plugin.getConfigManager().getConfig().getLong("tpa.timeout", 60);
            List<String> senders = new ArrayList<>();

            for (TeleportRequest req : allReqs.values()) {
                if (!req.isExpired(timeout)) {
                    Player p = Bukkit.getPlayer(req.getSender());
                    if (p != null && p.isOnline()) {
                        senders.add(p.getName());
                    }
                }
            }
            // Both sides are lowercased, so typing "al" suggests "Alex".
            return senders.stream()
                    .filter(name -> name.toLowerCase().startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }
}
