// Stand-in for Minecraft's ClientboundDisconnectPacket (net.minecraft.network.protocol.common): tells the client why its connection ends.
package net.minecraft.network.protocol.common;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;

public record ClientboundDisconnectPacket(Component reason) implements Packet<ClientGamePacketListener> {
}
