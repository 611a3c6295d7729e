/*
 * Holds one call to the eight-argument ServerPlayer.teleportTo form, with an empty
 * relative-movement set and a trailing true, so the build breaks if that signature changes.
 */
package br.com.torsania.truperpg;

import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Compile-time probe for the ServerPlayer.teleportTo signature.
 */
public class EventProbe
{
    void teleportPlayer(ServerPlayer player, ServerLevel level) {
        player.teleportTo(level, 0.0D, 0.0D, 0.0D, Set.of(), 0.0F, 0.0F, true);
    }
}
