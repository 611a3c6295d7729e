package appeng.parts.networking;

public class CablePart {
}
