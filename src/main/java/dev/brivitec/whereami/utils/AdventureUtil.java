package dev.brivitec.whereami.utils;

import net.kyori.adventure.platform.bukkit.BukkitAudiences;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import net.kyori.adventure.text.serializer.bungeecord.BungeeComponentSerializer;
import net.md_5.bungee.api.ChatMessageType;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * MiniMessage parsing and delivery through adventure-platform-bukkit, which works on Spigot as
 * well as Paper.
 */
public final class AdventureUtil {

    private static final MiniMessage MINI_MESSAGE = MiniMessage.miniMessage();
    private static BukkitAudiences audiences;

    private AdventureUtil() {
    }

    public static void init(Plugin plugin) {
        audiences = BukkitAudiences.create(plugin);
    }

    public static void shutdown() {
        if (audiences != null) {
            audiences.close();
            audiences = null;
        }
    }

    public static Component parse(String text, TagResolver... resolvers) {
        return MINI_MESSAGE.deserialize(text, resolvers);
    }

    public static void sendMessage(CommandSender sender, String message, TagResolver... resolvers) {
        audiences.sender(sender).sendMessage(parse(message, resolvers));
    }

    /**
     * The value is inserted as plain text, so a player-typed name is never read as tags.
     */
    public static TagResolver createPlaceholder(String key, String value) {
        return Placeholder.unparsed(key, value);
    }

    /**
     * adventure-platform-bukkit reaches action bars only through server internals or ViaVersion,
     * so they go through the Spigot API that Spigot and Paper both offer.
     */
    public static void sendActionBar(Player player, Component component) {
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, BungeeComponentSerializer.get().serialize(component));
    }
}
