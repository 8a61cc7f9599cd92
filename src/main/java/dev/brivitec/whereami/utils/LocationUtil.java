package dev.brivitec.whereami.utils;

import java.util.Locale;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Helpers for the action-bar compass.
 */
public final class LocationUtil {

    private static final String[] DIRECTIONS = {"up", "up-right", "right", "down-right", "down", "down-left", "left", "up-left"};

    private LocationUtil() {
    }

    /**
     * The arrow for where the target lies relative to the way the player faces. Minecraft's yaw
     * is 0 facing +Z and grows clockwise (90 faces -X), so the target's bearing in yaw degrees is
     * atan2(-dx, dz); "up" is straight ahead and "right" is the player's right hand.
     */
    public static String getDirectionArrow(Player player, Location target, Map<String, String> arrows) {
        Location from = player.getLocation();
        double bearing = Math.toDegrees(Math.atan2(-(target.getX() - from.getX()), target.getZ() - from.getZ()));
        double relative = ((bearing - from.getYaw()) % 360 + 360) % 360;
        return arrows.get(DIRECTIONS[(int) Math.round(relative / 45) % DIRECTIONS.length]);
    }

    /**
     * Whole metres below a kilometre ("42m"), else kilometres with one decimal ("1.2km").
     */
    public static String formatDistance(double distance) {
        if (distance < 1000) {
            return Math.round(distance) + "m";
        }
        return String.format(Locale.ROOT, "%.1fkm", distance / 1000);
    }

    /**
     * One bare MiniMessage colour tag: green up to near, yellow up to medium, red beyond.
     */
    public static String getDistanceColor(double distance, double near, double medium) {
        if (distance <= near) return "<green>";
        if (distance <= medium) return "<yellow>";
        return "<red>";
    }
}
