// Stand-in for NeoForge's Tags (net.neoforged.neoforge.common): the common "c:" tags the mod checks.
package net.neoforged.neoforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public final class Tags {
    private Tags() {
    }

    public static final class Blocks {
        public static final TagKey<Block> ORES = TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("c", "ores"));

        private Blocks() {
        }
    }
}
