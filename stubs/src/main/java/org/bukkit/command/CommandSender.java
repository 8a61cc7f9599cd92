// Stand-in for the Bukkit server API: anyone who can run commands and receive messages.
package org.bukkit.command;

import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.permissions.Permissible;

public interface CommandSender extends Permissible {
    void sendMessage(String message);
    String getName();
    Spigot spigot();

    /** Component messages (the Spigot part of the API); implementations override what they support. */
    class Spigot {
        public void sendMessage(BaseComponent... components) { throw new UnsupportedOperationException(); }
    }
}
