/*
 * Bootstraps the plugin and serves as the hub that managers and commands reach through the getters
 * below. onEnable runs in a fixed order: store the static instance, start the Adventure helper,
 * load configs, open storage (MySQL when configured, SQLite otherwise or as fallback), build the
 * managers, load data for players already online, then register listeners and commands and start
 * the repeating action-bar task. If no storage can be opened the plugin disables itself and the
 * managers are never created, so their getters stay null. onDisable cancels the task, shuts
 * storage down and then the Adventure helper.
 */
package dev.brivitec.whereami;

import dev.brivitec.whereami.commands.BackCommand;
import dev.brivitec.whereami.commands.DeathCommand;
import dev.brivitec.whereami.commands.DelHomeCommand;
import dev.brivitec.whereami.commands.HomeCommand;
import dev.brivitec.whereami.commands.HomesCommand;
import dev.brivitec.whereami.commands.SetHomeCommand;
import dev.brivitec.whereami.commands.TpAcceptCommand;
import dev.brivitec.whereami.commands.TpDenyCommand;
import dev.brivitec.whereami.commands.TpaCommand;
import dev.brivitec.whereami.commands.WhereAmICommand;
import dev.brivitec.whereami.config.ConfigManager;
import dev.brivitec.whereami.gui.GuiManager;
import dev.brivitec.whereami.listeners.PluginListener;
import dev.brivitec.whereami.managers.DeathManager;
import dev.brivitec.whereami.managers.HomeManager;
import dev.brivitec.whereami.managers.NavigationManager;
import dev.brivitec.whereami.managers.PromptManager;
import dev.brivitec.whereami.managers.TeleportManager;
import dev.brivitec.whereami.managers.TpaManager;
import dev.brivitec.whereami.navigation.ActionBarTask;
import dev.brivitec.whereami.storage.MySQLStorageProvider;
import dev.brivitec.whereami.storage.SQLiteStorageProvider;
import dev.brivitec.whereami.storage.StorageProvider;
import dev.brivitec.whereami.utils.AdventureUtil;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public class WhereAmIPlugin extends JavaPlugin {

    /**
     * Assigned at the start of onEnable; getInstance returns null before that.
     */
    private static WhereAmIPlugin instance;
    private ConfigManager configManager;
    private StorageProvider storage;
    private HomeManager homeManager;
    private DeathManager deathManager;
    private TeleportManager teleportManager;
    private TpaManager tpaManager;
    private NavigationManager navigationManager;
    private PromptManager promptManager;

    /**
     * Handle to the repeating ActionBarTask, kept so startNavigationTask can replace it and
     * onDisable can cancel it.
     */
    private BukkitTask actionBarTask;

    public static WhereAmIPlugin getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        // Set first so any getInstance call made during the rest of setup returns this plugin.
        instance = this;

        AdventureUtil.init(this);
        this.configManager = new ConfigManager(this);
        // Configs must be loaded before initDatabase, which reads the storage settings from them.
        this.configManager.loadConfigs();

        initDatabase();
        // initDatabase disables the plugin when no storage opens; then nothing else is started.
        if (!isEnabled()) return;

        this.homeManager = new HomeManager(this);
        this.deathManager = new DeathManager(this);
        this.teleportManager = new TeleportManager(this);
        this.tpaManager = new TpaManager(this);
        this.navigationManager = new NavigationManager(this);
        this.promptManager = new PromptManager(this);

        // Covers players already connected when the plugin enables; this loop does not run for
        // players who join later.
        for (Player p : Bukkit.getOnlinePlayers()) {
            homeManager.loadPlayerHomes(p.getUniqueId());
            deathManager.loadPlayerDeath(p.getUniqueId());
            navigationManager.loadPlayer(p.getUniqueId());
        }

        // Runs after the managers are built because promptManager is itself registered as a
        // listener and would still be null earlier.
        registerListeners();
        registerCommands();
        startNavigationTask();

        getLogger().info("WhereAmI Plugin successfully enabled! Branding active: /whereami");
    }

    @Override
    public void onDisable() {
        // Null when onEnable returned before startNavigationTask, for example after a storage
        // failure.
        if (actionBarTask != null) {
            actionBarTask.cancel();
        }

        if (storage != null) {
            // Shutdown errors are logged and swallowed so AdventureUtil.shutdown and the final log
            // line still run.
            try {
                storage.shutdown();
            } catch (Exception e) {
                getLogger().severe("Failed to shutdown database cleanly:");
                e.printStackTrace();
            }
        }

        AdventureUtil.shutdown();
        getLogger().info("WhereAmI Plugin successfully disabled.");
    }

    /**
     * Picks the provider from storage.type (default "sqlite"); only a case-insensitive "mysql"
     * selects MySQL. Any exception inside the try, including one from the first setupSqlite call,
     * leads to one more setupSqlite attempt, and only a failure there disables the plugin.
     */
    private void initDatabase() {
        FileConfiguration config = configManager.getConfig();
        String dbType = config.getString("storage.type", "sqlite");

        try {
            if (dbType.equalsIgnoreCase("mysql")) {
                getLogger().info("Connecting to MySQL Database...");
                // Each setting falls back to the default shown when its key is missing from the
                // config.
                storage = new MySQLStorageProvider(
                        config.getString("storage.mysql.host", "localhost"),
                        config.getInt("storage.mysql.port", 3306),
                        config.getString("storage.mysql.database", "minecraft"),
                        config.getString("storage.mysql.username", "root"),
                        config.getString("storage.mysql.password", ""),
                        config.getBoolean("storage.mysql.use-ssl", false),
                        config.getInt("storage.mysql.pool-settings.maximum-pool-size", 10),
                        config.getInt("storage.mysql.pool-settings.minimum-idle", 2),
                        config.getLong("storage.mysql.pool-settings.max-lifetime", 1800000L),
                        config.getLong("storage.mysql.pool-settings.connection-timeout", 30000L)
                );
                storage.init();
                getLogger().info("MySQL connection established successfully.");
            } else {
                setupSqlite();
            }
        } catch (Exception e) {
            getLogger().severe("Failed to connect to MySQL database! Falling back to local SQLite...");
            e.printStackTrace();
            try {
                setupSqlite();
            } catch (Exception ex) {
                getLogger().severe("Failed to load local SQLite storage! Disabling plugin...");
                ex.printStackTrace();
                // Disabling here makes isEnabled() false, which is what makes onEnable stop before
                // creating managers.
                Bukkit.getPluginManager().disablePlugin(this);
            }
        }
    }

    private void setupSqlite() throws Exception {
        getLogger().info("Setting up local SQLite database...");
        // The database file lives in the plugin data folder under storage.sqlite.file-name,
        // default data.db.
        File dbFile = new File(getDataFolder(), configManager.getConfig().getString("storage.sqlite.file-name", "data.db"));
        storage = new SQLiteStorageProvider(dbFile);
        storage.init();
        getLogger().info("Local SQLite database loaded successfully.");
    }

    private void registerListeners() {
        // The GuiManager instance is not stored; the event registration is its only reference from
        // here.
        getServer().getPluginManager().registerEvents(new GuiManager(this), this);
        getServer().getPluginManager().registerEvents(new PluginListener(this), this);
        getServer().getPluginManager().registerEvents(promptManager, this);
    }

    private void registerCommands() {
        registerCommand("whereami", new WhereAmICommand(this));
        registerCommand("home", new HomeCommand(this));
        registerCommand("sethome", new SetHomeCommand(this));
        registerCommand("delhome", new DelHomeCommand(this));
        registerCommand("homes", new HomesCommand(this));
        registerCommand("death", new DeathCommand(this));
        registerCommand("back", new BackCommand(this));

        registerCommand("tpa", new TpaCommand(this));
        registerCommand("tpaccept", new TpAcceptCommand(this));
        registerCommand("tpdeny", new TpDenyCommand(this));
    }

    /**
     * The intersection bound requires one object to be both executor and tab completer. A name
     * that getCommand cannot find returns null and is skipped without any message.
     */
    private <T extends CommandExecutor & TabCompleter> void registerCommand(String name, T handler) {
        PluginCommand cmd = getCommand(name);
        if (cmd != null) {
            cmd.setExecutor(handler);
            cmd.setTabCompleter(handler);
        }
    }

    /**
     * Cancelling any existing task first means a repeat call replaces the timer instead of running
     * two. The first run comes after 20 ticks, then every navigation.update-interval ticks; the
     * default 5 gives four updates per second at 20 ticks per second.
     */
    public void startNavigationTask() {
        if (actionBarTask != null) {
            actionBarTask.cancel();
        }
        long interval = configManager.getConfig().getLong("navigation.update-interval", 5L);
        actionBarTask = new ActionBarTask(this).runTaskTimer(this, 20L, interval);
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public StorageProvider getStorage() {
        return storage;
    }

    public HomeManager getHomeManager() {
        return homeManager;
    }

    public DeathManager getDeathManager() {
        return deathManager;
    }

    public TeleportManager getTeleportManager() {
        return teleportManager;
    }

    public TpaManager getTpaManager() {
        return tpaManager;
    }

    public NavigationManager getNavigationManager() {
        return navigationManager;
    }

    public PromptManager getPromptManager() {
        return promptManager;
    }
}
