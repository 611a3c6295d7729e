// Stand-in for AE2's IInWorldGridNodeHost (appeng.api.networking): a block that exposes grid nodes on its sides.
package appeng.api.networking;

import net.minecraft.core.Direction;

public interface IInWorldGridNodeHost {
    IGridNode getGridNode(Direction direction);
}
