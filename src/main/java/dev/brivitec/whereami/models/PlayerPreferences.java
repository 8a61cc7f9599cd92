/*
 * Mutable holder of one player's tracking choice and HUD flag. Storage creates it either from a
 * row or from defaults, and savePreferences writes all four fields back at once.
 */
package dev.brivitec.whereami.models;

import java.util.UUID;

/**
 * Per-player settings: what is being tracked (a NavigationType name, "NONE" for nothing) and
 * whether the action-bar HUD is shown.
 */
public class PlayerPreferences {
    private final UUID playerUniqueId;
    private String trackingType;
    /**
     * Its meaning depends on trackingType. The defaults set it to an empty string, and its
     * database column is NOT NULL.
     */
    private String trackingTarget;
    private boolean hudEnabled;

    public PlayerPreferences(UUID playerUniqueId, String trackingType, String trackingTarget, boolean hudEnabled) {
        this.playerUniqueId = playerUniqueId;
        this.trackingType = trackingType;
        this.trackingTarget = trackingTarget;
        this.hudEnabled = hudEnabled;
    }

    public UUID getPlayerUniqueId() { return playerUniqueId; }
    public String getTrackingType() { return trackingType; }
    public void setTrackingType(String trackingType) { this.trackingType = trackingType; }
    public String getTrackingTarget() { return trackingTarget; }
    public void setTrackingTarget(String trackingTarget) { this.trackingTarget = trackingTarget; }
    public boolean isHudEnabled() { return hudEnabled; }
    public void setHudEnabled(boolean hudEnabled) { this.hudEnabled = hudEnabled; }
}
