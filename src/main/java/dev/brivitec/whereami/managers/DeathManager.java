/*
 * Keeps each online player's last death location and a return point in two in-memory maps keyed by
 * UUID. A death is loaded from storage on a background task when the player is loaded. A new death
 * updates both maps at once and is written to storage on a background task. The return point is
 * held only in memory here: setDeathLocation seeds it with the death spot, setBackLocation
 * replaces it, and unloadPlayer clears both entries.
 */
package dev.brivitec.whereami.managers;

import dev.brivitec.whereami.WhereAmIPlugin;
import dev.brivitec.whereami.models.DeathLocation;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;

public class DeathManager {

    private final WhereAmIPlugin plugin;
    private final Map<UUID, DeathLocation> deathCache = new ConcurrentHashMap<>();
    private final Map<UUID, Location> backCache = new ConcurrentHashMap<>();

    public DeathManager(WhereAmIPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Until this background load ends, getDeathLocation returns null, and a player with no stored
     * death leaves the cache untouched.
     */
    public void loadPlayerDeath(UUID uuid) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                DeathLocation dl = plugin.getStorage().getDeathLocation(uuid);
                if (dl != null) {
                    deathCache.put(uuid, dl);
                }
            } catch (Exception e) {
                plugin.getLogger().severe("Failed to load death location for UUID: " + uuid);
                e.printStackTrace();
            }
        });
    }

    public void unloadPlayer(UUID uuid) {
        deathCache.remove(uuid);
        backCache.remove(uuid);
    }

    public DeathLocation getDeathLocation(UUID uuid) {
        return deathCache.get(uuid);
    }

    public void setDeathLocation(UUID uuid, Location loc) {
        DeathLocation dl = new DeathLocation(
                uuid,
                loc.getWorld().getName(),
                loc.getX(),
                loc.getY(),
                loc.getZ(),
                loc.getYaw(),
                loc.getPitch(),
                System.currentTimeMillis()
        );
        
        // The cache is updated before the save task is queued, so a lookup right after this call
        // already sees the new death.
        deathCache.put(uuid, dl);
        backCache.put(uuid, loc); // Also save as back location
        
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                plugin.getStorage().saveDeathLocation(dl);
            } catch (Exception e) {
                plugin.getLogger().severe("Failed to save death location for UUID: " + uuid);
                e.printStackTrace();
            }
        });
    }

    public Location getBackLocation(UUID uuid) {
        return backCache.get(uuid);
    }

    public void setBackLocation(UUID uuid, Location loc) {
        backCache.put(uuid, loc);
    }
}
