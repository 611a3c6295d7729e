// Stand-in for AE2's GridNode (appeng.me): a node joined to a grid; it is active and the grid booted as soon as it joins.
package appeng.me;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;

public class GridNode implements IGridNode {
    private final Grid grid;

    public GridNode(Grid grid) {
        this.grid = grid;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public boolean hasGridBooted() {
        return true;
    }

    @Override
    public IGrid getGrid() {
        return grid;
    }
}
