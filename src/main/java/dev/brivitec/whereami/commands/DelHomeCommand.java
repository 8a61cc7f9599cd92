/*
 * Handles /delhome. It checks that the sender is a player with the whereami.sethome permission and
 * gave a name, then asks the home manager for that home. It deletes the home by its stored name
 * and reports the outcome with texts from messages.yml. Tab completion offers names from the
 * player's cached home list.
 */
package dev.brivitec.whereami.commands;

import dev.brivitec.whereami.WhereAmIPlugin;
import dev.brivitec.whereami.models.Home;
import dev.brivitec.whereami.utils.AdventureUtil;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * /delhome <name> deletes one of the player's homes, from the cache and from storage.
 */
public class DelHomeCommand implements CommandExecutor, TabCompleter {

    private final WhereAmIPlugin plugin;

    public DelHomeCommand(WhereAmIPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!(sender instanceof Player player)) {
            AdventureUtil.sendMessage(sender, plugin.getConfigManager().getMessageWithPrefix("general.player-only"));
            return true;
        }

        if (!player.hasPermission("whereami.sethome")) {
            AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("general.no-permission"));
            return true;
        }

        // Only args[0] is read, and any further arguments are ignored. With no argument, the usage
        // text is put into the {usage} slot by plain string replacement before MiniMessage
        // parsing.
        if (args.length == 0) {
            AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("general.invalid-args")
                    .replace("{usage}", "/delhome <name>"));
            return true;
        }

        // Deletion and the success message use home.getName() rather than args[0], so they carry
        // the spelling the home was saved with.
        Home home = plugin.getHomeManager().getHome(player.getUniqueId(), args[0]);
        if (home == null) {
            // The typed name goes in as an unparsed placeholder, so any tags a player types are
            // shown as text rather than applied.
            TagResolver r = AdventureUtil.createPlaceholder("name", args[0]);
            AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("homes.not-found"), r);
            return true;
        }

        plugin.getHomeManager().deleteHome(player.getUniqueId(), home.getName());
        AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("homes.del-success")
                .replace("{name}", home.getName()));
        return true;
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Only the first argument is completed. A home name is kept when it starts with what was
        // typed, both compared in lower case, so "ba" suggests "Base" and "barn".
        if (sender instanceof Player player && args.length == 1) {
            return plugin.getHomeManager().getCachedHomesList(player.getUniqueId()).stream()
                    .map(Home::getName)
                    .filter(s -> s.toLowerCase().startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        }
        // An empty list rather than null, because Bukkit fills in online player names when a
        // completer returns null.
        return Collections.emptyList();
    }
}
