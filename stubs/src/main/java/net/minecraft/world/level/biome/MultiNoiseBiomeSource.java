// Stand-in for Minecraft's MultiNoiseBiomeSource (net.minecraft.world.level.biome): biomes from a noise parameter preset.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

/**
 * Keeps the preset but, unlike Minecraft's, picks no biomes from it.
 */
public class MultiNoiseBiomeSource extends BiomeSource {
    private final Holder<MultiNoiseBiomeSourceParameterList> parameters;

    private MultiNoiseBiomeSource(Holder<MultiNoiseBiomeSourceParameterList> parameters) {
        this.parameters = parameters;
    }

    public static MultiNoiseBiomeSource createFromPreset(Holder<MultiNoiseBiomeSourceParameterList> parameters) {
        return new MultiNoiseBiomeSource(parameters);
    }
}
