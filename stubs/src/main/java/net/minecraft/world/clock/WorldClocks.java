// Stand-in for Minecraft's WorldClocks (net.minecraft.world.clock): keys of the built-in clocks.
package net.minecraft.world.clock;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class WorldClocks {
    public static final ResourceKey<WorldClock> OVERWORLD =
            ResourceKey.create(Registries.WORLD_CLOCK, Identifier.withDefaultNamespace("overworld"));

    private WorldClocks() {
    }
}
