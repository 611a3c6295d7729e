package net.neoforged.neoforge.network;

public class PacketDistributor {
}
