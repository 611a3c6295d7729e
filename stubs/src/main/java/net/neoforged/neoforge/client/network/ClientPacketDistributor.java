package net.neoforged.neoforge.client.network;

public class ClientPacketDistributor {
}
