/*
 * Checks that a forge grill block sits inside a solid 3x3x3 cube of forge bricks and finds that
 * cube's minimum corner. findOrigin tries each of the 27 corners whose cube would contain the
 * grill. It returns the first corner for which matchesStructure finds the grill at its own
 * position and bricks at all 26 other positions. isValid only tests whether such a corner exists.
 */
package br.com.torsania.truperpg.blocks.nidavellir;

import br.com.torsania.truperpg.blocks.BlocksBootstrap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Valida se o bloco da Forja Nidavellir está dentro do cubo 3x3x3
 * e devolve a origem do multiblock.
 */
public final class NidavellirForgeMultiblock {

    private static final int SIZE = 3;

    private NidavellirForgeMultiblock() {
    }

    public static boolean isValid(Level level, BlockPos grillPos) {
        return findOrigin(level, grillPos) != null;
    }

    public static @Nullable BlockPos findOrigin(Level level, BlockPos grillPos) {
        // Returns early if the position does not hold the grill block, skipping up to 27 cube
        // scans.
        if (!level.getBlockState(grillPos).is(BlocksBootstrap.GRILL_BRICKS_NIDAVELIR_FORGE.get())) {
            return null;
        }

        int baseX = grillPos.getX();
        int baseY = grillPos.getY();
        int baseZ = grillPos.getZ();

        for (int offY = 0; offY < SIZE; offY++) {
            for (int offX = 0; offX < SIZE; offX++) {
                for (int offZ = 0; offZ < SIZE; offZ++) {
                    // Example: a grill at (10,64,10) with offsets x 1, y 0, z 2 tries corner
                    // (9,64,8), a cube spanning x 9 to 11, y 64 to 66 and z 8 to 10.
                    BlockPos origin = new BlockPos(baseX - offX, baseY - offY, baseZ - offZ);
                    if (matchesStructure(level, origin, grillPos)) {
                        return origin;
                    }
                }
            }
        }
        // No corner fits, for example when any brick of every candidate cube is missing.
        return null;
    }

    private static boolean matchesStructure(Level level, BlockPos origin, BlockPos grillPos) {
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                for (int z = 0; z < SIZE; z++) {
                    BlockPos pos = origin.offset(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    // The grill is required at grillPos, and every other cell must be a forge
                    // brick.
                    if (pos.equals(grillPos)) {
                        if (!state.is(BlocksBootstrap.GRILL_BRICKS_NIDAVELIR_FORGE.get())) {
                            return false;
                        }
                    } else if (!isBrick(state)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private static boolean isBrick(BlockState state) {
        return state.is(BlocksBootstrap.BRICKS_NIDAVELIR_FORGE.get());
    }
}
