// Stand-in for the Bukkit server API: builds the commands that a plugin.yml declares.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.bukkit.plugin.Plugin;

public class PluginCommandYamlParser {
    public static List<Command> parse(Plugin plugin) {
        List<Command> commands = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : plugin.getDescription().getCommands().entrySet()) {
            if (e.getKey().contains(":")) {
                plugin.getLogger().severe("Could not load command " + e.getKey() + ": ':' is not allowed");
                continue;
            }
            PluginCommand command = new PluginCommand(e.getKey(), plugin);
            Map<String, Object> props = e.getValue();
            // Unlike Bukkit, the description and permission-message entries are not read.
            if (props.get("usage") != null) command.setUsage(props.get("usage").toString());
            if (props.get("permission") != null) command.setPermission(props.get("permission").toString());
            List<String> aliases = new ArrayList<>();
            Object declared = props.get("aliases");
            List<?> list = declared instanceof List<?> l ? l : declared == null ? List.of() : List.of(declared);
            for (Object a : list) {
                // Bukkit logs each alias it drops for containing ':'; here it is skipped silently.
                if (!a.toString().contains(":")) aliases.add(a.toString());
            }
            command.setAliases(aliases);
            commands.add(command);
        }
        return commands;
    }
}
