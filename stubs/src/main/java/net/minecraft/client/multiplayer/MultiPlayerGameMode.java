// Stand-in for Minecraft's MultiPlayerGameMode (net.minecraft.client.multiplayer): client-side actions sent to the server; no server connection here, so no-ops.
package net.minecraft.client.multiplayer;

public class MultiPlayerGameMode {
    public void handleInventoryButtonClick(int containerId, int buttonId) {
    }
}
