// Stand-in for NeoForge's DeferredBlock (net.neoforged.neoforge.registries): a deferred holder of a block.
package net.neoforged.neoforge.registries;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;

public class DeferredBlock<T extends Block> extends DeferredHolder<Block, T> {
    protected DeferredBlock(ResourceKey<Block> key, Identifier id) {
        super(key, id);
    }
}
