// Stand-in for the Bukkit server API: server side, the console. Starts the server with the plug-in
// jars named as arguments, then reads standard input one line at a time:
//   join <name> | op <name> | wait <ticks> | stop | console /<command> [args]
//   <name> /<command> [args] | <name> tab /<command> [args] | <name> chat <text> | <name> quit
//   <name> click <slot> [LEFT|RIGHT|SHIFT_LEFT|SHIFT_RIGHT|DROP|CONTROL_DROP|SWAP_OFFHAND]
//   <name> move <x> <y> <z> [world] [yaw] | <name> die | <name> level <n> | <name> perm <node> [true|false]
// What players and the console receive goes to standard output; logs and errors go to standard error.
package dev.brivitec.standin;

import java.io.*;
import java.nio.charset.*;
import java.util.*;
import java.util.logging.*;
import java.util.regex.*;
import org.bukkit.*;
import org.bukkit.entity.*;
import org.bukkit.event.entity.*;
import org.bukkit.event.inventory.*;
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.event.player.*;
import org.bukkit.plugin.*;

public final class Console {
    private static final Pattern PLAYER_LINE = Pattern.compile("(\\S+)\\s+(\\S+)(?:\\s(.*))?");
    private final StandInServer server;

    private Console(StandInServer server) { this.server = server; }

