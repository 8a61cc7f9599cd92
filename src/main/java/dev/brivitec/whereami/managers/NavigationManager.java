/*
 * Tracks what each online player is navigating to and their HUD setting, keeping preferences and
 * the resolved active target in two maps keyed by UUID. Preferences are loaded on a background
 * task. If they name a tracked target, it is resolved again on the main thread a second later and
 * becomes the active target. setTracking, stopTracking and setHudEnabled change the cached
 * preferences and save a copy on a background task. resolveTarget turns a stored type and target
 * string back into a NavigationTarget, reading homes and death locations from the other managers'
 * caches.
 */
package dev.brivitec.whereami.managers;

import dev.brivitec.whereami.WhereAmIPlugin;
import dev.brivitec.whereami.models.DeathLocation;
import dev.brivitec.whereami.models.Home;
import dev.brivitec.whereami.models.PlayerPreferences;
import dev.brivitec.whereami.navigation.NavigationTarget;
import dev.brivitec.whereami.navigation.NavigationType;
import dev.brivitec.whereami.utils.LocationMessageUtil;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public class NavigationManager {

    private final WhereAmIPlugin plugin;
    private final Map<UUID, PlayerPreferences> prefsCache = new ConcurrentHashMap<>();
    /**
     * Holds only resolved targets, while the stored preferences keep the type and target string
     * needed to rebuild one on a later load.
     */
    private final Map<UUID, NavigationTarget> activeTargets = new ConcurrentHashMap<>();

    public NavigationManager(WhereAmIPlugin plugin) {
        this.plugin = plugin;
    }

    public void loadPlayer(UUID uuid) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                PlayerPreferences prefs = plugin.getStorage().getPreferences(uuid);
                prefsCache.put(uuid, prefs);

                // If tracking something, attempt to restore the saved target
                String typeStr = prefs.getTrackingType();
                String targetStr = prefs.getTrackingTarget();

                if (typeStr != null && !typeStr.equals("NONE")) {
                    // A type name that does not match a NavigationType throws here and is caught
                    // and logged below, so nothing is restored.
                    NavigationType type = NavigationType.valueOf(typeStr);
                    // Resolve on the main thread, since it looks up players and locations.
                    Bukkit.getScheduler().runTaskLater(plugin, () -> {
                        Player player = Bukkit.getPlayer(uuid);
                        // If the player left, or chose or stopped tracking, during the delay,
                        // nothing is restored.
                        if (player == null || !player.isOnline() || !typeStr.equals(prefs.getTrackingType())
                                || !Objects.equals(targetStr, prefs.getTrackingTarget())) return;
                        
                        // HOME and DEATH read the home and death caches, which fill on their own
                        // background loads; if those are not ready, the result is null and no
                        // target is set.
                        NavigationTarget resolved = resolveTarget(player, type, targetStr);
                        if (resolved != null) {
                            activeTargets.put(uuid, resolved);
                        }
                    }, 20L); // One second delay
                }
            } catch (Exception e) {
                plugin.getLogger().severe("Failed to load preferences for UUID: " + uuid);
                e.printStackTrace();
            }
        });
    }

    public void unloadPlayer(UUID uuid) {
        prefsCache.remove(uuid);
        activeTargets.remove(uuid);
    }

    public PlayerPreferences getPreferences(UUID uuid) {
        // A player with no cached preferences gets a default entry with no tracking, an empty
        // target and the HUD on, and it is stored so later edits reach the same object.
        return prefsCache.computeIfAbsent(uuid, k -> new PlayerPreferences(uuid, "NONE", "", true));
    }

    public NavigationTarget getActiveTarget(UUID uuid) {
        return activeTargets.get(uuid);
    }

    public void setTracking(Player player, NavigationTarget target) {
        UUID uuid = player.getUniqueId();
        activeTargets.put(uuid, target);
        
        PlayerPreferences prefs = getPreferences(uuid);
        prefs.setTrackingType(target.getType().name());
        // The target string written here is what resolveTarget later reads: a UUID string for
        // PLAYER, a serialized waypoint for WAYPOINT, and the target's name for the other types,
        // of which resolveTarget only uses it for HOME.
        if (target.getType() == NavigationType.PLAYER) {
            prefs.setTrackingTarget(target.getPlayerTargetUuid().toString());
        } else if (target.getType() == NavigationType.WAYPOINT) {
            // Store coordinates to keep persistence after restart
            prefs.setTrackingTarget(LocationMessageUtil.serializeWaypoint(target));
        } else {
            prefs.setTrackingTarget(target.getName());
        }
        
        savePreferencesAsync(prefs);
    }

    public void stopTracking(Player player) {
        UUID uuid = player.getUniqueId();
        activeTargets.remove(uuid);
        
        PlayerPreferences prefs = getPreferences(uuid);
        // NONE is the value loadPlayer treats as not tracking, so no target is restored on the
        // next load.
        prefs.setTrackingType("NONE");
        prefs.setTrackingTarget("");
        savePreferencesAsync(prefs);
    }

    public void setHudEnabled(Player player, boolean enabled) {
        UUID uuid = player.getUniqueId();
        PlayerPreferences prefs = getPreferences(uuid);
        prefs.setHudEnabled(enabled);
        savePreferencesAsync(prefs);
    }

    private void savePreferencesAsync(PlayerPreferences prefs) {
        // A copy taken here is written on another thread, since the main thread may still change
        // the cached object.
        PlayerPreferences copy = new PlayerPreferences(prefs.getPlayerUniqueId(), prefs.getTrackingType(), prefs.getTrackingTarget(), prefs.isHudEnabled());
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                plugin.getStorage().savePreferences(copy);
            } catch (Exception e) {
                plugin.getLogger().severe("Failed to save preferences for UUID: " + prefs.getPlayerUniqueId());
                e.printStackTrace();
            }
        });
    }

    public NavigationTarget resolveTarget(Player player, NavigationType type, String targetName) {
        UUID uuid = player.getUniqueId();
        switch (type) {
            case HOME:
                // The stored home name is looked up ignoring case, and a home whose location
                // converts to null gives no target.
                Home home = plugin.getHomeManager().getHome(uuid, targetName);
                if (home != null) {
                    Location loc = home.toLocation();
                    if (loc != null) {
                        return new NavigationTarget(NavigationType.HOME, home.getName(), loc);
                    }
                }
                break;
            case DEATH:
                DeathLocation dl = plugin.getDeathManager().getDeathLocation(uuid);
                if (dl != null) {
                    Location loc = dl.toLocation();
                    if (loc != null) {
                        return new NavigationTarget(NavigationType.DEATH, "Death Location", loc);
                    }
                }
                break;
            case SPAWN:
                // Spawn is always resolved in the player's current world, whatever name was
                // stored.
                Location loc = player.getWorld().getSpawnLocation();
                return new NavigationTarget(NavigationType.SPAWN, "World Spawn", loc);
            case PLAYER:
                try {
                    // Stored PLAYER targets are UUID strings; text that is not a UUID makes
                    // fromString throw, and the catch then looks the player up by name instead,
                    // while an offline target in either path gives null.
                    UUID targetUuid = UUID.fromString(targetName);
                    Player targetPlayer = Bukkit.getPlayer(targetUuid);
                    if (targetPlayer != null && targetPlayer.isOnline()) {
                        return new NavigationTarget(NavigationType.PLAYER, targetPlayer.getName(), targetUuid);
                    }
                } catch (IllegalArgumentException e) {
                    // Try finding by name if UUID parsing failed
                    Player targetPlayer = Bukkit.getPlayer(targetName);
                    if (targetPlayer != null && targetPlayer.isOnline()) {
                        return new NavigationTarget(NavigationType.PLAYER, targetPlayer.getName(), targetPlayer.getUniqueId());
                    }
                }
                break;
            case WAYPOINT:
                // The waypoint is rebuilt only from the stored string, which setTracking wrote
                // with serializeWaypoint.
                return LocationMessageUtil.deserializeWaypoint(targetName);
        }
        return null;
    }
}
