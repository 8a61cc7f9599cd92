// Stand-in for the Bukkit server API: a loaded plug-in.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.command.TabExecutor;

public interface Plugin extends TabExecutor {
    /** plugins/<name>/ under the server's working directory. */
    File getDataFolder();
    PluginDescriptionFile getDescription();
    /** A file packed in the plug-in jar, or null. */
    InputStream getResource(String filename);
    /** Copies a packed file into the data folder; an existing copy stays unless replace is true. */
    void saveResource(String resourcePath, boolean replace);
    Server getServer();
    boolean isEnabled();
    void onDisable();
    void onEnable();
    Logger getLogger();
    String getName();
}
