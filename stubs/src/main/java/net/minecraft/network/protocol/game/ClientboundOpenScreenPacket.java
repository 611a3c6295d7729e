// Stand-in for Minecraft's ClientboundOpenScreenPacket (net.minecraft.network.protocol.game): the server opened a menu
// for the player; it carries NeoForge's extra data for the client's menu factory too.
package net.minecraft.network.protocol.game;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.inventory.MenuType;

public record ClientboundOpenScreenPacket(int containerId, MenuType<?> type, Component title, RegistryFriendlyByteBuf extraData)
        implements Packet<ClientGamePacketListener> {
}
