// Stand-in for NeoForge's ClientPacketDistributor (net.neoforged.neoforge.client.network): client-to-server sends; no network here, so a no-op.
package net.neoforged.neoforge.client.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public class ClientPacketDistributor {
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
    }
}
