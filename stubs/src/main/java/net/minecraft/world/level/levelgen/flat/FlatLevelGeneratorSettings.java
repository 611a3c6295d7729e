// Stand-in for Minecraft's FlatLevelGeneratorSettings (net.minecraft.world.level.levelgen.flat): a superflat's biome,
// structure overrides and features.
package net.minecraft.world.level.levelgen.flat;

import java.util.List;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderSet;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.StructureSet;

public class FlatLevelGeneratorSettings {
    private final Optional<HolderSet<StructureSet>> structureOverrides;
    private final Holder<Biome> biome;
    private final List<Holder<PlacedFeature>> lakes;

    public FlatLevelGeneratorSettings(Optional<HolderSet<StructureSet>> structureOverrides, Holder<Biome> biome, List<Holder<PlacedFeature>> lakes) {
        this.structureOverrides = structureOverrides;
        this.biome = biome;
        this.lakes = lakes;
    }

    /**
     * Sets only the plains biome and ignores the structure and feature getters, unlike Minecraft,
     * whose default has layers and villages.
     */
    public static FlatLevelGeneratorSettings getDefault(HolderGetter<Biome> biomes, HolderGetter<StructureSet> structures, HolderGetter<PlacedFeature> features) {
        return new FlatLevelGeneratorSettings(Optional.empty(), biomes.getOrThrow(Biomes.PLAINS), List.of());
    }
}
