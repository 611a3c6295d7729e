// Stand-in for Minecraft's Blocks (net.minecraft.world.level.block): the vanilla blocks the mod names, registered by id.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.of()));
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F).sound(SoundType.STONE)));
    public static final Block COBBLESTONE = register("cobblestone", new Block(BlockBehaviour.Properties.of().requiresCorrectToolForDrops().strength(2.0F, 6.0F).sound(SoundType.STONE)));
    public static final Block DEEPSLATE = register("deepslate", new Block(BlockBehaviour.Properties.of().requiresCorrectToolForDrops().strength(3.0F, 6.0F).sound(SoundType.DEEPSLATE)));
    public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate", new Block(BlockBehaviour.Properties.of().requiresCorrectToolForDrops().strength(3.5F, 6.0F).sound(SoundType.DEEPSLATE)));
    public static final Block DIRT = register("dirt", new Block(BlockBehaviour.Properties.of().strength(0.5F).sound(SoundType.GRAVEL)));
    public static final Block OAK_LOG = register("oak_log", new Block(BlockBehaviour.Properties.of().strength(2.0F).sound(SoundType.WOOD)));
    public static final Block BIRCH_LOG = register("birch_log", new Block(BlockBehaviour.Properties.of().strength(2.0F).sound(SoundType.WOOD)));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(BlockBehaviour.Properties.of().strength(0.6F).sound(SoundType.GRASS)));
    public static final Block DIRT_PATH = register("dirt_path", new Block(BlockBehaviour.Properties.of().strength(0.65F).sound(SoundType.GRASS)));
    public static final Block FARMLAND = register("farmland", new Block(BlockBehaviour.Properties.of().strength(0.6F).sound(SoundType.GRAVEL)));
    /**
     * Minecraft's torch is a TorchBlock with no collision; this one is a plain Block, so it blocks
     * motion like any non-air block here.
     */
    public static final Block TORCH = register("torch", new Block(BlockBehaviour.Properties.of().sound(SoundType.WOOD)));
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(BlockBehaviour.Properties.of().requiresCorrectToolForDrops().strength(0.5F).sound(SoundType.STONE)));
    /**
     * No sound is set, so it keeps the default stone sound; Minecraft's cactus uses the wool
     * sound.
     */
    public static final Block CACTUS = register("cactus", new Block(BlockBehaviour.Properties.of().strength(0.4F)));
    public static final Block IRON_ORE = register("iron_ore", new Block(BlockBehaviour.Properties.of().requiresCorrectToolForDrops().strength(3.0F, 3.0F).sound(SoundType.STONE)));
    public static final CropBlock WHEAT = register("wheat", new CropBlock(BlockBehaviour.Properties.of()));
    // Still water: the block that holds the water fluid.
    public static final LiquidBlock WATER = register("water", new LiquidBlock(net.minecraft.world.level.material.Fluids.WATER, BlockBehaviour.Properties.of()));
    public static final ChestBlock CHEST = register("chest", new ChestBlock(BlockBehaviour.Properties.of().strength(2.5F).sound(SoundType.WOOD)));
    // Unbreakable: a destroy time of -1, and no loot (no item of its own here).
    public static final Block BEDROCK = register("bedrock", new Block(BlockBehaviour.Properties.of().strength(-1.0F, 3600000.0F).sound(SoundType.STONE)));

    // The vanilla data pack's block tags, for the blocks named here.
    static {
        // Tags are filled by this code at class load and hold only the blocks listed; in Minecraft
        // they come from data packs and name many more.
        tag(BlockTags.DIRT, DIRT, GRASS_BLOCK);
        tag(BlockTags.LOGS, OAK_LOG, BIRCH_LOG);
        tag(BlockTags.MINEABLE_WITH_AXE, OAK_LOG, BIRCH_LOG, CHEST);
        tag(BlockTags.MINEABLE_WITH_SHOVEL, DIRT, GRASS_BLOCK, DIRT_PATH, FARMLAND);
        tag(BlockTags.MINEABLE_WITH_PICKAXE, STONE, COBBLESTONE, DEEPSLATE, COBBLED_DEEPSLATE, MAGMA_BLOCK, IRON_ORE);
        tag(net.neoforged.neoforge.common.Tags.Blocks.ORES, IRON_ORE);
    }

    private Blocks() {
    }

    private static void tag(TagKey<Block> tag, Block... blocks) {
        for (Block block : blocks) {
            BuiltInRegistries.BLOCK.getOrThrow(tag).contents().add(BuiltInRegistries.BLOCK.wrapAsHolder(block));
        }
    }

    private static <B extends Block> B register(String name, B block) {
        BuiltInRegistries.BLOCK.register(Identifier.withDefaultNamespace(name), block);
        return block;
    }
}
