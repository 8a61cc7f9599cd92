// Stand-in for the Bukkit server API: loads one plug-in jar (parent first, as servers do) and
// constructs its main class, which takes its description, data folder and server from here.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;

public final class PluginClassLoader extends URLClassLoader {
    private final Server server;
    private final PluginDescriptionFile description;
    private final File dataFolder;
    private final File file;
    private final JavaPlugin plugin;
    private JavaPlugin initialized;

    public PluginClassLoader(ClassLoader parent, PluginDescriptionFile description, File dataFolder, File file,
            Server server) throws IOException, ReflectiveOperationException {
        super(new URL[] {file.toURI().toURL()}, parent);
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.file = file;
        Class<?> main = Class.forName(description.getMain(), true, this);
        this.plugin = (JavaPlugin) main.asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
    }

    synchronized void initialize(JavaPlugin javaPlugin) {
        if (initialized != null) throw new IllegalStateException("Plugin already initialized");
        initialized = javaPlugin;
        javaPlugin.init(server, description, dataFolder, file, this);
    }

    public JavaPlugin getPlugin() { return plugin; }
    /** Enables (onEnable) or disables (onDisable) the plug-in. */
    public void setPluginEnabled(boolean enabled) { plugin.setEnabled(enabled); }
    /** Resources come from the plug-in jar only, never from the server's class path. */
    @Override public URL getResource(String name) { return findResource(name); }
    @Override public Enumeration<URL> getResources(String name) throws IOException { return findResources(name); }
}
