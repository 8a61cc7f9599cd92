package dev.brivitec.whereami.managers;

import dev.brivitec.whereami.WhereAmIPlugin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Holds one pending chat prompt per player, and that player's next chat message is taken as the
 * answer.
 */
public class PromptManager implements Listener {

    private final WhereAmIPlugin plugin;
    private final Map<UUID, Consumer<String>> activePrompts = new ConcurrentHashMap<>();

    public PromptManager(WhereAmIPlugin plugin) {
        this.plugin = plugin;
    }

    public void setPrompt(UUID uuid, Consumer<String> action) {
        // A new prompt replaces any pending one for the same player.
        activePrompts.put(uuid, action);
    }

    public boolean hasPrompt(UUID uuid) {
        return activePrompts.containsKey(uuid);
    }

    /**
     * LOWEST runs first, so later chat handlers see the message already cancelled.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        if (activePrompts.containsKey(uuid)) {
            event.setCancelled(true);
            // The prompt is removed before the action runs, so it fires only once and the action
            // may set a new prompt.
            Consumer<String> action = activePrompts.remove(uuid);
            String message = event.getMessage();
            // Synchronously run the action so we can safely update GUIs or use Bukkit API
            Bukkit.getScheduler().runTask(plugin, () -> action.accept(message));
        }
    }

    /**
     * A prompt still pending when the player quits is dropped, so it does not take their first chat
     * line after they join again.
     */
    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        activePrompts.remove(event.getPlayer().getUniqueId());
    }
}
