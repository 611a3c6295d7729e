// Stand-in for Minecraft's ServerboundContainerButtonClickPacket (net.minecraft.network.protocol.game): the client clicked a
// button of the open menu (an enchanting option, a menu's own button).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public record ServerboundContainerButtonClickPacket(int containerId, int buttonId) implements Packet<ServerGamePacketListenerImpl> {
}
