package dev.brivitec.whereami.storage;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Storage in one SQLite file; the driver comes with the server. Each call opens its own
 * connection, and a busy timeout lets the async writers wait for each other's locks.
 */
public class SQLiteStorageProvider extends SqlStorageProvider {

    private final File file;

    public SQLiteStorageProvider(File file) {
        this.file = file;
    }

    @Override
    public void init() throws Exception {
        file.getParentFile().mkdirs();
        super.init();
    }

    @Override
    protected Connection getConnection() throws SQLException {
        Properties props = new Properties();
        props.setProperty("busy_timeout", "5000");
        return DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath(), props);
    }

    @Override
    public void shutdown() {
        // Connections are closed after each call, so nothing stays open.
    }
}
