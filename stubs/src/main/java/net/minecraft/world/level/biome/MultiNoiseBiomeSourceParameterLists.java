// Stand-in for Minecraft's MultiNoiseBiomeSourceParameterLists (net.minecraft.world.level.biome): keys of the presets.
package net.minecraft.world.level.biome;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Has only the overworld key; Minecraft's also has the nether preset.
 */
public final class MultiNoiseBiomeSourceParameterLists {
    public static final ResourceKey<MultiNoiseBiomeSourceParameterList> OVERWORLD = ResourceKey.create(
            Registries.MULTI_NOISE_BIOME_SOURCE_PARAMETER_LIST, Identifier.withDefaultNamespace("overworld"));

    private MultiNoiseBiomeSourceParameterLists() {
    }
}
