package br.com.torsania.truperpg.content.weapons;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Ginnungagap's left-click ability: breaks the cube of blocks around the block the player looks
 * at, as if the player mined each one.
 */
public final class GinnungagapAbility {

    /**
     * Blocks on each side of the looked-at block, so 2 gives a 5x5x5 cube.
     */
    private static final int RADIUS = 2;
    /**
     * A single click can fire several left-click events, so uses closer than this are ignored.
     */
    private static final long COOLDOWN_MS = 1_000L;
    /**
     * Keyed by player UUID; GinnungagapHandler clears the entry on logout.
     */
    private static final Map<UUID, Long> LAST_USE_MS = new ConcurrentHashMap<>();

    private GinnungagapAbility() {
    }

    /**
     * Returns true when the area was destroyed, so the caller cancels the regular block click.
     */
    public static boolean tryDestroyLookedArea(ServerPlayer player) {
        long now = System.currentTimeMillis();
        Long last = LAST_USE_MS.get(player.getUUID());
        if (last != null && now - last < COOLDOWN_MS) {
            return false;
        }

        // The looked-at block within the player's own block reach, ignoring fluids.
        HitResult hit = player.pick(player.blockInteractionRange(), 0.0F, false);
        if (!(hit instanceof BlockHitResult blockHit) || hit.getType() != HitResult.Type.BLOCK) {
            return false;
        }
        LAST_USE_MS.put(player.getUUID(), now);

        ServerLevel level = player.level();
        BlockPos center = blockHit.getBlockPos();
        // betweenClosed reuses one mutable position, so it is copied before each break.
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-RADIUS, -RADIUS, -RADIUS),
                center.offset(RADIUS, RADIUS, RADIUS))) {
            BlockState state = level.getBlockState(pos);
            // Air is skipped, and so are unbreakable blocks such as bedrock (destroy speed -1).
            if (state.isAir() || state.getDestroySpeed(level, pos) < 0.0F) {
                continue;
            }
            // destroyBlock applies drops, protection events and the game mode like a normal break.
            player.gameMode.destroyBlock(pos.immutable());
        }
        return true;
    }

    public static void clearCooldown(UUID uuid) {
        LAST_USE_MS.remove(uuid);
    }
}
