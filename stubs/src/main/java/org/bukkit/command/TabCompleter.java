// Stand-in for the Bukkit server API: completes arguments; null lets the server offer player names.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args);
}
