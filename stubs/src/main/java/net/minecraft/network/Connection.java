// Stand-in for Minecraft's Connection (net.minecraft.network): a client connection that stays open until disconnected.
package net.minecraft.network;

import net.minecraft.network.chat.Component;

public class Connection {
    private boolean connected = true;
    private Component disconnectedReason;

    public boolean isConnected() {
        return connected;
    }

    public void disconnect(Component reason) {
        connected = false;
        disconnectedReason = reason;
    }

    public Component getDisconnectedReason() {
        return disconnectedReason;
    }
}
