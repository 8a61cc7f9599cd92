package dev.brivitec.whereami.config;

import dev.brivitec.whereami.WhereAmIPlugin;

import java.io.File;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Owns config.yml, messages.yml and gui.yml in the data folder. Messages are MiniMessage strings,
 * returned as text so callers can still replace {placeholders} before sending.
 */
public class ConfigManager {

    private final WhereAmIPlugin plugin;
    private FileConfiguration config;
    private FileConfiguration messages;
    private FileConfiguration gui;

    public ConfigManager(WhereAmIPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Copies each file from the jar where the data folder lacks it, then reads all three.
     */
    public void loadConfigs() {
        config = load("config.yml");
        messages = load("messages.yml");
        gui = load("gui.yml");
    }

    private FileConfiguration load(String name) {
        File file = new File(plugin.getDataFolder(), name);
        if (!file.exists()) {
            plugin.saveResource(name, false);
        }
        return YamlConfiguration.loadConfiguration(file);
    }

    /**
     * Reads the three files again and restarts the action-bar timer, so a new interval and new
     * arrows apply.
     */
    public void reloadAll() {
        loadConfigs();
        plugin.startNavigationTask();
    }

    public FileConfiguration getConfig() {
        return config;
    }

    public FileConfiguration getGui() {
        return gui;
    }

    /**
     * A key missing from messages.yml gives the key itself, so the gap shows in game.
     */
    public String getMessage(String key) {
        return messages.getString(key, key);
    }

    public String getMessageWithPrefix(String key) {
        return messages.getString("prefix", "") + getMessage(key);
    }
}
