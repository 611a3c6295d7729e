package net.minecraft.server;

public interface MinecraftServer {
}
