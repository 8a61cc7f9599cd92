// Stand-in for the Bukkit server API: the particles the plug-in names.
package org.bukkit;

public enum Particle {
    PORTAL
}
