package dev.brivitec.whereami.managers;

import dev.brivitec.whereami.WhereAmIPlugin;
import dev.brivitec.whereami.utils.AdventureUtil;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * Tracks per-player teleport state. Cooldowns are kept per lowercased type. A running warmup
 * always has an entry in both activeWarmups and initialLocations, and every path that ends a
 * warmup removes both.
 */
public class TeleportManager {

    private final WhereAmIPlugin plugin;
    /**
     * Values are absolute expiry times, not durations. A 30-second cooldown set at 1,000,000 ms
     * stores 1,030,000. Inner keys are always lowercased.
     */
    private final Map<UUID, Map<String, Long>> cooldownCache = new ConcurrentHashMap<>(); // type -> expiry epoch ms
    private final Map<UUID, BukkitTask> activeWarmups = new ConcurrentHashMap<>();
    private final Map<UUID, Location> initialLocations = new ConcurrentHashMap<>();

    public TeleportManager(WhereAmIPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Verifies if a player is currently restricted by teleport cooldowns.
     */
    public boolean hasCooldown(Player player, String type) {
        // Bypass is checked before the cache, so stored entries stay but are ignored for these
        // players. getRemainingCooldown does not check permissions.
        if (player.hasPermission("whereami.bypass.cooldown") || player.hasPermission("whereami.admin")) {
            return false;
        }
        
        Map<String, Long> playerCooldowns = cooldownCache.get(player.getUniqueId());
        if (playerCooldowns == null) return false;
        
        Long expiry = playerCooldowns.get(type.toLowerCase());
        if (expiry == null) return false;
        
        // At exactly the expiry millisecond the cooldown counts as over. Stale entries are only
        // pruned lazily here. The per-player outer map is never removed.
        if (System.currentTimeMillis() >= expiry) {
            playerCooldowns.remove(type.toLowerCase());
            return false;
        }
        
        return true;
    }

    /**
     * Gets the remaining cooldown seconds for a specific teleport destination.
     */
    public int getRemainingCooldown(Player player, String type) {
        Map<String, Long> playerCooldowns = cooldownCache.get(player.getUniqueId());
        if (playerCooldowns == null) return 0;
        
        Long expiry = playerCooldowns.get(type.toLowerCase());
        if (expiry == null) return 0;
        
        // Rounded up, so 2,500 ms left reports 3. Once expiry has passed, the result is zero or
        // negative.
        long diff = expiry - System.currentTimeMillis();
        return (int) Math.ceil(diff / 1000.0);
    }

    /**
     * Sets a cooldown for a player based on destination type.
     */
    public void setCooldown(Player player, String type) {
        // A missing, zero or negative value means no cooldown, and any existing entry is left
        // unchanged. duration * 1000L is done in long arithmetic, so 30 becomes now + 30,000 ms.
        int duration = plugin.getConfigManager().getConfig().getInt("teleport.cooldowns." + type.toLowerCase(), 0);
        if (duration <= 0) return;
        
        cooldownCache.computeIfAbsent(player.getUniqueId(), k -> new ConcurrentHashMap<>())
                .put(type.toLowerCase(), System.currentTimeMillis() + (duration * 1000L));
    }

    /**
     * Checks if a player is currently waiting for teleport warmup.
     */
    public boolean isTeleporting(UUID uuid) {
        return activeWarmups.containsKey(uuid);
    }

    /**
     * Cancels an active teleport warmup countdown for a player.
     */
    public void cancelTeleport(UUID uuid, String reasonKey) {
        // Both entries are removed before cancelling. The message and sound only fire if a warmup
        // was actually running, so calling this with no warmup is silent.
        BukkitTask task = activeWarmups.remove(uuid);
        initialLocations.remove(uuid);
        if (task != null) {
            task.cancel();
            Player player = Bukkit.getPlayer(uuid);
            if (player != null && player.isOnline()) {
                AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("teleport." + reasonKey));
                // Play cancel sound depending on config
                if (plugin.getConfigManager().getConfig().getBoolean("teleport.warmup.sounds.cancel.enabled", true)) {
                    String soundName = plugin.getConfigManager().getConfig().getString("teleport.warmup.sounds.cancel.type", "ENTITY_VILLAGER_NO");
                    float volume = (float) plugin.getConfigManager().getConfig().getDouble("teleport.warmup.sounds.cancel.volume", 1.0);
                    float pitch = (float) plugin.getConfigManager().getConfig().getDouble("teleport.warmup.sounds.cancel.pitch", 1.0);
                    try {
                        // Sound.valueOf throws on an unknown name. A bad config value just skips
                        // the sound.
                        player.playSound(player.getLocation(), Sound.valueOf(soundName), volume, pitch);
                    } catch (IllegalArgumentException ignored) {}
                }
            }
        }
    }

