// Stand-in for the Bukkit server API: a node of a configuration tree. Paths are keys joined by '.'.
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

public interface ConfigurationSection {
    /** Keys in file order; with deep, the paths of all nested values too. */
    Set<String> getKeys(boolean deep);
    boolean isSet(String path);
    Object get(String path);
    /** Null removes the value. */
    void set(String path, Object value);
    /** Any value as text (a number too), or null. */
    String getString(String path);
    String getString(String path, String def);
    int getInt(String path);
    int getInt(String path, int def);
    long getLong(String path, long def);
    double getDouble(String path, double def);
    boolean getBoolean(String path, boolean def);
    /** The strings and plain values of a list; empty when there is no list. */
    List<String> getStringList(String path);
    boolean isConfigurationSection(String path);
    ConfigurationSection getConfigurationSection(String path);
}
