package appeng.api;

public class AECapabilities {
}
