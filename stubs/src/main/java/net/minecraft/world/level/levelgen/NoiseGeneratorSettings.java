// Stand-in for Minecraft's NoiseGeneratorSettings (net.minecraft.world.level.levelgen): world generation data, by key.
package net.minecraft.world.level.levelgen;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class NoiseGeneratorSettings {
    public static final ResourceKey<NoiseGeneratorSettings> OVERWORLD = ResourceKey.create(Registries.NOISE_SETTINGS, Identifier.withDefaultNamespace("overworld"));
}
