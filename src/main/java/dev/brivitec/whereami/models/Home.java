/*
 * A player's home stored as world name, coordinates, facing and a timestamp. Only the name can
 * change after construction. toLocation turns it back into a Bukkit Location while the world is
 * loaded. The SQL store keys each home by owner plus lower-cased name.
 */
package dev.brivitec.whereami.models;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

/**
 * A named home of one player. The name keeps the spelling it was set or renamed with.
 */
public class Home {
    private final UUID owner;
    /**
     * This is the only mutable field. Storage keys rows by the lower-cased name, so a home that is
     * renamed and then saved goes under a new key.
     */
    private String name;
    private final String world;
    private final double x;
    private final double y;
    private final double z;
    private final float yaw;
    private final float pitch;
    private final long timestamp;

    public Home(UUID owner, String name, String world, double x, double y, double z, float yaw, float pitch, long timestamp) {
        this.owner = owner;
        this.name = name;
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
        this.timestamp = timestamp;
    }

    public UUID getOwner() { return owner; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYaw() { return yaw; }
    public float getPitch() { return pitch; }
    public long getTimestamp() { return timestamp; }

    /**
     * Null when the home's world is not loaded.
     */
    public Location toLocation() {
        World w = Bukkit.getWorld(world);
        return w == null ? null : new Location(w, x, y, z, yaw, pitch);
    }
}
