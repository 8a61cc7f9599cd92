// Stand-in for the Bukkit server API: server side, the server: worlds, players, commands, permissions,
// and the printing of what players and the console receive ("[name] text" on standard output).
package dev.brivitec.standin;

import java.io.ByteArrayInputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.chat.ComponentSerializer;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.UnsafeValues;
import org.bukkit.World;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.permissions.Permissible;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

final class StandInServer implements Server {
    private static final String CONSOLE = "";
    private final PrintStream out;
    private final Logger logger = Logger.getLogger("StandIn");
    private final StandInScheduler scheduler = new StandInScheduler(this);
    private final StandInPluginManager pluginManager = new StandInPluginManager(this);
    private final Map<String, World> worlds = Map.of("world", new StandInWorld("world", 0.5, 64, 0.5),
            "world_nether", new StandInWorld("world_nether", 0.5, 64, 0.5));
    private final List<StandInPlayer> online = new CopyOnWriteArrayList<>();
    private final Map<UUID, String> seenNames = new ConcurrentHashMap<>();
    private final Map<String, Command> commands = new ConcurrentHashMap<>();
    private final Set<String> ops = ConcurrentHashMap.newKeySet();
    /** Explicit grants by lower-case player name, and the plugin.yml defaults by node. */
    private final Map<String, Map<String, Boolean>> grants = new ConcurrentHashMap<>();
    private final Map<String, String> defaults = new ConcurrentHashMap<>();
    private final ConsoleSender console = new ConsoleSender();

    StandInServer(PrintStream out) {
        this.out = out;
        ConsoleHandler handler = new ConsoleHandler();
        handler.setFormatter(new java.util.logging.Formatter() {
            @Override
            public String format(LogRecord r) {
                StringWriter line = new StringWriter();
                line.append(r.getLevel() == Level.INFO ? "" : r.getLevel() + ": ").append(formatMessage(r));
                line.append('\n');
                if (r.getThrown() != null) r.getThrown().printStackTrace(new PrintWriter(line));
                return line.toString();
            }
        });
        logger.setUseParentHandlers(false);
        logger.addHandler(handler);
    }

    static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** Text without its section-sign colour codes. */
    static String plain(String text) { return text == null ? "" : text.replaceAll("\u00a7.?", ""); }

    /** The text of components, read back from the JSON a server would send to the client. */
    static String plain(BaseComponent... components) {
        return BaseComponent.toPlainText(ComponentSerializer.parse(ComponentSerializer.toString(components)));
    }

    /** Prints "[who] line" for each line of the text. */
    void say(String who, String text) { raw("[" + who + "] " + plain(text).replace("\n", "\n[" + who + "] ")); }

    void raw(String text) {
        synchronized (out) {
            out.println(text);
        }
    }

    StandInPlayer join(String name) {
        StandInPlayer player = new StandInPlayer(this, name, worlds.get("world").getSpawnLocation());
        seenNames.put(player.getUniqueId(), name);
        online.add(player);
        return player;
    }

    void leave(StandInPlayer player) {
        online.remove(player);
        player.goOffline();
    }

    StandInPlayer onlineExact(String name) {
        return online.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    @Override public Collection<? extends Player> getOnlinePlayers() { return Collections.unmodifiableList(online); }
    @Override public World getWorld(String name) { return worlds.get(name); }
    @Override public StandInPluginManager getPluginManager() { return pluginManager; }
    @Override public StandInScheduler getScheduler() { return scheduler; }
    @Override public ConsoleCommandSender getConsoleSender() { return console; }
    @Override public Logger getLogger() { return logger; }
    /** The data version of Minecraft 1.21, which adventure-platform-bukkit reads. */
    @Override public UnsafeValues getUnsafe() { return () -> 3953; }

    @Override
    public Player getPlayer(String name) {
        Player exact = onlineExact(name);
        return exact != null ? exact : online.stream()
                .filter(p -> p.getName().regionMatches(true, 0, name, 0, name.length()))
                .min(Comparator.comparingInt(p -> p.getName().length())).orElse(null);
    }

    @Override
    public Player getPlayer(UUID id) {
        return online.stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player player = getPlayer(id);
        return player != null ? player : new OfflinePlayer() {
            @Override public UUID getUniqueId() { return id; }
            @Override public String getName() { return seenNames.get(id); }
            @Override public boolean isOnline() { return false; }
        };
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) throw new IllegalArgumentException("Bad chest size " + size);
        return new StandInInventory(owner, size, title);
    }

