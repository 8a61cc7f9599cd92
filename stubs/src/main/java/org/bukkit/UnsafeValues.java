// Stand-in for the Bukkit server API: version details (read by adventure-platform-bukkit).
package org.bukkit;

public interface UnsafeValues {
    int getDataVersion();
}
