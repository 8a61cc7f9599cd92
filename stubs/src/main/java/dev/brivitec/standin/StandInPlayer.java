// Stand-in for the Bukkit server API: server side, a player driven from the console. What the player
// would see is printed on standard output.
package dev.brivitec.standin;

import java.util.*;
import net.md_5.bungee.api.*;
import net.md_5.bungee.api.chat.*;
import org.bukkit.*;
import org.bukkit.entity.*;
import org.bukkit.event.inventory.*;
import org.bukkit.inventory.*;
import org.bukkit.permissions.*;

final class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID uuid;
    private final PlayerInventory inventory = new StandInInventory.PlayerInv(this);
    private final Player.Spigot spigot = new Player.Spigot() {
        @Override public void sendMessage(BaseComponent... c) { sendMessage(ChatMessageType.SYSTEM, c); }

        @Override
        public void sendMessage(ChatMessageType position, BaseComponent... c) {
            say((position == ChatMessageType.ACTION_BAR ? "(action bar) " : "") + StandInServer.plain(c));
        }
    };
    private volatile Location location;
    private volatile int level;
    private volatile boolean online = true;
    private volatile StandInInventory.View view;

    StandInPlayer(StandInServer server, String name, Location location) {
        this.server = server;
        this.name = name;
        this.uuid = StandInServer.offlineUuid(name);
        this.location = location;
    }

    void say(String text) {
        if (online) server.say(name, text);
    }

    void goOffline() {
        view = null;
        online = false;
    }

    StandInInventory.View getView() { return view; }
    /** Puts the player somewhere without a teleport line (move, respawn). */
    void place(Location where) { location = where.clone(); }

    @Override public void sendMessage(String message) { say(message); }
    @Override public String getName() { return name; }
    @Override public String getDisplayName() { return name; }
    @Override public UUID getUniqueId() { return uuid; }
    @Override public boolean isOnline() { return online; }
    @Override public Player.Spigot spigot() { return spigot; }
    @Override public Location getLocation() { return location.clone(); }
    @Override public World getWorld() { return location.getWorld(); }
    @Override public int getLevel() { return level; }
    @Override public void setLevel(int level) { this.level = level; }
    /**
     * Sounds are dropped here, while Bukkit plays them to the player.
     */
    @Override public void playSound(Location where, Sound sound, float volume, float pitch) { }
    @Override public PlayerInventory getInventory() { return inventory; }
    @Override public boolean hasPermission(String node) { return server.permitted(name, node); }
    @Override public boolean isPermissionSet(String node) { return server.permissionSet(name, node); }
    @Override public Set<PermissionAttachmentInfo> getEffectivePermissions() {
        return server.permissionInfos(this, name);
    }
    @Override public String toString() { return "StandInPlayer{name=" + name + "}"; }

    /** Closes an open inventory first, as a real teleport does. */
    @Override
    public boolean teleport(Location to) {
        if (to == null || to.getWorld() == null) throw new IllegalArgumentException("No world to teleport to");
        // No PlayerTeleportEvent is called and the result is always true, while Bukkit calls that
        // event and returns false when it is cancelled.
        closeInventory();
        location = to.clone();
        say(String.format(Locale.ROOT, "(teleported) %s %.1f %.1f %.1f", to.getWorld().getName(), to.getX(),
                to.getY(), to.getZ()));
        return true;
    }

    /** A new view replaces the open one without a close line; a cancelled opening leaves none open. */
    @Override
    public InventoryView openInventory(Inventory inventory) {
        if (!online) return null;
        boolean hadOne = view != null;
        view = null;
        StandInInventory.View opened = new StandInInventory.View((StandInInventory) inventory, this);
        InventoryOpenEvent event = new InventoryOpenEvent(opened);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            if (hadOne) say("(closed)");
            return null;
        }
        view = opened;
        server.raw("[" + name + "] (opened) " + StandInServer.plain(opened.getTitle()) + opened.top().describe());
        return opened;
    }

    @Override
    public void closeInventory() {
        if (view != null) {
            // No InventoryCloseEvent is called, here or when openInventory replaces a view, though
            // Bukkit calls one for each close.
            view = null;
            say("(closed)");
        }
    }
}