    /** Under its name and aliases, each also as "plugin:label"; a label taken already keeps its owner. */
    void registerCommand(Plugin plugin, Command command) {
        List<String> labels = new ArrayList<>(command.getAliases());
        labels.add(0, command.getName());
        for (String label : labels) {
            label = label.toLowerCase(Locale.ROOT);
            commands.putIfAbsent(plugin.getName().toLowerCase(Locale.ROOT) + ":" + label, command);
            // putIfAbsent keeps whichever command took a label first, even when it took that label
            // only as an alias. Bukkit's command map lets a later command's main name take over a
            // label that another command holds as an alias.
            commands.putIfAbsent(label, command);
        }
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT)) instanceof PluginCommand c ? c : null;
    }

    /** Runs "label arg arg" (no slash) as the sender. */
    void dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        String label = parts[0].toLowerCase(Locale.ROOT);
        Command command = commands.get(label);
        try {
            if (command == null) {
                sender.sendMessage("Unknown command. Type \"/help\" for help.");
            } else {
                command.execute(sender, label, Arrays.copyOfRange(parts, 1, parts.length));
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + commandLine + "'", e);
            sender.sendMessage("\u00a7cAn internal error occurred while attempting to perform this command");
        }
    }

    /** Completions for "label args"; with no argument, those for an empty first one. */
    List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ", -1);
        Command command = commands.get(parts[0].toLowerCase(Locale.ROOT));
        // With no space after the label, this stub asks the command to complete an empty first
        // argument. Bukkit's command map instead completes the command labels themselves in that
        // case.
        String[] args = parts.length == 1 ? new String[] {""} : Arrays.copyOfRange(parts, 1, parts.length);
        try {
            List<String> result = command == null ? null : command.tabComplete(sender, parts[0], args);
            return result == null ? List.of() : result;
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Exception while tab-completing '" + commandLine + "'", e);
            return List.of();
        }
    }

    // Permissions: an explicit grant, else the plugin.yml default (true, false, op, not op), else op only.

    void declarePermissions(byte[] pluginYml) {
        Object yml = new Yaml(new SafeConstructor(new LoaderOptions())).load(new ByteArrayInputStream(pluginYml));
        if (yml instanceof Map<?, ?> root && root.get("permissions") instanceof Map<?, ?> perms) {
            // Only each node's default is read. Children entries are ignored, so granting a parent
            // node or having its default apply does not set its children as it does in Bukkit.
            perms.forEach((node, props) -> defaults.put(node.toString().toLowerCase(Locale.ROOT),
                    props instanceof Map<?, ?> p && p.get("default") != null ? p.get("default").toString() : "op"));
        }
    }

    void setOp(String name) { ops.add(name.toLowerCase(Locale.ROOT)); }

    void grant(String name, String node, boolean value) {
        grants.computeIfAbsent(name.toLowerCase(Locale.ROOT), k -> new ConcurrentHashMap<>())
                .put(node.toLowerCase(Locale.ROOT), value);
    }

    /** Node to value for everything in effect: the defaults that apply, overridden by explicit grants. */
    Map<String, Boolean> permissions(String who) {
        boolean op = isOp(who);
        Map<String, Boolean> result = new TreeMap<>();
        defaults.forEach((node, def) -> {
            boolean value = switch (def.toLowerCase(Locale.ROOT).replace(' ', '_')) {
                case "true" -> true;
                case "false" -> false;
                case "not_op", "notop", "!op", "non_op", "not_operator", "!operator" -> !op;
                // Any other value counts as op here, including Bukkit spellings such as
                // notoperator or !admin, which Bukkit reads as not op. Bukkit also refuses a
                // default it does not know.
                default -> op;
            };
            if (value) result.put(node, true);
        });
        result.putAll(grants.getOrDefault(who.toLowerCase(Locale.ROOT), Map.of()));
        return result;
    }

    /** A node with nothing in effect is false when declared (its default does not apply), else op-only. */
    boolean permitted(String who, String node) {
        String key = node.toLowerCase(Locale.ROOT);
        Boolean value = permissions(who).get(key);
        return value != null ? value : !defaults.containsKey(key) && isOp(who);
    }

    boolean permissionSet(String who, String node) {
        return permissions(who).containsKey(node.toLowerCase(Locale.ROOT));
    }

    private boolean isOp(String who) { return who.equals(CONSOLE) || ops.contains(who.toLowerCase(Locale.ROOT)); }

    Set<PermissionAttachmentInfo> permissionInfos(Permissible who, String name) {
        Set<PermissionAttachmentInfo> infos = new LinkedHashSet<>();
        permissions(name).forEach((node, value) -> infos.add(new PermissionAttachmentInfo(who, node, null, value)));
        return infos;
    }

    /** The console: an operator without grants; what it receives is printed as "[console] ...". */
    final class ConsoleSender implements ConsoleCommandSender {
        private final CommandSender.Spigot spigot = new CommandSender.Spigot() {
            @Override public void sendMessage(BaseComponent... c) { say("console", plain(c)); }
        };

        @Override public void sendMessage(String message) { say("console", message); }
        @Override public String getName() { return "CONSOLE"; }
        @Override public CommandSender.Spigot spigot() { return spigot; }
        @Override public boolean hasPermission(String node) { return permitted(CONSOLE, node); }
        @Override public boolean isPermissionSet(String node) { return permissionSet(CONSOLE, node); }

        @Override
        public Set<PermissionAttachmentInfo> getEffectivePermissions() { return permissionInfos(this, CONSOLE); }
    }
}
