/*
 * Describes one navigation destination, either a fixed location or a player tracked by UUID. The
 * constructor used picks which one, and the other field stays null.
 */
package dev.brivitec.whereami.navigation;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public class NavigationTarget {
    private final NavigationType type;
    private final String name;
    private final Location staticLocation;
    private final UUID playerTargetUuid;

    public NavigationTarget(NavigationType type, String name, Location staticLocation) {
        this.type = type;
        this.name = name;
        this.staticLocation = staticLocation;
        this.playerTargetUuid = null;
    }

    public NavigationTarget(NavigationType type, String name, UUID playerTargetUuid) {
        this.type = type;
        this.name = name;
        this.staticLocation = null;
        this.playerTargetUuid = playerTargetUuid;
    }

    public NavigationType getType() { return type; }
    public String getName() { return name; }

    /**
     * Only a PLAYER target with a UUID follows that player live, returning their current location
     * or null when they are not online. Every other case returns the stored location, which is
     * null when the UUID constructor was used.
     */
    public Location getLocation() {
        if (type == NavigationType.PLAYER && playerTargetUuid != null) {
            Player targetPlayer = Bukkit.getPlayer(playerTargetUuid);
            if (targetPlayer != null && targetPlayer.isOnline()) {
                return targetPlayer.getLocation();
            }
            return null; // Offline
        }
        return staticLocation;
    }

    public UUID getPlayerTargetUuid() { return playerTargetUuid; }
}
