// Stand-in for the Bukkit server API: static access to the one running Server.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;
import java.util.logging.Logger;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static Server server;

    private Bukkit() { }

    public static Server getServer() { return server; }

    /** Set once, by the server at start-up. */
    public static void setServer(Server server) {
        if (Bukkit.server != null) throw new UnsupportedOperationException("The server is already set");
        Bukkit.server = server;
    }

    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static Player getPlayer(String name) { return server.getPlayer(name); }
    public static Player getPlayer(UUID id) { return server.getPlayer(id); }
    public static OfflinePlayer getOfflinePlayer(UUID id) { return server.getOfflinePlayer(id); }
    public static World getWorld(String name) { return server.getWorld(name); }
    public static PluginManager getPluginManager() { return server.getPluginManager(); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static Logger getLogger() { return server.getLogger(); }
    public static UnsafeValues getUnsafe() { return server.getUnsafe(); }

    public static Inventory createInventory(InventoryHolder owner, int size, String title) {
        return server.createInventory(owner, size, title);
    }

    /** Paper's overload: the title is shown as its legacy section-sign text. */
    public static Inventory createInventory(InventoryHolder owner, int size, Component title) {
        // Paper keeps the component as the inventory title; this stub flattens it to legacy text,
        // so anything legacy text cannot hold is lost.
        return server.createInventory(owner, size, LegacyComponentSerializer.legacySection().serialize(title));
    }
}
