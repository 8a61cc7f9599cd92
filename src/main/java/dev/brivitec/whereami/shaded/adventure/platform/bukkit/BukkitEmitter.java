/*
 * Adventure sound emitter holding a Bukkit entity in a package-visible field.
 */
package dev.brivitec.whereami.shaded.adventure.platform.bukkit;

import net.kyori.adventure.sound.Sound;

import org.bukkit.entity.Entity;

final class BukkitEmitter implements Sound.Emitter {
  final Entity entity;

  BukkitEmitter(final Entity entity) {
    this.entity = entity;
  }
}
