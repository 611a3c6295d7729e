// Stand-in for Minecraft's Packet (net.minecraft.network.protocol): a message sent over a connection to a listener of type T.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
