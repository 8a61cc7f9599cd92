/*
 * Implements every StorageProvider operation on the one abstract getConnection that subclasses
 * supply. Each method opens a connection, runs one prepared statement and closes both through
 * try-with-resources. init must run first to create the three tables. Writes use REPLACE INTO on
 * each table's primary key, so saving again overwrites rather than duplicates: one death row and
 * one preferences row per UUID, and one home per UUID and lower-cased name.
 */
package dev.brivitec.whereami.storage;

import dev.brivitec.whereami.models.DeathLocation;
import dev.brivitec.whereami.models.Home;
import dev.brivitec.whereami.models.PlayerPreferences;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The SQL both providers share; it keeps to what SQLite and MySQL/MariaDB both accept. Homes are
 * keyed by owner and lowercased name, so names match ignoring case.
 */
public abstract class SqlStorageProvider implements StorageProvider {

    /**
     * Each call must hand out a connection the caller may close, since every method here closes it
     * when done.
     */
    protected abstract Connection getConnection() throws SQLException;

    @Override
    public void init() throws Exception {
        // IF NOT EXISTS lets init run on every start without touching tables or rows that are
        // already there.
        try (Connection c = getConnection(); Statement st = c.createStatement()) {
            // name_key holds the lower-cased name used for the key, lookups and deletion, while
            // name holds the spelling shown to players. Both are limited to 64 characters by the
            // column type.
            st.executeUpdate("CREATE TABLE IF NOT EXISTS whereami_homes (uuid VARCHAR(36) NOT NULL, name_key VARCHAR(64) NOT NULL, "
                    + "name VARCHAR(64) NOT NULL, world VARCHAR(64) NOT NULL, x DOUBLE NOT NULL, y DOUBLE NOT NULL, z DOUBLE NOT NULL, "
                    + "yaw FLOAT NOT NULL, pitch FLOAT NOT NULL, created BIGINT NOT NULL, PRIMARY KEY (uuid, name_key))");
            // The primary key is the UUID alone, so each save of a death replaces the player's
            // previous one.
            st.executeUpdate("CREATE TABLE IF NOT EXISTS whereami_deaths (uuid VARCHAR(36) NOT NULL PRIMARY KEY, world VARCHAR(64) NOT NULL, "
                    + "x DOUBLE NOT NULL, y DOUBLE NOT NULL, z DOUBLE NOT NULL, yaw FLOAT NOT NULL, pitch FLOAT NOT NULL, died BIGINT NOT NULL)");
            st.executeUpdate("CREATE TABLE IF NOT EXISTS whereami_preferences (uuid VARCHAR(36) NOT NULL PRIMARY KEY, "
                    + "tracking_type VARCHAR(16) NOT NULL, tracking_target VARCHAR(255) NOT NULL, hud_enabled BOOLEAN NOT NULL)");
        }
    }

