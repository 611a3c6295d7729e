package net.minecraft.server.level;

public class ServerPlayerGameMode {
}
