// Stand-in for Minecraft's ServerGamePacketListenerImpl (net.minecraft.server.network): a player's connection; records what is sent.
package net.minecraft.server.network;

import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundDisconnectPacket;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public ServerPlayer player;
    private final SocketAddress remoteAddress;
    private final List<Object> sent = new ArrayList<>();

    public ServerGamePacketListenerImpl(ServerPlayer player, SocketAddress remoteAddress) {
        this.player = player;
        this.remoteAddress = remoteAddress;
    }

    public void send(Packet<?> packet) {
        // Only records the packet in a list, unlike Minecraft, which sends it over the player's
        // connection.
        sent.add(packet);
    }

    public List<Object> sent() {
        return sent;
    }

    public void disconnect(Component reason) {
        send(new ClientboundDisconnectPacket(reason));
        player.disconnect();
    }

    public SocketAddress getRemoteAddress() {
        return remoteAddress;
    }
}
