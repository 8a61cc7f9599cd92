// Stand-in for the Bukkit server API: a connected player.
package org.bukkit.entity;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, OfflinePlayer {
    String getDisplayName();
    int getLevel();
    void setLevel(int level);
    void playSound(Location location, Sound sound, float volume, float pitch);
    @Override Spigot spigot();

    /** Component messages to a player, by position (chat, system, action bar). */
    class Spigot extends CommandSender.Spigot {
        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            throw new UnsupportedOperationException();
        }
    }
}
