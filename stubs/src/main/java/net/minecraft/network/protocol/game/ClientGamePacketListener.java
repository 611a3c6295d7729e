// Stand-in for Minecraft's ClientGamePacketListener (net.minecraft.network.protocol.game): the client side that receives game packets.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
