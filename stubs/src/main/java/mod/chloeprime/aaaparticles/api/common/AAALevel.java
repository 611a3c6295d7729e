// Stand-in for AAA Particles' AAALevel (mod.chloeprime.aaaparticles.api.common): spawns Effekseer effects; rendering is a no-op here.
package mod.chloeprime.aaaparticles.api.common;

import net.minecraft.world.level.Level;

public final class AAALevel {
    private AAALevel() {
    }

    public static void addParticle(Level level, ParticleEmitterInfo emitter) {
    }
}
