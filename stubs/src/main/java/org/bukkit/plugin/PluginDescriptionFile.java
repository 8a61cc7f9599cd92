// Stand-in for the Bukkit server API: what a plug-in's plugin.yml says.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public final class PluginDescriptionFile {
    private final String name, version, main;
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();

    public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
        Object yml;
        try {
            yml = new Yaml(new SafeConstructor(new LoaderOptions())).load(stream);
        } catch (RuntimeException e) {
            throw new InvalidDescriptionException(e, "plugin.yml is not valid YAML");
        }
        if (!(yml instanceof Map<?, ?> map)) throw new InvalidDescriptionException("plugin.yml is not a map");
        name = required(map, "name");
        version = required(map, "version");
        // Unlike Bukkit, this stub does not refuse a main class in the org.bukkit package.
        main = required(map, "main");
        // A name with spaces is kept as is here, while Bukkit replaces them with underscores in
        // getName.
        if (!name.matches("[A-Za-z0-9 _.-]+")) throw new InvalidDescriptionException("Invalid name '" + name + "'");
        if (map.get("commands") instanceof Map<?, ?> declared) {
            declared.forEach((command, props) -> {
                Map<String, Object> p = new LinkedHashMap<>();
                if (props instanceof Map<?, ?> m) m.forEach((k, v) -> p.put(k.toString(), v));
                commands.put(command.toString(), p);
            });
        }
    }

    private static String required(Map<?, ?> map, String key) throws InvalidDescriptionException {
        if (map.get(key) == null) throw new InvalidDescriptionException(key + " is not defined");
        return map.get(key).toString();
    }

    public String getName() { return name; }
    public String getVersion() { return version; }
    public String getMain() { return main; }
    /** "name vversion". */
    public String getFullName() { return name + " v" + version; }
    /** Command name to its properties (usage, aliases, permission, ...). */
    public Map<String, Map<String, Object>> getCommands() { return commands; }
}
