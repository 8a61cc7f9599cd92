package dev.brivitec.whereami.utils;

import dev.brivitec.whereami.navigation.NavigationTarget;
import dev.brivitec.whereami.navigation.NavigationType;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

/**
 * Waypoints are stored as "world;x;y;z;name"; the name comes last, so it may hold the separator.
 */
public final class LocationMessageUtil {

    private LocationMessageUtil() {
    }

    public static String serializeWaypoint(NavigationTarget target) {
        Location loc = target.getLocation();
        return loc.getWorld().getName() + ";" + loc.getX() + ";" + loc.getY() + ";" + loc.getZ() + ";" + target.getName();
    }

    /**
     * Null for text in another form or for a world that is not loaded.
     */
    public static NavigationTarget deserializeWaypoint(String text) {
        if (text == null) return null;
        String[] parts = text.split(";", 5);
        if (parts.length < 5) return null;
        World world = Bukkit.getWorld(parts[0]);
        if (world == null) return null;
        try {
            Location loc = new Location(world, Double.parseDouble(parts[1]), Double.parseDouble(parts[2]), Double.parseDouble(parts[3]));
            return new NavigationTarget(NavigationType.WAYPOINT, parts[4], loc);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
