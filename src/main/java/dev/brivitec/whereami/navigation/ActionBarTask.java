/*
 * Periodic task that gives each online player who has the HUD enabled an action-bar line toward
 * their active navigation target. Arrow symbols are built once in the constructor from defaults
 * that config can override, while the module switch and distance thresholds are reread on every
 * run. For each player it resolves the target's location, then either reports a different world or
 * joins a direction arrow, a formatted distance and a distance colour from LocationUtil.
 */
package dev.brivitec.whereami.navigation;

import dev.brivitec.whereami.WhereAmIPlugin;
import dev.brivitec.whereami.models.PlayerPreferences;
import dev.brivitec.whereami.utils.AdventureUtil;
import dev.brivitec.whereami.utils.LocationUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class ActionBarTask extends BukkitRunnable {
    private final WhereAmIPlugin plugin;
    private final Map<String, String> arrowConfig = new HashMap<>();

    public ActionBarTask(WhereAmIPlugin plugin) {
        this.plugin = plugin;
        loadArrows();
    }

    /**
     * Defaults go in first, so keys under navigation.arrows replace only the directions they name,
     * and any other keys are added alongside them.
     */
    private void loadArrows() {
        arrowConfig.put("up", "⬆");
        arrowConfig.put("up-right", "↗");
        arrowConfig.put("right", "➡");
        arrowConfig.put("down-right", "↘");
        arrowConfig.put("down", "⬇");
        arrowConfig.put("down-left", "↙");
        arrowConfig.put("left", "⬅");
        arrowConfig.put("up-left", "↖");

        ConfigurationSection section = plugin.getConfigManager().getConfig().getConfigurationSection("navigation.arrows");
        if (section != null) {
            for (String key : section.getKeys(false)) {
                arrowConfig.put(key, section.getString(key));
            }
        }
    }

    @Override
    public void run() {
        // Read on every run, so switching the module off in config takes effect on the next tick.
        if (!plugin.getConfigManager().getConfig().getBoolean("modules.actionbar-navigation", true)) {
            return;
        }

        double near = plugin.getConfigManager().getConfig().getDouble("navigation.thresholds.near", 20.0);
        double medium = plugin.getConfigManager().getConfig().getDouble("navigation.thresholds.medium", 100.0);

        for (Player player : Bukkit.getOnlinePlayers()) {
            UUID uuid = player.getUniqueId();
            PlayerPreferences prefs = plugin.getNavigationManager().getPreferences(uuid);

            if (!prefs.isHudEnabled()) continue;

            NavigationTarget target = plugin.getNavigationManager().getActiveTarget(uuid);
            if (target == null || target.getType() == NavigationType.NONE) continue;

            Location targetLoc = target.getLocation();
            // A player target who is offline resolves to null, so the bar is skipped this tick.
            if (targetLoc == null) continue;

            Location playerLoc = player.getLocation();
            // Location.distance rejects locations in different worlds, so this case is handled
            // first with the fixed up arrow and the target world's name.
            if (!playerLoc.getWorld().equals(targetLoc.getWorld())) {
                // Different world
                String barText = "<red>" + arrowConfig.get("up") + " " + target.getName() + " (Dimensi Lain: " + targetLoc.getWorld().getName() + ")</red>";
                AdventureUtil.sendActionBar(player, AdventureUtil.parse(barText));
                continue;
            }

            double distance = playerLoc.distance(targetLoc);
            String arrow = LocationUtil.getDirectionArrow(player, targetLoc, arrowConfig);
            String distStr = LocationUtil.formatDistance(distance);
            String color = LocationUtil.getDistanceColor(distance, near, medium);

            // The closing tag strips the angle brackets from the colour, so a colour of "<green>"
            // closes with "</green>".
            String barText = color + arrow + " " + target.getName() + " (" + distStr + ")</" + color.replace("<", "").replace(">", "") + ">";
            AdventureUtil.sendActionBar(player, AdventureUtil.parse(barText));
        }
    }
}
