package net.minecraft.network.protocol.game;

public class ClientboundSetEquipmentPacket {
}
