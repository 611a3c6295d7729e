// Stand-in for Minecraft's NoiseBasedChunkGenerator (net.minecraft.world.level.levelgen): a noise generator's inputs.
package net.minecraft.world.level.levelgen;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class NoiseBasedChunkGenerator extends ChunkGenerator {
    /**
     * Only stores its inputs; Minecraft's generator also builds terrain from them.
     */
    private final BiomeSource biomeSource;
    private final Holder<NoiseGeneratorSettings> settings;

    public NoiseBasedChunkGenerator(BiomeSource biomeSource, Holder<NoiseGeneratorSettings> settings) {
        this.biomeSource = biomeSource;
        this.settings = settings;
    }
}
