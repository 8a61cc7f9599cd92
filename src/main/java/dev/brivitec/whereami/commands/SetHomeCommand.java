/*
 * Handles /sethome: validates the requested name, enforces the player's home limit only when the
 * name is new, then stores the player's current location through HomeManager and confirms. Names
 * go in as typed, while the existence check uses the lowercased name against the cached map.
 */
package dev.brivitec.whereami.commands;

import dev.brivitec.whereami.WhereAmIPlugin;
import dev.brivitec.whereami.models.Home;
import dev.brivitec.whereami.utils.AdventureUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SetHomeCommand implements CommandExecutor, TabCompleter {

    private final WhereAmIPlugin plugin;

    public SetHomeCommand(WhereAmIPlugin plugin) {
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

        // Without an argument the home is named "home"; extra arguments are ignored.
        String homeName = args.length > 0 ? args[0] : "home";

        // Accepts 1 to 16 ASCII letters, digits or underscores: "Base_2" passes, "my-home" and a
        // 17-character name fail.
        if (!homeName.matches("^[a-zA-Z0-9_]{1,16}$")) {
            AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("homes.set-invalid-name"));
            return true;
        }

        UUID uuid = player.getUniqueId();
        // The cached map is looked up by lowercased name here, so an existing "base" matches a
        // typed "Base".
        Map<String, Home> cachedHomes = plugin.getHomeManager().getCachedHomes(uuid);

        // Check limit if it's a new home
        if (!cachedHomes.containsKey(homeName.toLowerCase())) {
            int maxHomes = plugin.getHomeManager().getMaxHomes(player);
            // Example: a limit of 3 with 3 homes cached rejects a fourth new name; with 2 cached
            // it is allowed.
            if (cachedHomes.size() >= maxHomes) {
                // Integer.MAX_VALUE, the value used when no limit applies, is shown as "Unlimited"
                // instead of the raw number.
                String limitStr = maxHomes == Integer.MAX_VALUE ? "Unlimited" : String.valueOf(maxHomes);
                TagResolver r = AdventureUtil.createPlaceholder("limit", limitStr);
                AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("homes.set-limit-reached"), r);
                return true;
            }
        }

        // The name is passed with its original case; how it is keyed and persisted is up to
        // HomeManager.setHome.
        plugin.getHomeManager().setHome(player, homeName, player.getLocation());
        TagResolver r = AdventureUtil.createPlaceholder("name", homeName);
        AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("homes.set-success"), r);

        return true;
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // No suggestions are offered, since any valid name may be typed.
        return Collections.emptyList();
    }
}
