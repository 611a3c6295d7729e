// Stand-in for Minecraft's MultiPlayerGameMode (net.minecraft.client.multiplayer): client-side actions sent to the server
// over the client's connection.
package net.minecraft.client.multiplayer;

import net.minecraft.network.protocol.game.ServerboundContainerButtonClickPacket;

public class MultiPlayerGameMode {
    private final ClientPacketListener connection;

    public MultiPlayerGameMode(ClientPacketListener connection) {
        this.connection = connection;
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        connection.send(new ServerboundContainerButtonClickPacket(containerId, buttonId));
    }
}
