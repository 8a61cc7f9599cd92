/*
 * Holds pending teleport requests for each receiver, keyed by sender, and turns accepted ones into
 * teleports through the plugin's teleport manager. A send adds or replaces a request, while the
 * lookup methods skip any request older than the configured tpa.timeout. Accepting or denying
 * removes the entry before both players are told. A repeating main-thread sweep, started in the
 * constructor, drops expired requests and notifies whichever side is online, so an expired request
 * may linger until then but the two lookup methods never return it.
 */
package dev.brivitec.whereami.managers;

import dev.brivitec.whereami.WhereAmIPlugin;
import dev.brivitec.whereami.models.TeleportRequest;
import dev.brivitec.whereami.utils.AdventureUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Outer map key is the receiver, inner key the sender, so a sender has at most one request per
 * receiver at a time; inner maps are created on first send and never removed, only emptied.
 */
public class TpaManager {

    private final WhereAmIPlugin plugin;
    // Structured Map storing requests to support multiple concurrent requests per receiver
    private final Map<UUID, Map<UUID, TeleportRequest>> requests = new ConcurrentHashMap<>();

    public TpaManager(WhereAmIPlugin plugin) {
        this.plugin = plugin;
        // Schedule expire cleanup sweep every 5 seconds, on the main thread like the commands that
        // read and remove requests
        Bukkit.getScheduler().runTaskTimer(plugin, this::cleanupExpiredRequests, 100L, 100L);
    }

    /**
     * Sends a new teleport request from sender to receiver.
     */
    public void sendRequest(Player sender, Player receiver, boolean isHere) {
        UUID senderId = sender.getUniqueId();
        UUID receiverId = receiver.getUniqueId();
        
        Map<UUID, TeleportRequest> receiverRequests = requests.computeIfAbsent(receiverId, k -> new ConcurrentHashMap<>());
        
        // Check if already requested
        if (receiverRequests.containsKey(senderId)) {
            // A request from the same sender blocks a new one only while unexpired; an expired one
            // the sweep has not reached yet falls through and is overwritten below.
            TeleportRequest existing = receiverRequests.get(senderId);
            long timeout = plugin.getConfigManager().getConfig().getLong("tpa.timeout", 60);
            if (!existing.isExpired(timeout)) {
                AdventureUtil.sendMessage(sender, plugin.getConfigManager().getMessageWithPrefix("tpa.already-sent"));
                return;
            }
        }
        
        // Add request
        TeleportRequest request = new TeleportRequest(senderId, receiverId, isHere);
        // Replacing the entry also replaces its tpa or tpahere kind, so resending after expiry can
        // switch direction.
        receiverRequests.put(senderId, request);
        
        long timeout = plugin.getConfigManager().getConfig().getLong("tpa.timeout", 60);
        
        // Notify sender
        TagResolver senderRes = AdventureUtil.createPlaceholder("player", receiver.getName());
        // The same timeout placeholder goes to both players; the receiver's message is fetched
        // without the prefix, unlike the sender's.
        TagResolver timeoutRes = AdventureUtil.createPlaceholder("timeout", String.valueOf(timeout));
        AdventureUtil.sendMessage(sender, plugin.getConfigManager().getMessageWithPrefix("tpa.sent"), senderRes, timeoutRes);
        
        // Notify receiver
        TagResolver receiverRes = AdventureUtil.createPlaceholder("player", sender.getName());
        AdventureUtil.sendMessage(receiver, plugin.getConfigManager().getMessage("tpa.received"), receiverRes, timeoutRes);
    }

    /**
     * Gets the only pending request for a receiver, or null if there are zero or more than one.
     */
    public TeleportRequest getSingleRequest(UUID receiverId) {
        Map<UUID, TeleportRequest> receiverRequests = requests.get(receiverId);
        if (receiverRequests == null || receiverRequests.isEmpty()) {
            return null;
        }
        
        // Expired but unswept requests are ignored here. Example: fresh requests from A and B give
        // two valid entries and null, so the caller must name a sender; fresh A plus expired B
        // gives one valid entry and returns A.
        long timeout = plugin.getConfigManager().getConfig().getLong("tpa.timeout", 60);
        List<TeleportRequest> validRequests = new ArrayList<>();
        for (TeleportRequest req : receiverRequests.values()) {
            if (!req.isExpired(timeout)) {
                validRequests.add(req);
            }
        }
        
        if (validRequests.size() == 1) {
            return validRequests.get(0);
        }
        return null;
    }

    /**
     * Gets a pending request from a specific sender.
     */
    public TeleportRequest getRequestFromSender(UUID receiverId, UUID senderId) {
        Map<UUID, TeleportRequest> receiverRequests = requests.get(receiverId);
        if (receiverRequests == null) return null;
        
        TeleportRequest req = receiverRequests.get(senderId);
        if (req != null) {
            long timeout = plugin.getConfigManager().getConfig().getLong("tpa.timeout", 60);
            if (!req.isExpired(timeout)) {
                return req;
            }
        }
        return null;
    }

