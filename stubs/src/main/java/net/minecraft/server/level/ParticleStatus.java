package net.minecraft.server.level;

public class ParticleStatus {
}
