/*
 * Caches each player's homes in memory, keyed by UUID and then by the lower-cased home name, so
 * lookups, replacement and removal ignore case while each Home keeps the name as typed. Homes are
 * loaded from storage on a background task. setHome, deleteHome and renameHome change the cache at
 * once and then queue the matching storage writes on a background task, logging failures without
 * undoing the cache change. getMaxHomes works out a player's home limit from permissions and the
 * homes section of the config.
 */
package dev.brivitec.whereami.managers;

import dev.brivitec.whereami.WhereAmIPlugin;
import dev.brivitec.whereami.models.Home;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachmentInfo;

public class HomeManager {

    private final WhereAmIPlugin plugin;
    /**
     * Each inner map is a ConcurrentHashMap, created either by the load or by the first setHome.
     */
    private final Map<UUID, Map<String, Home>> homeCache = new ConcurrentHashMap<>();

    public HomeManager(WhereAmIPlugin plugin) {
        this.plugin = plugin;
    }

    public void loadPlayerHomes(UUID uuid) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                List<Home> homes = plugin.getStorage().getHomes(uuid);
                // The map is filled completely before it is published, so readers never see a
                // partly loaded set. Homes set before the load finished are kept over stored ones.
                Map<String, Home> map = new ConcurrentHashMap<>();
                for (Home h : homes) {
                    map.put(h.getName().toLowerCase(), h);
                }
                homeCache.merge(uuid, map, (set, loaded) -> {
                    loaded.putAll(set);
                    return loaded;
                });
            } catch (Exception e) {
                plugin.getLogger().severe("Failed to load homes for UUID: " + uuid);
                e.printStackTrace();
            }
        });
    }

    public void unloadPlayerHomes(UUID uuid) {
        homeCache.remove(uuid);
    }

    /**
     * Returns the cached map itself, not a copy, or an immutable empty map when the player has no
     * entry; getCachedHomesList copies the values into a new list.
     */
    public Map<String, Home> getCachedHomes(UUID uuid) {
        return homeCache.getOrDefault(uuid, Collections.emptyMap());
    }

    public List<Home> getCachedHomesList(UUID uuid) {
        return new ArrayList<>(getCachedHomes(uuid).values());
    }

    /**
     * Null when the player has no cache entry or no home under that name ignoring case, e.g.
     * "Base" and "base" find the same home.
     */
    public Home getHome(UUID uuid, String name) {
        Map<String, Home> map = homeCache.get(uuid);
        if (map == null) return null;
        return map.get(name.toLowerCase());
    }

    public void setHome(Player player, String name, Location loc) {
        UUID uuid = player.getUniqueId();
        Home home = new Home(
                uuid,
                name,
                loc.getWorld().getName(),
                loc.getX(),
                loc.getY(),
                loc.getZ(),
                loc.getYaw(),
                loc.getPitch(),
                System.currentTimeMillis()
        );
        
        // Creates the player's map if the load has not published one yet, and an existing home
        // whose name differs only in case is replaced.
        homeCache.computeIfAbsent(uuid, k -> new ConcurrentHashMap<>()).put(name.toLowerCase(), home);
        
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                plugin.getStorage().saveHome(home);
            } catch (Exception e) {
                plugin.getLogger().severe("Failed to save home " + name + " for " + player.getName());
                e.printStackTrace();
            }
        });
    }

    public void deleteHome(UUID uuid, String name) {
        Map<String, Home> map = homeCache.get(uuid);
        if (map != null) {
            map.remove(name.toLowerCase());
        }
        // The storage delete is queued even when nothing was cached, and it receives the name as
        // given, not lower-cased.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                plugin.getStorage().deleteHome(uuid, name);
            } catch (Exception e) {
                plugin.getLogger().severe("Failed to delete home " + name + " for UUID: " + uuid);
                e.printStackTrace();
            }
        });
    }

    public void renameHome(UUID uuid, String oldName, String newName) {
        Map<String, Home> map = homeCache.get(uuid);
        if (map == null) return;
        
        // The same Home object is renamed in place and put under the new key, which replaces any
        // cached home already holding that name.
        Home home = map.remove(oldName.toLowerCase());
        if (home == null) return;
        
        home.setName(newName);
        map.put(newName.toLowerCase(), home);
        
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                // The old row is deleted before the renamed home is saved, both on one background
                // task, so the two steps keep this order.
                plugin.getStorage().deleteHome(uuid, oldName);
                plugin.getStorage().saveHome(home);
            } catch (Exception e) {
                plugin.getLogger().severe("Failed to rename home " + oldName + " to " + newName + " for UUID: " + uuid);
                e.printStackTrace();
            }
        });
    }

    /**
     * Returns the largest of the default limit (3 if unset), each config tier the player holds,
     * and each numeric permission suffix granted, so the result is never below the default. For
     * example, with a default of 3, tier vip set to 5 and whereami.maxhomes.10 granted, the result
     * is 10.
     */
    public int getMaxHomes(Player player) {
        // Either permission bypasses all config tiers and numeric permissions.
        if (player.hasPermission("whereami.maxhomes.unlimited") || player.hasPermission("whereami.admin")) {
            return Integer.MAX_VALUE;
        }
        
        int max = plugin.getConfigManager().getConfig().getInt("homes.default-max", 3);
        
        if (plugin.getConfigManager().getConfig().isConfigurationSection("homes.limits")) {
            // Only the direct child keys of homes.limits are read, so a key such as vip is checked
            // as the permission whereami.maxhomes.vip, and its value only ever raises the limit.
            for (String key : plugin.getConfigManager().getConfig().getConfigurationSection("homes.limits").getKeys(false)) {
                if (player.hasPermission("whereami.maxhomes." + key)) {
                    int limit = plugin.getConfigManager().getConfig().getInt("homes.limits." + key);
                    if (limit > max) {
                        max = limit;
                    }
                }
            }
        }
        
        for (PermissionAttachmentInfo info : player.getEffectivePermissions()) {
            String perm = info.getPermission();
            // Tier names from homes.limits share this prefix. Non-numeric suffixes fail to parse
            // and are skipped here because the loop above already covered them. A permission set
            // to false raises nothing.
            if (info.getValue() && perm.startsWith("whereami.maxhomes.")) {
                String val = perm.substring("whereami.maxhomes.".length());
                try {
                    // A suffix of 10 raises max to 10 when max is lower, while a smaller or
                    // negative number leaves it unchanged.
                    int limit = Integer.parseInt(val);
                    if (limit > max) {
                        max = limit;
                    }
                } catch (NumberFormatException ignored) {
                    // Not a number, skip
                }
            }
        }
        return max;
    }
}
