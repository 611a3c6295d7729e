// Stand-in for AE2's DimensionalBlockPos (appeng.api.util): a block position in a level.
package appeng.api.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class DimensionalBlockPos {
    private final Level level;
    private final BlockPos pos;

    public DimensionalBlockPos(Level level, BlockPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public BlockPos getPos() {
        return pos;
    }
}
