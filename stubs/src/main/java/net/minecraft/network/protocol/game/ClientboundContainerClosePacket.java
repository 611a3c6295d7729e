// Stand-in for Minecraft's ClientboundContainerClosePacket (net.minecraft.network.protocol.game): the server closed the
// player's menu; the client closes its screen.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundContainerClosePacket(int containerId) implements Packet<ClientGamePacketListener> {
}
