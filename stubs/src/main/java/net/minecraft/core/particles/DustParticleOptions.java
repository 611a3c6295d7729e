// Stand-in for Minecraft's DustParticleOptions (net.minecraft.core.particles): a coloured dust particle and its scale.
package net.minecraft.core.particles;

public record DustParticleOptions(int color, float scale) implements ParticleOptions {
}