    public static void main(String[] jars) throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        System.setOut(out);
        System.setErr(new PrintStream(new FileOutputStream(FileDescriptor.err), true, StandardCharsets.UTF_8));
        StandInServer server = new StandInServer(out);
        Bukkit.setServer(server);
        for (String jar : jars) {
            try {
                server.getPluginManager().load(new File(jar));
            } catch (Throwable e) {
                server.getLogger().log(Level.SEVERE, "Could not load '" + jar + "'", e);
            }
        }
        List.copyOf(server.getPluginManager().plugins).forEach(server.getPluginManager()::enable);
        server.getScheduler().awaitAsync();
        server.getLogger().info("Stand-in server ready (worlds world, world_nether); reading standard input");
        Console console = new Console(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.strip().equals("stop"); line = in.readLine()) {
            try {
                console.handle(line.replace("\r", "").stripLeading());
            } catch (Exception e) {
                System.err.println("error: " + line.strip() + ": " + e);
            }
            server.getScheduler().awaitAsync();
        }
        List<Plugin> plugins = new ArrayList<>(server.getPluginManager().plugins);
        for (int i = plugins.size() - 1; i >= 0; i--) server.getPluginManager().disablePlugin(plugins.get(i));
        server.getScheduler().awaitAsync();
        server.getScheduler().shutdown();
        out.flush();
        System.exit(0);
    }

    private void handle(String line) throws Exception {
        String[] words = line.strip().split("\\s+");
        if (line.isBlank() || line.startsWith("#")) return;
        switch (words[0]) {
            case "wait" -> {
                long start = System.nanoTime();
                for (long tick = 1, ticks = Long.parseLong(words[1]); tick <= ticks; tick++) {
                    long sleep = (start + tick * 50_000_000 - System.nanoTime()) / 1_000_000;
                    if (sleep > 0) Thread.sleep(sleep);
                    server.getScheduler().tick();
                }
            }
            case "join" -> {
                if (server.onlineExact(words[1]) != null) throw new IllegalStateException(words[1] + " is online");
                StandInPlayer player = server.join(words[1]);
                String message = "\u00a7e" + words[1] + " joined the game";
                // The join message in the event is never printed to anyone, whatever a listener
                // sets it to, while a Bukkit server broadcasts it after the event.
                server.getPluginManager().callEvent(new PlayerJoinEvent(player, message));
            }
            case "op" -> server.setOp(words[1]);
            case "console" -> server.dispatch(server.getConsoleSender(), command(line.strip().substring(7).strip()));
            default -> playerLine(line);
        }
    }

    private static String command(String text) {
        if (!text.startsWith("/")) throw new IllegalArgumentException("a command starts with /");
        return text.substring(1);
    }

    private void playerLine(String line) throws Exception {
        Matcher m = PLAYER_LINE.matcher(line);
        if (!m.matches()) throw new IllegalArgumentException("unknown line");
        String name = m.group(1), verb = m.group(2), rest = m.group(3) == null ? "" : m.group(3);
        String[] args = rest.isBlank() ? new String[0] : rest.strip().split("\\s+");
        if (verb.equals("perm")) {
            server.grant(name, args[0], args.length < 2 || Boolean.parseBoolean(args[1]));
            return;
        }
        StandInPlayer player = server.onlineExact(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        if (verb.startsWith("/")) {
            server.dispatch(player, command((verb + " " + rest).strip()));
            return;
        }
        switch (verb) {
            case "quit" -> {
                // As with joining, the quit message set on the event is not shown to the other
                // players, while Bukkit shows it to them.
                server.getPluginManager().callEvent(new PlayerQuitEvent(player, "\u00a7e" + name + " left the game"));
                server.leave(player);
            }
            case "tab" -> player.say("(tab) " + String.join(", ", server.tabComplete(player, command(rest))));
            case "chat" -> {
                AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(true, player, rest,
                        new LinkedHashSet<Player>(server.getOnlinePlayers()));
                server.getScheduler().runOffMainThread(() -> server.getPluginManager().callEvent(event));
                if (!event.isCancelled()) {
                    String text = String.format(event.getFormat(), player.getDisplayName(), event.getMessage());
                    event.getRecipients().forEach(r -> r.sendMessage(text));
                }
            }
            case "click" -> click(player, Integer.parseInt(args[0]),
                    ClickType.valueOf(args.length > 1 ? args[1].toUpperCase(Locale.ROOT) : "LEFT"));
            case "move" -> {
                Location at = player.getLocation();
                World world = args.length > 3 ? server.getWorld(args[3]) : at.getWorld();
                if (world == null) throw new IllegalArgumentException("no world " + args[3]);
                // No PlayerMoveEvent is called, so listeners cannot see or cancel the move as they
                // can on a Bukkit server.
                player.place(new Location(world, Double.parseDouble(args[0]), Double.parseDouble(args[1]),
                        Double.parseDouble(args[2]), args.length > 4 ? Float.parseFloat(args[4]) : at.getYaw(),
                        at.getPitch()));
            }
            case "die" -> {
                player.closeInventory();
                // Only PlayerDeathEvent is called, with no drops and no experience. The player is
                // then put at the spawn of world at once, with no PlayerRespawnEvent as Bukkit
                // would call.
                server.getPluginManager().callEvent(new PlayerDeathEvent(player, new ArrayList<>(), 0, name + " died"));
                player.setLevel(0);
                player.place(server.getWorld("world").getSpawnLocation());
            }
            case "level" -> player.setLevel(Integer.parseInt(args[0]));
            default -> throw new IllegalArgumentException("unknown line");
        }
    }

    private void click(StandInPlayer player, int slot, ClickType click) {
        StandInInventory.View view = player.getView();
        if (view == null) throw new IllegalStateException(player.getName() + " has no inventory open");
        int size = view.top().getSize();
        boolean filled = slot >= 0 && slot < size && view.top().getItem(slot) != null;
        InventoryAction action = !filled ? InventoryAction.NOTHING : switch (click) {
            case LEFT -> InventoryAction.PICKUP_ALL;
            case RIGHT -> InventoryAction.PICKUP_HALF;
            case SHIFT_LEFT, SHIFT_RIGHT -> InventoryAction.MOVE_TO_OTHER_INVENTORY;
            case DROP -> InventoryAction.DROP_ONE_SLOT;
            case CONTROL_DROP -> InventoryAction.DROP_ALL_SLOT;
            case SWAP_OFFHAND -> InventoryAction.HOTBAR_SWAP;
        };
        SlotType type = slot < 0 ? SlotType.OUTSIDE : slot < size ? SlotType.CONTAINER : SlotType.QUICKBAR;
        // Only the event is called: the click never moves or drops an item, even when no listener
        // cancels it, while Bukkit carries out the action.
        server.getPluginManager().callEvent(new InventoryClickEvent(view, type, slot, click, action));
    }
}
