package dev.brivitec.whereami.storage;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Storage on a MySQL or MariaDB server through a HikariCP pool; the driver comes with the server.
 */
public class MySQLStorageProvider extends SqlStorageProvider {

    private final HikariConfig hikariConfig = new HikariConfig();
    private HikariDataSource dataSource;

    public MySQLStorageProvider(String host, int port, String database, String username, String password, boolean useSsl,
                                int maximumPoolSize, int minimumIdle, long maxLifetime, long connectionTimeout) {
        hikariConfig.setPoolName("WhereAmI-MySQL");
        hikariConfig.setJdbcUrl("jdbc:mysql://" + host + ":" + port + "/" + database + "?useSSL=" + useSsl);
        hikariConfig.setUsername(username);
        hikariConfig.setPassword(password);
        hikariConfig.setMaximumPoolSize(maximumPoolSize);
        hikariConfig.setMinimumIdle(minimumIdle);
        hikariConfig.setMaxLifetime(maxLifetime);
        hikariConfig.setConnectionTimeout(connectionTimeout);
    }

    /**
     * Opening the pool throws when the server cannot be reached, which makes the plugin fall back
     * to SQLite.
     */
    @Override
    public void init() throws Exception {
        dataSource = new HikariDataSource(hikariConfig);
        super.init();
    }

    @Override
    protected Connection getConnection() throws SQLException {
        return dataSource.getConnection();
    }

    @Override
    public void shutdown() {
        if (dataSource != null) {
            dataSource.close();
        }
    }
}
