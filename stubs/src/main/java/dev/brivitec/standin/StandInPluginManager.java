// Stand-in for the Bukkit server API: server side, loads plug-in jars and runs the event bus.
package dev.brivitec.standin;

import java.io.*;
import java.lang.reflect.*;
import java.util.*;
import java.util.jar.*;
import java.util.logging.*;
import java.util.zip.*;
import org.bukkit.command.*;
import org.bukkit.event.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.*;

final class StandInPluginManager implements PluginManager {
    private final StandInServer server;
    final List<JavaPlugin> plugins = new ArrayList<>();

    StandInPluginManager(StandInServer server) { this.server = server; }

    /** Reads plugin.yml, then constructs the main class; the data folder is plugins/<name>/. */
    void load(File jar) throws Exception {
        byte[] yml;
        try (JarFile jf = new JarFile(jar)) {
            ZipEntry entry = jf.getEntry("plugin.yml");
            if (entry == null) throw new InvalidDescriptionException("Jar does not contain plugin.yml");
            yml = jf.getInputStream(entry).readAllBytes();
        }
        PluginDescriptionFile description = new PluginDescriptionFile(new ByteArrayInputStream(yml));
        server.declarePermissions(yml);
        JavaPlugin plugin = new PluginClassLoader(getClass().getClassLoader(), description,
                new File("plugins", description.getName()), jar, server).getPlugin();
        plugin.getLogger().info("Loading " + description.getFullName());
        // Plug-ins stay in the order their jars are named and are enabled in that order. The
        // depend and softdepend lists, by which Bukkit orders loading, are not read.
        plugins.add(plugin);
    }

    /** Registers the plugin.yml commands, then calls onEnable; a plug-in that fails there is disabled. */
    void enable(JavaPlugin plugin) {
        PluginCommandYamlParser.parse(plugin).forEach(command -> server.registerCommand(plugin, command));
        // No PluginEnableEvent follows onEnable, nor PluginDisableEvent in disablePlugin, though
        // Bukkit calls both.
        plugin.getLogger().info("Enabling " + plugin);
        try {
            ((PluginClassLoader) plugin.getClass().getClassLoader()).setPluginEnabled(true);
        } catch (Throwable e) {
            server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin, e);
            disablePlugin(plugin);
        }
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (!(plugin instanceof JavaPlugin) || !plugin.isEnabled()) return;
        plugin.getLogger().info("Disabling " + plugin);
        try {
            ((PluginClassLoader) plugin.getClass().getClassLoader()).setPluginEnabled(false);
        } catch (Throwable e) {
            server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin, e);
        }
        server.getScheduler().cancelTasks(plugin);
        HandlerList.unregisterAll(plugin);
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        Set<Method> methods = new LinkedHashSet<>(List.of(listener.getClass().getMethods()));
        methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.isBridge() || method.isSynthetic()) continue;
            if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                plugin.getLogger().severe("Invalid EventHandler method signature: " + method);
                continue;
            }
            Class<? extends Event> type = method.getParameterTypes()[0].asSubclass(Event.class);
            method.setAccessible(true);
            EventExecutor executor = (l, event) -> {
                try {
                    if (type.isInstance(event)) method.invoke(l, event);
                } catch (InvocationTargetException e) {
                    throw new EventException(e.getCause());
                } catch (ReflectiveOperationException e) {
                    throw new EventException(e);
                }
            };
            registerEvent(type, listener, handler.priority(), executor, plugin, handler.ignoreCancelled());
        }
    }

    @Override
    public void registerEvent(Class<? extends Event> type, Listener listener, EventPriority priority,
            EventExecutor executor, Plugin plugin, boolean ignoreCancelled) {
        // Bukkit throws IllegalPluginAccessException in this case rather than
        // IllegalStateException.
        if (!plugin.isEnabled()) throw new IllegalStateException(plugin.getName() + " is disabled: no listeners");
        handlers(type).register(new RegisteredListener(listener, executor, priority, plugin, ignoreCancelled));
    }

    /** The HandlerList of the nearest class (the event's own or a superclass) with getHandlerList(). */
    private static HandlerList handlers(Class<?> type) {
        for (Class<?> c = type; c != null && c != Event.class; c = c.getSuperclass()) {
            try {
                Method getter = c.getDeclaredMethod("getHandlerList");
                if (Modifier.isStatic(getter.getModifiers())) return (HandlerList) getter.invoke(null);
            } catch (NoSuchMethodException e) {
                // look further up
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No static getHandlerList() in " + type.getName() + " or above");
    }

    @Override
    public void callEvent(Event event) {
        // The calling thread is not checked: Bukkit throws IllegalStateException when a
        // synchronous event is called off the main thread.
        for (RegisteredListener registration : event.getHandlers().getRegisteredListeners()) {
            if (!registration.getPlugin().isEnabled()) continue;
            try {
                registration.callEvent(event);
            } catch (Throwable e) {
                Throwable cause = e instanceof EventException && e.getCause() != null ? e.getCause() : e;
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + registration.getPlugin(), cause);
            }
        }
    }
}