    /**
     * Processes teleportation for a player, running a warmup timer if configured.
     */
    public void teleport(Player player, Location target, String cooldownType) {
        UUID uuid = player.getUniqueId();
        
        // Prevent overlapping warmups
        if (isTeleporting(uuid)) {
            // The old warmup is cancelled with the move message before any check below. It stays
            // cancelled even if this new attempt is then refused.
            cancelTeleport(uuid, "warmup-cancelled-move");
        }

        // Require enough XP levels if a cost is configured and type is death or back. XP is taken
        // in performDirectTeleport, which checks the level again, so a warmup that gets cancelled
        // costs nothing.
        if (lacksXp(player, getXpCost(player, cooldownType))) return;

        // Zero or negative means an immediate teleport.
        int warmupSecs = plugin.getConfigManager().getConfig().getInt("teleport.warmup.duration", 3);
        
        // If there's a warmup and player is not in bypass, we start a countdown
        if (warmupSecs > 0 && !player.hasPermission("whereami.bypass.warmup") && !player.hasPermission("whereami.admin") && plugin.getConfigManager().getConfig().getBoolean("modules.teleport-warmup", true)) {
            TagResolver warmupPlaceholder = AdventureUtil.createPlaceholder("warmup", String.valueOf(warmupSecs));
            AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("teleport.warmup-started"), warmupPlaceholder);
            
            // Start position for the per-tick movement check.
            initialLocations.put(uuid, player.getLocation().clone());
            
            // Runs on the main thread every 20 ticks (one second), starting next tick. With 3
            // seconds the action bar shows 3, 2, 1, and the teleport happens on the fourth run,
            // about 3 seconds in.
            BukkitTask task = new BukkitRunnable() {
                int secondsLeft = warmupSecs;
                
                @Override
                public void run() {
                    // The player is offline, so the "error" message is never delivered. This only
                    // clears the state.
                    if (!player.isOnline()) {
                        cancelTeleport(uuid, "error");
                        return;
                    }
                    
                    // Verify player hasn't moved blocks if cancel-on-move is active
                    if (plugin.getConfigManager().getConfig().getBoolean("teleport.warmup.cancel-on-move", true)) {
                        // A null start means the warmup was already cleared, so it is treated as a
                        // move. The comparison is by block, so turning or moving within the same
                        // block does not cancel.
                        Location from = initialLocations.get(uuid);
                        Location to = player.getLocation();
                        if (from == null || from.getWorld() != to.getWorld() || 
                            from.getBlockX() != to.getBlockX() || from.getBlockY() != to.getBlockY() || from.getBlockZ() != to.getBlockZ()) {
                            cancelTeleport(uuid, "warmup-cancelled-move");
                            return;
                        }
                    }
                    
                    // Both entries are cleared before teleporting, so isTeleporting is false from
                    // here on.
                    if (secondsLeft <= 0) {
                        // Successful warm-up! Teleport player!
                        activeWarmups.remove(uuid);
                        initialLocations.remove(uuid);
                        performDirectTeleport(player, target, cooldownType);
                        cancel();
                        return;
                    }
                    
                    // Play tick effects
                    playWarmupTickEffects(player, secondsLeft);
                    secondsLeft--;
                }
            }.runTaskTimer(plugin, 0L, 20L);
            
            // Registered after scheduling. The first run is no earlier than the next tick, so the
            // entry exists by then.
            activeWarmups.put(uuid, task);
        } else {
            // Direct teleport
            performDirectTeleport(player, target, cooldownType);
        }
    }

    /**
     * Checks the XP cost again, teleports, and only once the teleport has happened saves the
     * pre-teleport position as the back location, takes the XP cost and starts the cooldown. The
     * cooldown begins on arrival, not at request time.
     */
    private void performDirectTeleport(Player player, Location target, String cooldownType) {
        // Back position, taken before the teleport
        Location back = player.getLocation().clone();
        
        // XP cost if configured; the levels may have been spent during the warmup
        int xpCost = getXpCost(player, cooldownType);
        if (lacksXp(player, xpCost)) return;
        
        // A teleport refused by the server or another plugin changes nothing else.
        if (!player.teleport(target)) return;
        plugin.getDeathManager().setBackLocation(player.getUniqueId(), back);
        if (xpCost > 0) player.setLevel(player.getLevel() - xpCost);
        setCooldown(player, cooldownType);
        AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("teleport.success"));
        
        // Play final complete teleport effects
        playTeleportCompleteEffects(player);
    }

    /**
     * death.xp-cost.<type> for death and back teleports; 0 for other types and for admins.
     */
    private int getXpCost(Player player, String cooldownType) {
        if (!(cooldownType.equals("death") || cooldownType.equals("back")) || player.hasPermission("whereami.admin")) {
            return 0;
        }
        return plugin.getConfigManager().getConfig().getInt("death.xp-cost." + cooldownType, 0);
    }

    /**
     * Tells the player and returns true when a positive cost is above their level.
     */
    private boolean lacksXp(Player player, int xpCost) {
        if (xpCost > 0 && player.getLevel() < xpCost) {
            TagResolver r = AdventureUtil.createPlaceholder("cost", String.valueOf(xpCost));
            AdventureUtil.sendMessage(player, plugin.getConfigManager().getMessageWithPrefix("teleport.xp-insufficient"), r);
            return true;
        }
        return false;
    }

    private void playWarmupTickEffects(Player player, int secondsLeft) {
        // Feeds the <time> placeholder in the action bar countdown.
        TagResolver placeholder = AdventureUtil.createPlaceholder("time", String.valueOf(secondsLeft));
        
        // Display countdown in Action Bar
        AdventureUtil.sendActionBar(player, AdventureUtil.parse(plugin.getConfigManager().getMessage("teleport.warmup-countdown"), placeholder));
        
        // Tick Sound
        if (plugin.getConfigManager().getConfig().getBoolean("teleport.warmup.sounds.tick.enabled", true)) {
            String soundName = plugin.getConfigManager().getConfig().getString("teleport.warmup.sounds.tick.type", "BLOCK_NOTE_BLOCK_PLING");
            float volume = (float) plugin.getConfigManager().getConfig().getDouble("teleport.warmup.sounds.tick.volume", 0.5);
            float pitch = (float) plugin.getConfigManager().getConfig().getDouble("teleport.warmup.sounds.tick.pitch", 1.0);
            try {
                player.playSound(player.getLocation(), Sound.valueOf(soundName), volume, pitch);
            } catch (IllegalArgumentException ignored) {}
        }
        
        // Particles
        if (plugin.getConfigManager().getConfig().getBoolean("teleport.warmup.particles.enabled", true)) {
            String particleName = plugin.getConfigManager().getConfig().getString("teleport.warmup.particles.type", "PORTAL");
            int count = plugin.getConfigManager().getConfig().getInt("teleport.warmup.particles.count", 20);
            try {
                // Spawned one block above the feet, spread 0.5/0.8/0.5, speed 0.1. An unknown
                // particle name is skipped.
                player.getWorld().spawnParticle(
                        Particle.valueOf(particleName),
                        player.getLocation().add(0, 1, 0),
                        count, 0.5, 0.8, 0.5, 0.1);
            } catch (IllegalArgumentException ignored) {}
        }
    }

    /**
     * Plays after the teleport, so it happens at the destination. It reads the warmup keys even
     * for direct teleports, and uses the warmup particle type with a fixed count of 40.
     */
    private void playTeleportCompleteEffects(Player player) {
        if (plugin.getConfigManager().getConfig().getBoolean("teleport.warmup.sounds.complete.enabled", true)) {
            String soundName = plugin.getConfigManager().getConfig().getString("teleport.warmup.sounds.complete.type", "ENTITY_ENDERMAN_TELEPORT");
            float volume = (float) plugin.getConfigManager().getConfig().getDouble("teleport.warmup.sounds.complete.volume", 1.0);
            float pitch = (float) plugin.getConfigManager().getConfig().getDouble("teleport.warmup.sounds.complete.pitch", 1.0);
            try {
                player.playSound(player.getLocation(), Sound.valueOf(soundName), volume, pitch);
            } catch (IllegalArgumentException ignored) {}
        }
        
        if (plugin.getConfigManager().getConfig().getBoolean("teleport.warmup.particles.enabled", true)) {
            String particleName = plugin.getConfigManager().getConfig().getString("teleport.warmup.particles.type", "PORTAL");
            try {
                player.getWorld().spawnParticle(
                        Particle.valueOf(particleName),
                        player.getLocation().add(0, 1, 0),
                        40, 0.5, 1.0, 0.5, 0.2);
            } catch (IllegalArgumentException ignored) {}
        }
    }
}
