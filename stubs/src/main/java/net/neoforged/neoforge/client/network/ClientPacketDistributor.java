// Stand-in for NeoForge's ClientPacketDistributor (net.neoforged.neoforge.client.network): client-to-server sends, through the client's connection.
package net.neoforged.neoforge.client.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public class ClientPacketDistributor {
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection == null) {
            return;
        }
        connection.send(new ServerboundCustomPayloadPacket(payload));
        for (CustomPacketPayload more : payloads) {
            connection.send(new ServerboundCustomPayloadPacket(more));
        }
    }
}
