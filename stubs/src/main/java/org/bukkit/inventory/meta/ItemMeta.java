// Stand-in for the Bukkit server API: an item's name, lore and flags.
package org.bukkit.inventory.meta;

import java.util.List;
import org.bukkit.inventory.ItemFlag;

public interface ItemMeta extends Cloneable {
    /** "" when no name is set. */
    String getDisplayName();
    void setDisplayName(String name);
    /** A copy, or null when there is no lore. */
    List<String> getLore();
    void setLore(List<String> lore);
    void addItemFlags(ItemFlag... itemFlags);
    ItemMeta clone();
}
