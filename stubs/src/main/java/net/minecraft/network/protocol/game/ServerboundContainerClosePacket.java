// Stand-in for Minecraft's ServerboundContainerClosePacket (net.minecraft.network.protocol.game): the client closed its
// menu's screen; the server closes the menu.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public record ServerboundContainerClosePacket(int containerId) implements Packet<ServerGamePacketListenerImpl> {
}
