// Stand-in for AE2's CableBusBlockEntity (appeng.blockentity.networking): the block holding a cable part. Once in its
// level it joins the grid of a touching cable bus, or starts a grid of its own, and offers its node on every side.
package appeng.blockentity.networking;

import appeng.api.networking.IGridNode;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.parts.IPartHost;
import appeng.api.util.DimensionalBlockPos;
import appeng.core.definitions.AEBlocks;
import appeng.me.Grid;
import appeng.me.GridNode;
import appeng.parts.networking.CablePart;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class CableBusBlockEntity extends BlockEntity implements IInWorldGridNodeHost, IPartHost {
    private final CablePart cable = new CablePart();
    private GridNode node;

    public CableBusBlockEntity(BlockPos pos, BlockState state) {
        super(AEBlocks.CABLE_BUS_ENTITY, pos, state);
        cable.setPartHostInfo(null, this, this);
    }

    @Override
    public void onLoad() {
        Grid grid = null;
        for (Direction direction : Direction.values()) {
            if (level.getBlockEntity(worldPosition.relative(direction)) instanceof CableBusBlockEntity other && other.node != null) {
                grid = (Grid) other.node.getGrid();
                break;
            }
        }
        node = new GridNode(grid != null ? grid : new Grid());
        cable.updateConnections();
    }

    @Override
    public IGridNode getGridNode(Direction direction) {
        return node;
    }

    @Override
    public BlockEntity getBlockEntity() {
        return this;
    }

    @Override
    public DimensionalBlockPos getLocation() {
        return new DimensionalBlockPos(level, worldPosition);
    }
}
