// Stand-in for Minecraft's ParticleStatus (net.minecraft.server.level): how many particles the client shows.
package net.minecraft.server.level;

public enum ParticleStatus {
    ALL,
    DECREASED,
    MINIMAL
}
