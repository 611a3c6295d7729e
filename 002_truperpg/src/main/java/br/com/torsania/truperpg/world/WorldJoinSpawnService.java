/*
 * Sends a player to the join-spawn world's spawn when the login option is on. After a successful
 * teleport, it also sets that world's stored spawn as the player's respawn point. It returns false
 * when the player or server is missing, the option is off, no join-spawn destination can be
 * resolved, or the teleport itself fails.
 */
package br.com.torsania.truperpg.world;

import br.com.torsania.truperpg.TrupeConfig;
import br.com.torsania.truperpg.TrupeRpg;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;

public final class WorldJoinSpawnService {
    private WorldJoinSpawnService() {
    }

    public static boolean teleportToJoinSpawn(ServerPlayer player, boolean notify) {
        if (player == null || player.level().getServer() == null) {
            return false;
        }
        if (!TrupeConfig.JOIN_SPAWN_ON_LOGIN.get()) {
            return false;
        }
        WorldRegistryService registry = WorldRegistryService.get();
        Optional<WorldDestination> destination = registry.joinSpawnDestination(player.level().getServer());
        if (destination.isEmpty()) {
            TrupeRpg.LOGGER.debug("Spawn de entrada nao configurado para {}", player.getGameProfile().name());
            return false;
        }
        boolean moved = WorldTeleportService.teleport(player, destination.get(), notify);
        // The respawn point is only changed after the player has actually moved, so a failed
        // teleport leaves the previous respawn as it was.
        if (moved) {
            registry.joinSpawnWorld().ifPresent(props -> WorldSpawnSync.applyPlayerRespawn(player, props));
        }
        return moved;
    }
}
