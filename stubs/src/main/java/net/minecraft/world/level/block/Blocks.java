// Stand-in for Minecraft's Blocks (net.minecraft.world.level.block): the vanilla blocks the mod names, registered by id.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.of()));
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.of().strength(1.5F, 6.0F).sound(SoundType.STONE)));
    public static final Block COBBLESTONE = register("cobblestone", new Block(BlockBehaviour.Properties.of().strength(2.0F, 6.0F).sound(SoundType.STONE)));
    public static final Block DEEPSLATE = register("deepslate", new Block(BlockBehaviour.Properties.of().strength(3.0F, 6.0F).sound(SoundType.DEEPSLATE)));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(BlockBehaviour.Properties.of().strength(0.6F).sound(SoundType.GRASS)));
    public static final Block DIRT_PATH = register("dirt_path", new Block(BlockBehaviour.Properties.of().strength(0.65F).sound(SoundType.GRASS)));
    public static final Block FARMLAND = register("farmland", new Block(BlockBehaviour.Properties.of().strength(0.6F).sound(SoundType.GRAVEL)));
    public static final Block TORCH = register("torch", new Block(BlockBehaviour.Properties.of().sound(SoundType.WOOD)));
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(BlockBehaviour.Properties.of().strength(0.5F).sound(SoundType.STONE)));
    public static final Block CACTUS = register("cactus", new Block(BlockBehaviour.Properties.of().strength(0.4F)));
    public static final ChestBlock CHEST = register("chest", new ChestBlock(BlockBehaviour.Properties.of().strength(2.5F).sound(SoundType.WOOD)));

    private Blocks() {
    }

    private static <B extends Block> B register(String name, B block) {
        BuiltInRegistries.BLOCK.register(Identifier.withDefaultNamespace(name), block);
        return block;
    }
}
