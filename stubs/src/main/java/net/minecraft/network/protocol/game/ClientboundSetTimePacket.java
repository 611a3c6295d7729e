package net.minecraft.network.protocol.game;

public class ClientboundSetTimePacket {
}
