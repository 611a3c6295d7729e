// Stand-in for Minecraft's ClientPacketListener (net.minecraft.client.multiplayer): the client's connection; what it sends goes to the server.
package net.minecraft.client.multiplayer;

import java.util.function.Consumer;
import net.minecraft.network.protocol.Packet;

public class ClientPacketListener {
    private final Consumer<Packet<?>> toServer;

    public ClientPacketListener(Consumer<Packet<?>> toServer) {
        this.toServer = toServer;
    }

    public void send(Packet<?> packet) {
        toServer.accept(packet);
    }
}
