// Stand-in for AE2's IPartHost (appeng.api.parts): the block entity holding cable parts.
package appeng.api.parts;

import appeng.api.util.DimensionalBlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface IPartHost {
    BlockEntity getBlockEntity();

    DimensionalBlockPos getLocation();
}
