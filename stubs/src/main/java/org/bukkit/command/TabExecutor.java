// Stand-in for the Bukkit server API: both executor and completer.
package org.bukkit.command;

public interface TabExecutor extends TabCompleter, CommandExecutor { }
