// Stand-in for Minecraft's ServerboundCustomPayloadPacket (net.minecraft.network.protocol.common): carries a mod payload to the server.
package net.minecraft.network.protocol.common;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public record ServerboundCustomPayloadPacket(CustomPacketPayload payload) implements Packet<ServerGamePacketListenerImpl> {
}
