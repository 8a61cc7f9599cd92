// Stand-in for the Bukkit server API: the sounds the plug-in and its config.yml name.
package org.bukkit;

public enum Sound {
    BLOCK_CHEST_OPEN, BLOCK_NOTE_BLOCK_PLING, ENTITY_ENDERMAN_TELEPORT, ENTITY_EXPERIENCE_ORB_PICKUP,
    ENTITY_ITEM_BREAK, ENTITY_VILLAGER_NO, UI_BUTTON_CLICK
}
