// Stand-in for the Bukkit server API: the materials the plug-in and its gui.yml name, plus BLUE_ICE and
// NETHERITE_PICKAXE, which adventure-platform-bukkit looks up to tell a modern (1.16+) server.
package org.bukkit;

public enum Material {
    ARROW, BARRIER, BLUE_ICE, COMPARATOR, COMPASS, CYAN_STAINED_GLASS_PANE, GRAY_DYE, GRAY_STAINED_GLASS_PANE,
    LIME_DYE, LIME_WOOL, NETHERITE_PICKAXE, PLAYER_HEAD, RED_BED, RED_WOOL, SKELETON_SKULL, WHITE_BED
}
