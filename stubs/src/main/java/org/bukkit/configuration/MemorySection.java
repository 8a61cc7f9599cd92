// Stand-in for the Bukkit server API: a configuration section kept in memory.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();

    protected MemorySection() { }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        map.forEach((key, value) -> {
            keys.add(key);
            if (deep && value instanceof ConfigurationSection s) s.getKeys(true).forEach(k -> keys.add(key + "." + k));
        });
        return keys;
    }

    /** The section holding the last key of the path (created on the way when create is true), or null. */
    private MemorySection parentOf(String[] keys, boolean create) {
        MemorySection section = this;
        for (int i = 0; i < keys.length - 1; i++) {
            Object next = section.map.get(keys[i]);
            if (!(next instanceof MemorySection)) {
                if (!create) return null;
                section.map.put(keys[i], next = new MemorySection());
            }
            section = (MemorySection) next;
        }
        return section;
    }

    public Object get(String path, Object def) {
        if (path.isEmpty()) return this;
        String[] keys = path.split("\\.", -1);
        MemorySection parent = parentOf(keys, false);
        Object value = parent == null ? null : parent.map.get(keys[keys.length - 1]);
        return value == null ? def : value;
    }

    @Override
    public void set(String path, Object value) {
        String[] keys = path.split("\\.", -1);
        MemorySection parent = parentOf(keys, value != null);
        if (value != null) {
            parent.map.put(keys[keys.length - 1], value);
        } else if (parent != null) {
            parent.map.remove(keys[keys.length - 1]);
        }
    }

    @Override public Object get(String path) { return get(path, null); }
    @Override public boolean isSet(String path) { return get(path) != null; }
    @Override public String getString(String path) { return getString(path, null); }

    @Override
    public String getString(String path, String def) {
        Object value = get(path, def);
        return value != null ? value.toString() : def;
    }

    @Override public int getInt(String path) { return getInt(path, 0); }
    @Override public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
    @Override public long getLong(String path, long def) { return get(path) instanceof Number n ? n.longValue() : def; }

    @Override
    public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }

    @Override public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }
    @Override public boolean isConfigurationSection(String path) { return get(path) instanceof ConfigurationSection; }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    @Override
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object o : list) {
                if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) {
                    result.add(String.valueOf(o));
                }
            }
        }
        return result;
    }

    /** The tree as plain nested maps, for writing out. */
    protected Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        map.forEach((k, v) -> out.put(k, v instanceof MemorySection s ? s.toMap() : v));
        return out;
    }

    /** Replaces the content with that of nested maps, which become sections. */
    protected void fromMap(Map<?, ?> input) {
        map.clear();
        input.forEach((k, v) -> {
            MemorySection section = new MemorySection();
            if (v instanceof Map<?, ?> sub) section.fromMap(sub);
            // Keys are stored as given, so a loaded key holding '.' stays one key that a dotted
            // get cannot reach, and a null value stays as an entry; Bukkit puts each through set,
            // which splits on the separator and drops nulls.
            map.put(String.valueOf(k), v instanceof Map ? section : v);
        });
    }

    /**
     * Prints the content, where Bukkit's MemorySection prints only its class, path and root.
     */
    @Override public String toString() { return getClass().getSimpleName() + toMap(); }
}
