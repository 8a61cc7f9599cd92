// Stand-in for the Bukkit server API: server side, a world that is just a name and a spawn point.
package dev.brivitec.standin;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;

record StandInWorld(String name, double x, double y, double z) implements World {
    @Override public String getName() { return name; }
    @Override public Location getSpawnLocation() { return new Location(this, x, y, z); }
    /** Particles show nothing on the console. */
    @Override public void spawnParticle(Particle p, Location at, int n, double dx, double dy, double dz, double e) { }
}