    /**
     * Receiver accepts a request from sender.
     */
    public void acceptRequest(Player receiver, Player sender) {
        UUID receiverId = receiver.getUniqueId();
        UUID senderId = sender.getUniqueId();
        
        // Using the timeout-aware lookup means an expired request still in the map counts as
        // absent and gets the no-pending message.
        TeleportRequest req = getRequestFromSender(receiverId, senderId);
        if (req == null) {
            TagResolver r = AdventureUtil.createPlaceholder("player", sender.getName());
            AdventureUtil.sendMessage(receiver, plugin.getConfigManager().getMessageWithPrefix("tpa.no-pending"), r);
            return;
        }
        
        // Remove pending request
        Map<UUID, TeleportRequest> receiverRequests = requests.get(receiverId);
        if (receiverRequests != null) {
            receiverRequests.remove(senderId);
        }
        
        // Notifications
        TagResolver sRes = AdventureUtil.createPlaceholder("player", receiver.getName());
        TagResolver rRes = AdventureUtil.createPlaceholder("player", sender.getName());
        AdventureUtil.sendMessage(sender, plugin.getConfigManager().getMessageWithPrefix("tpa.accepted-sender"), sRes);
        AdventureUtil.sendMessage(receiver, plugin.getConfigManager().getMessageWithPrefix("tpa.accepted-receiver"), rRes);
        
        // Process teleportation
        if (req.isHere()) {
            // tpahere: Target teleports TO Sender
            plugin.getTeleportManager().teleport(receiver, sender.getLocation(), "tpa");
        } else {
            // tpa: Teleport Sender TO Target (receiver)
            plugin.getTeleportManager().teleport(sender, receiver.getLocation(), "tpa");
        }
    }

    /**
     * Receiver denies a request from sender.
     */
    public void denyRequest(Player receiver, Player sender) {
        UUID receiverId = receiver.getUniqueId();
        UUID senderId = sender.getUniqueId();
        
        // Same lookup as accepting, so denying an expired request reports no-pending instead of
        // sending deny messages.
        TeleportRequest req = getRequestFromSender(receiverId, senderId);
        if (req == null) {
            TagResolver r = AdventureUtil.createPlaceholder("player", sender.getName());
            AdventureUtil.sendMessage(receiver, plugin.getConfigManager().getMessageWithPrefix("tpa.no-pending"), r);
            return;
        }
        
        // Remove pending request
        Map<UUID, TeleportRequest> receiverRequests = requests.get(receiverId);
        if (receiverRequests != null) {
            receiverRequests.remove(senderId);
        }
        
        // Notifications
        TagResolver sRes = AdventureUtil.createPlaceholder("player", receiver.getName());
        TagResolver rRes = AdventureUtil.createPlaceholder("player", sender.getName());
        AdventureUtil.sendMessage(sender, plugin.getConfigManager().getMessageWithPrefix("tpa.denied-sender"), sRes);
        AdventureUtil.sendMessage(receiver, plugin.getConfigManager().getMessageWithPrefix("tpa.denied-receiver"), rRes);
    }

    /**
     * Lists all incoming requests for a given receiver.
     */
    public Map<UUID, TeleportRequest> getReceiverRequests(UUID receiverId) {
        // Returns the live inner map, including expired entries not yet swept, or an immutable
        // empty map when this receiver never had a request; callers that need only valid requests
        // must check expiry themselves.
        return requests.getOrDefault(receiverId, Collections.emptyMap());
    }

    /**
     * Reads the timeout once per sweep, so a changed config value applies to every request on the
     * next run.
     */
    private void cleanupExpiredRequests() {
        long timeout = plugin.getConfigManager().getConfig().getLong("tpa.timeout", 60);
        for (Map.Entry<UUID, Map<UUID, TeleportRequest>> entry : requests.entrySet()) {
            UUID receiverId = entry.getKey();
            Map<UUID, TeleportRequest> map = entry.getValue();
            
            // removeIf on the concurrent map's entry view is allowed during iteration and deletes
            // each entry whose predicate returns true, after its expiry messages are sent.
            map.entrySet().removeIf(innerEntry -> {
                TeleportRequest req = innerEntry.getValue();
                if (req.isExpired(timeout)) {
                    Player sender = Bukkit.getPlayer(req.getSender());
                    Player receiver = Bukkit.getPlayer(req.getReceiver());
                    
                    if (sender != null && sender.isOnline()) {
                        // When the other player cannot be looked up by UUID, "Unknown" stands in
                        // for their name in the message.
                        TagResolver r = AdventureUtil.createPlaceholder("player", receiver != null ? receiver.getName() : "Unknown");
                        AdventureUtil.sendMessage(sender, plugin.getConfigManager().getMessageWithPrefix("tpa.expired-sender"), r);
                    }
                    if (receiver != null && receiver.isOnline()) {
                        TagResolver r = AdventureUtil.createPlaceholder("player", sender != null ? sender.getName() : "Unknown");
                        AdventureUtil.sendMessage(receiver, plugin.getConfigManager().getMessageWithPrefix("tpa.expired-receiver"), r);
                    }
                    return true;
                }
                return false;
            });
        }
    }
}
