// Stand-in for the Bukkit server API: named only as the source in PermissionAttachmentInfo (always null
// here, as for permissions a player holds by default).
package org.bukkit.permissions;

public class PermissionAttachment {
    private PermissionAttachment() { }
}
