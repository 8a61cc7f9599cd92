/**
 * Marks the facet package as internal API, not for outside use.
 */
@ApiStatus.Internal
package dev.brivitec.whereami.shaded.adventure.platform.facet;

import org.jetbrains.annotations.ApiStatus;
