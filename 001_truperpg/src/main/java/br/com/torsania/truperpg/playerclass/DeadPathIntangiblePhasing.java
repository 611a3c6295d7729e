/*
 * Switches a player's movement flags into Intangível phasing and later restores them.
 * applyMovementAbilities snapshots the current flags on first use, then sets no gravity, no
 * physics, no block-building blocking and flight. clearMovementAbilities puts back the snapshot
 * and removes it. shouldPhase answers from client state on the client side and from the server
 * handler on the server.
 */
package br.com.torsania.truperpg.playerclass;

import br.com.torsania.truperpg.client.playerclass.DeadPathIntangibleClient;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Intangível — cliente e servidor.
 * Servidor desliga colisão e aplica voo.
 */
public final class DeadPathIntangiblePhasing {
    /**
     * One snapshot per UUID. It exists from the first apply until a clear or discard.
     */
    private static final Map<UUID, SavedMovement> SAVED = new ConcurrentHashMap<>();

    private record SavedMovement(
            boolean mayfly,
            boolean flying,
            boolean noGravity,
            boolean noPhysics,
            boolean blocksBuilding
    ) {
    }

    private DeadPathIntangiblePhasing() {
    }

    public static boolean shouldPhase(Player player) {
        if (player == null || !player.isAlive() || player.isSpectator()) {
            return false;
        }
        if (player.level().isClientSide()) {
            return DeadPathIntangibleClient.isPhasingActive();
        }
        if (player instanceof ServerPlayer serverPlayer) {
            return DeadPathIntangibleHandler.isPhasingActive(serverPlayer);
        }
        return false;
    }

    public static void applyMovementAbilities(Player player) {
        if (player == null) {
            return;
        }
        // computeIfAbsent keeps the first snapshot. Later per-tick applies therefore never
        // overwrite the pre-ability values with flags this method already set.
        SAVED.computeIfAbsent(player.getUUID(), ignored -> capture(player));
        player.setNoGravity(true);
        player.blocksBuilding = false;
        player.noPhysics = true;
        player.getAbilities().mayfly = true;
        player.getAbilities().flying = true;
        // On a server player this sends the changed abilities to that player's client.
        player.onUpdateAbilities();
    }

    public static void clearMovementAbilities(Player player) {
        if (player == null) {
            return;
        }
        SavedMovement saved = SAVED.remove(player.getUUID());
        // Without a snapshot nothing is restored, so a second clear, or a clear with no earlier
        // apply, is a no-op.
        if (saved == null) {
            return;
        }
        player.setNoGravity(saved.noGravity);
        player.noPhysics = saved.noPhysics;
        player.blocksBuilding = saved.blocksBuilding;
        // Creative and spectator players keep their current flight settings instead of the
        // snapshot.
        if (!player.isCreative() && !player.isSpectator()) {
            player.getAbilities().mayfly = saved.mayfly;
            player.getAbilities().flying = saved.flying;
        }
        player.onUpdateAbilities();
    }

    public static void discardSavedState(UUID uuid) {
        if (uuid != null) {
            SAVED.remove(uuid);
        }
    }

    private static SavedMovement capture(Player player) {
        return new SavedMovement(
                player.getAbilities().mayfly,
                player.getAbilities().flying,
                player.isNoGravity(),
                player.noPhysics,
                player.blocksBuilding
        );
    }
}
