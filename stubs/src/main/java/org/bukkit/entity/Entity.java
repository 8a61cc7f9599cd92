// Stand-in for the Bukkit server API: something in a world.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public interface Entity extends CommandSender {
    /** A new Location each call. */
    Location getLocation();
    World getWorld();
    boolean teleport(Location location);
    UUID getUniqueId();
}
