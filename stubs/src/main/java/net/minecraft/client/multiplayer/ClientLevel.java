// Stand-in for Minecraft's ClientLevel (net.minecraft.client.multiplayer): the client's copy of a level, with the level data the server sent.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.LevelData;

public class ClientLevel extends Level {
    private final LevelData levelData;

    public ClientLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess, Holder<DimensionType> dimensionType, LevelData levelData) {
        super(dimension, registryAccess, dimensionType, true);
        this.levelData = levelData;
    }

    @Override
    public LevelData getLevelData() {
        return levelData;
    }

    /** A particle the client added, as its particle engine keeps it (the stand-in draws none). */
    public record AddedParticle(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
    }

    /** The particles added to this level, oldest first; like the particle engine, at most MAX_PARTICLES are kept. */
    public static final int MAX_PARTICLES = 16384;
    public final List<AddedParticle> particles = new ArrayList<>();

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        if (particles.size() >= MAX_PARTICLES) {
            particles.remove(0);
        }
        particles.add(new AddedParticle(particle, x, y, z, dx, dy, dz));
    }

    /** What the client does with an entity the server's add-entity packet sent: adds it (its join event first). */
    public void addEntity(Entity entity) {
        addFreshEntity(entity);
    }
}
