// Stand-in for Minecraft's ClientboundCustomPayloadPacket (net.minecraft.network.protocol.common): carries a mod payload to the client.
package net.minecraft.network.protocol.common;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientGamePacketListener;

public record ClientboundCustomPayloadPacket(CustomPacketPayload payload) implements Packet<ClientGamePacketListener> {
}
