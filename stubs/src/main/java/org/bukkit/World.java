// Stand-in for the Bukkit server API: a world.
package org.bukkit;

public interface World {
    String getName();
    Location getSpawnLocation();
    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
            double offsetZ, double extra);
}
