// Stand-in for AAA Particles' AAALevel (mod.chloeprime.aaaparticles.api.common): spawns Effekseer effects; rendering is a no-op here, the emitters added are kept per level.
package mod.chloeprime.aaaparticles.api.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.world.level.Level;

public final class AAALevel {
    private AAALevel() {
    }

    // The emitters added to each level, oldest first, as the effect manager keeps them (nothing is drawn).
    private static final Map<Level, List<ParticleEmitterInfo>> EMITTERS = new WeakHashMap<>();

    public static void addParticle(Level level, ParticleEmitterInfo emitter) {
        synchronized (EMITTERS) {
            EMITTERS.computeIfAbsent(level, key -> new ArrayList<>()).add(emitter);
        }
    }

    /** The emitters added to the level so far (stand-in only: what would be playing). */
    public static List<ParticleEmitterInfo> emitters(Level level) {
        synchronized (EMITTERS) {
            return List.copyOf(EMITTERS.getOrDefault(level, List.of()));
        }
    }
}