    @Override
    public List<Home> getHomes(UUID uuid) throws Exception {
        // A player with no homes gets an empty list, never null.
        List<Home> homes = new ArrayList<>();
        try (Connection c = getConnection();
             PreparedStatement ps = c.prepareStatement("SELECT name, world, x, y, z, yaw, pitch, created FROM whereami_homes WHERE uuid = ?")) {
            ps.setString(1, uuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // Columns are read by position, in SELECT order. The owner comes from the
                    // argument, not from the row.
                    homes.add(new Home(uuid, rs.getString(1), rs.getString(2), rs.getDouble(3), rs.getDouble(4), rs.getDouble(5),
                            rs.getFloat(6), rs.getFloat(7), rs.getLong(8)));
                }
            }
        }
        return homes;
    }

    @Override
    public void saveHome(Home home) throws Exception {
        try (Connection c = getConnection();
             PreparedStatement ps = c.prepareStatement("REPLACE INTO whereami_homes (uuid, name_key, name, world, x, y, z, yaw, pitch, created) "
                     + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
            ps.setString(1, home.getOwner().toString());
            // The key is the lower-cased name. Saving "Base" after "base" therefore replaces that
            // row, and the name column then holds "Base".
            ps.setString(2, home.getName().toLowerCase());
            ps.setString(3, home.getName());
            ps.setString(4, home.getWorld());
            ps.setDouble(5, home.getX());
            ps.setDouble(6, home.getY());
            ps.setDouble(7, home.getZ());
            ps.setFloat(8, home.getYaw());
            ps.setFloat(9, home.getPitch());
            ps.setLong(10, home.getTimestamp());
            // REPLACE removes the conflicting row and inserts the new one, so every column,
            // created included, takes the new values.
            ps.executeUpdate();
        }
    }

    @Override
    public void deleteHome(UUID uuid, String name) throws Exception {
        try (Connection c = getConnection();
             PreparedStatement ps = c.prepareStatement("DELETE FROM whereami_homes WHERE uuid = ? AND name_key = ?")) {
            ps.setString(1, uuid.toString());
            // Matching on the lower-cased key makes deletion ignore case. A name with no row
            // deletes nothing and raises no error.
            ps.setString(2, name.toLowerCase());
            ps.executeUpdate();
        }
    }

    @Override
    public DeathLocation getDeathLocation(UUID uuid) throws Exception {
        try (Connection c = getConnection();
             PreparedStatement ps = c.prepareStatement("SELECT world, x, y, z, yaw, pitch, died FROM whereami_deaths WHERE uuid = ?")) {
            ps.setString(1, uuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                // No stored death gives null, whereas getPreferences builds defaults instead.
                if (!rs.next()) return null;
                return new DeathLocation(uuid, rs.getString(1), rs.getDouble(2), rs.getDouble(3), rs.getDouble(4),
                        rs.getFloat(5), rs.getFloat(6), rs.getLong(7));
            }
        }
    }

    @Override
    public void saveDeathLocation(DeathLocation death) throws Exception {
        try (Connection c = getConnection();
             PreparedStatement ps = c.prepareStatement("REPLACE INTO whereami_deaths (uuid, world, x, y, z, yaw, pitch, died) "
                     + "VALUES (?, ?, ?, ?, ?, ?, ?, ?)")) {
            ps.setString(1, death.getPlayerUniqueId().toString());
            ps.setString(2, death.getWorld());
            ps.setDouble(3, death.getX());
            ps.setDouble(4, death.getY());
            ps.setDouble(5, death.getZ());
            ps.setFloat(6, death.getYaw());
            ps.setFloat(7, death.getPitch());
            ps.setLong(8, death.getTimestamp());
            ps.executeUpdate();
        }
    }

    @Override
    public PlayerPreferences getPreferences(UUID uuid) throws Exception {
        try (Connection c = getConnection();
             PreparedStatement ps = c.prepareStatement("SELECT tracking_type, tracking_target, hud_enabled FROM whereami_preferences WHERE uuid = ?")) {
            ps.setString(1, uuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                // The defaults are built in memory only. A row exists only once savePreferences
                // has been called.
                if (!rs.next()) return new PlayerPreferences(uuid, "NONE", "", true);
                return new PlayerPreferences(uuid, rs.getString(1), rs.getString(2), rs.getBoolean(3));
            }
        }
    }

    @Override
    public void savePreferences(PlayerPreferences prefs) throws Exception {
        try (Connection c = getConnection();
             PreparedStatement ps = c.prepareStatement("REPLACE INTO whereami_preferences (uuid, tracking_type, tracking_target, hud_enabled) "
                     + "VALUES (?, ?, ?, ?)")) {
            ps.setString(1, prefs.getPlayerUniqueId().toString());
            ps.setString(2, prefs.getTrackingType());
            ps.setString(3, prefs.getTrackingTarget());
            ps.setBoolean(4, prefs.isHudEnabled());
            ps.executeUpdate();
        }
    }
}
