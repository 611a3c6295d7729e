package net.neoforged.neoforge.network.handling;

public class IPayloadContext {
}
