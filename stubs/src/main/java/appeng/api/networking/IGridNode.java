package appeng.api.networking;

public class IGridNode {
}
