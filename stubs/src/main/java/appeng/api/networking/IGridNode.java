// Stand-in for AE2's IGridNode (appeng.api.networking): one node of an ME network.
package appeng.api.networking;

public interface IGridNode {
    boolean isActive();

    boolean hasGridBooted();

    IGrid getGrid();
}
