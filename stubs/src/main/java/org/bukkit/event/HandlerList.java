// Stand-in for the Bukkit server API: the handlers registered for one event type, in calling order
// (by priority, then by registration).
package org.bukkit.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

public class HandlerList {
    private static final List<HandlerList> ALL = new ArrayList<>();
    private final List<RegisteredListener> listeners = new ArrayList<>();
    private volatile RegisteredListener[] baked = new RegisteredListener[0];

    public HandlerList() {
        synchronized (ALL) {
            ALL.add(this);
        }
    }

    public synchronized void register(RegisteredListener listener) {
        // Adding the same RegisteredListener twice keeps both entries in this stub, unlike Bukkit,
        // which throws an IllegalStateException for a listener already registered.
        listeners.add(listener);
        listeners.sort(Comparator.comparing(RegisteredListener::getPriority));
        baked = listeners.toArray(new RegisteredListener[0]);
    }

    private synchronized void remove(Predicate<RegisteredListener> which) {
        listeners.removeIf(which);
        baked = listeners.toArray(new RegisteredListener[0]);
    }

    public void unregister(Listener listener) { remove(r -> r.getListener() == listener); }
    public void unregister(Plugin plugin) { remove(r -> r.getPlugin() == plugin); }

    public static void unregisterAll(Listener listener) {
        synchronized (ALL) {
            ALL.forEach(h -> h.unregister(listener));
        }
    }

    public static void unregisterAll(Plugin plugin) {
        synchronized (ALL) {
            ALL.forEach(h -> h.unregister(plugin));
        }
    }

    public RegisteredListener[] getRegisteredListeners() { return baked; }
}
