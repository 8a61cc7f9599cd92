// Stand-in for the Bukkit server API: a player who may or may not be online.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();
    /** Null when the server has never seen this player. */
    String getName();
    boolean isOnline();
}
