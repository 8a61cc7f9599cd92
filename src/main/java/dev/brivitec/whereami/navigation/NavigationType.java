/*
 * Kinds of navigation target; NONE means nothing to show.
 */
package dev.brivitec.whereami.navigation;

public enum NavigationType {
    HOME,
    DEATH,
    SPAWN,
    PLAYER,
    WAYPOINT,
    NONE
}
