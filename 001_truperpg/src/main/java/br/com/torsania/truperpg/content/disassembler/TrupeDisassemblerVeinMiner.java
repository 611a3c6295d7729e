/*
 * Breaks a connected group of matching blocks outward from a block the player just broke. It runs
 * a breadth-first search over face-adjacent positions, with a visited set so that each position is
 * handled once. Each position that matches the origin is broken as the player. A thread-local flag
 * turns away nested calls, and the count of blocks broken caps the whole run.
 */
package br.com.torsania.truperpg.content.disassembler;

import br.com.torsania.truperpg.TrupeRpg;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Breaks a connected vein of blocks via {@code player.gameMode.destroyBlock},
 * so tools, enchantments and drops behave as if the player mined each block.
 */
public final class TrupeDisassemblerVeinMiner {

    /**
     * Counts only blocks whose destroy call succeeded; the origin is not counted, so one call can
     * remove up to 128 blocks besides it.
     */
    private static final int MAX_BLOCKS = 128;
    /**
     * Re-entrancy guard, since breaking a block through the player can fire break handling that
     * calls veinMine again on the same thread; a nested call returns at once.
     */
    private static final ThreadLocal<Boolean> ACTIVE = ThreadLocal.withInitial(() -> false);

    private static final TagKey<Block> VEIN_TAG = TagKey.create(Registries.BLOCK, TrupeRpg.id("disassembler_vein"));

    private TrupeDisassemblerVeinMiner() {}

    /**
     * True for blocks in this mod's own vein tag or in the vanilla logs tag.
     */
    public static boolean canVeinBlock(BlockState state) {
        return state.is(VEIN_TAG) || state.is(BlockTags.LOGS);
    }

    public static void veinMine(Level level, BlockPos origin, BlockState originState, ServerPlayer player, ItemStack tool) {
        if (ACTIVE.get()) {
            return;
        }
        ACTIVE.set(true);
        try {
            Block targetBlock = originState.getBlock();
            Queue<BlockPos> queue = new ArrayDeque<>();
            Set<BlockPos> visited = new HashSet<>();
            queue.add(origin);

            int mined = 0;
            // Once 128 blocks are broken, any positions still queued are dropped.
            while (!queue.isEmpty() && mined < MAX_BLOCKS) {
                BlockPos pos = queue.poll();
                // A position can be queued by several neighbours before it is polled, so repeats
                // are skipped here.
                if (!visited.add(pos)) {
                    continue;
                }
                // The origin itself is not broken here, but the search still spreads from it.
                if (!pos.equals(origin)) {
                    BlockState state = level.getBlockState(pos);
                    // A position that does not match is skipped and does not spread further.
                    // Because any two logs count as the same vein type, an oak log origin also
                    // takes birch logs.
                    if (state.getBlock() != targetBlock && !sameVeinType(state, originState)) {
                        continue;
                    }

                    // A failed destroy is not counted, but the search still spreads from that
                    // position.
                    if (player.gameMode.destroyBlock(pos)) {
                        mined++;
                    }
                }

                // The 3x3x3 cube holds 27 positions, and isAdjacent keeps only the 6 that share a
                // face, so diagonal blocks are not joined. The copy is needed because this
                // iterator reuses one mutable position.
                for (BlockPos neighbor : BlockPos.betweenClosed(pos.offset(-1, -1, -1), pos.offset(1, 1, 1))) {
                    if (visited.contains(neighbor)) {
                        continue;
                    }
                    if (isAdjacent(pos, neighbor)) {
                        queue.add(neighbor.immutable());
                    }
                }
            }
        } finally {
            // Runs even if breaking a block throws, so a later vein is not blocked for good.
            ACTIVE.set(false);
        }
    }

    private static boolean isAdjacent(BlockPos a, BlockPos b) {
        return a.distManhattan(b) == 1;
    }

    private static boolean sameVeinType(BlockState a, BlockState b) {
        if (a.getBlock() == b.getBlock()) {
            return true;
        }
        return a.is(BlockTags.LOGS) && b.is(BlockTags.LOGS);
    }
}
