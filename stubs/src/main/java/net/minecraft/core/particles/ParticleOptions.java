// Stand-in for Minecraft's ParticleOptions (net.minecraft.core.particles): what a particle is, as sent to clients.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
