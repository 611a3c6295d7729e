// Stand-in for AAA Particles' ParticleEmitterInfo (mod.chloeprime.aaaparticles.api.common): what effect to emit, where, bound to which entity, with which parameters.
package mod.chloeprime.aaaparticles.api.common;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ParticleEmitterInfo {
    private final Level level;
    private final Identifier effek;
    private final Identifier emitterName;
    private final Map<Integer, Float> parameters = new HashMap<>();
    private Entity boundEntity;
    private double relX;
    private double relY;
    private double relZ;

    private ParticleEmitterInfo(Level level, Identifier effek, Identifier emitterName) {
        this.level = level;
        this.effek = effek;
        this.emitterName = emitterName;
    }

    public static ParticleEmitterInfo create(Level level, Identifier effek, Identifier emitterName) {
        return new ParticleEmitterInfo(level, effek, emitterName);
    }

    public ParticleEmitterInfo bindOnEntity(Entity entity) {
        this.boundEntity = entity;
        return this;
    }

    public ParticleEmitterInfo entitySpaceRelativePosition(double x, double y, double z) {
        this.relX = x;
        this.relY = y;
        this.relZ = z;
        return this;
    }

    public ParticleEmitterInfo parameter(int index, float value) {
        parameters.put(index, value);
        return this;
    }

    public Identifier effek() {
        return effek;
    }

    public Identifier emitterName() {
        return emitterName;
    }

    public Entity boundEntity() {
        return boundEntity;
    }

    /** The dynamic parameter at index, 0 when unset. */
    public float parameter(int index) {
        return parameters.getOrDefault(index, 0.0F);
    }
}
