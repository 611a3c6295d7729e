package appeng.api.networking;

public class IGrid {
}
