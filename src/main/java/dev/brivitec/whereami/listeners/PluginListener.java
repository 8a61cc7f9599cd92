/*
 * Links player lifecycle events to three managers, each keyed by the player's UUID. Join loads
 * homes, the last death and navigation data. Quit unloads the same three. Death hands the current
 * location to the death manager.
 */
package dev.brivitec.whereami.listeners;

import dev.brivitec.whereami.WhereAmIPlugin;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Loads a player's homes, death and preferences on join, as onEnable does for players already
 * online, drops them on quit, and records deaths.
 */
public class PluginListener implements Listener {

    private final WhereAmIPlugin plugin;

    public PluginListener(WhereAmIPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        plugin.getHomeManager().loadPlayerHomes(uuid);
        plugin.getDeathManager().loadPlayerDeath(uuid);
        plugin.getNavigationManager().loadPlayer(uuid);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        // Quit calls the same three managers as join, so whatever was loaded for a UUID is dropped
        // when that player leaves.
        plugin.getHomeManager().unloadPlayerHomes(uuid);
        plugin.getDeathManager().unloadPlayer(uuid);
        plugin.getNavigationManager().unloadPlayer(uuid);
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        // The location is read during the death event, before respawn moves the player, so it is
        // the spot where the player died.
        plugin.getDeathManager().setDeathLocation(player.getUniqueId(), player.getLocation());
    }
}
