/*
 * Holds a player's last death as plain values: world name, coordinates, facing and a timestamp,
 * instead of a live Location. It rebuilds a Location from these on request. The SQL store writes
 * and reads these fields as one row of whereami_deaths per UUID.
 */
package dev.brivitec.whereami.models;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

/**
 * Where a player last died, kept one per player.
 */
public class DeathLocation {
    private final UUID playerUniqueId;
    /**
     * Kept as a name so the record outlives an unloaded world. toLocation looks the name up again
     * each time it is called.
     */
    private final String world;
    private final double x;
    private final double y;
    private final double z;
    private final float yaw;
    private final float pitch;
    private final long timestamp;

    public DeathLocation(UUID playerUniqueId, String world, double x, double y, double z, float yaw, float pitch, long timestamp) {
        this.playerUniqueId = playerUniqueId;
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
        this.timestamp = timestamp;
    }

    public UUID getPlayerUniqueId() { return playerUniqueId; }
    public String getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYaw() { return yaw; }
    public float getPitch() { return pitch; }
    public long getTimestamp() { return timestamp; }

    /**
     * Null when the world of the death is not loaded.
     */
    public Location toLocation() {
        World w = Bukkit.getWorld(world);
        return w == null ? null : new Location(w, x, y, z, yaw, pitch);
    }
}
