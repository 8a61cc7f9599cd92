package dev.brivitec.whereami.storage;

import dev.brivitec.whereami.models.DeathLocation;
import dev.brivitec.whereami.models.Home;
import dev.brivitec.whereami.models.PlayerPreferences;

import java.util.List;
import java.util.UUID;

/**
 * Persistent store for homes, last deaths and preferences. Callers run these off the main thread
 * and catch whatever they throw.
 */
public interface StorageProvider {

    void init() throws Exception;

    void shutdown() throws Exception;

    List<Home> getHomes(UUID uuid) throws Exception;

    /**
     * Replaces a home of the same owner whose name matches ignoring case.
     */
    void saveHome(Home home) throws Exception;

    void deleteHome(UUID uuid, String name) throws Exception;

    DeathLocation getDeathLocation(UUID uuid) throws Exception;

    void saveDeathLocation(DeathLocation death) throws Exception;

    /**
     * Never null: without a stored row this gives the defaults NONE, "" and HUD on.
     */
    PlayerPreferences getPreferences(UUID uuid) throws Exception;

    void savePreferences(PlayerPreferences prefs) throws Exception;
}
