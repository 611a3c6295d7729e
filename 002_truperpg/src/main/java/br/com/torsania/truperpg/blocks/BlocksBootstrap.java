/*
 * Declares the mod's deferred block and item registers under the "truperpg" namespace. It defines
 * six blocks, each paired with a simple block item. The static fields are created when the class
 * loads, but the entries only resolve once the registry events fire. That requires init to attach
 * both registers to the mod event bus first. init also adds a listener that puts the six items
 * into the custom blocks creative tab.
 */
package br.com.torsania.truperpg.blocks;

import br.com.torsania.truperpg.content.TrupeCreativeTabBootstrap;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.SoundType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class BlocksBootstrap {
    /**
     * Items share the blocks' namespace, so each block item gets the same id as its block.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("truperpg");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("truperpg");

    /**
     * The lambda adjusts the default properties. A single strength value sets both hardness and
     * explosion resistance to 2.5.
     */
    public static final DeferredBlock<BricksNidavelirForge> BRICKS_NIDAVELIR_FORGE = BLOCKS.registerBlock(
            "bricks_nidavelir_forge",
            BricksNidavelirForge::new,
            properties -> properties.strength(2.5F).sound(SoundType.NETHER_BRICKS));

    /**
     * The item is created from the deferred block holder, so it resolves after the block does.
     */
    public static final DeferredItem<BlockItem> BRICKS_NIDAVELIR_FORGE_ITEM = ITEMS.registerSimpleBlockItem(BRICKS_NIDAVELIR_FORGE);

    public static final DeferredBlock<GrillBricksNidavelirForge> GRILL_BRICKS_NIDAVELIR_FORGE = BLOCKS.registerBlock(
            "grill_bricks_nidavelir_forge",
            GrillBricksNidavelirForge::new,
            properties -> properties.strength(2.5F).sound(SoundType.NETHER_BRICKS));

    public static final DeferredItem<BlockItem> GRILL_BRICKS_NIDAVELIR_FORGE_ITEM = ITEMS.registerSimpleBlockItem(GRILL_BRICKS_NIDAVELIR_FORGE);

    /**
     * noOcclusion stops this block from hiding its neighbours' faces, unlike the brick blocks.
     */
    public static final DeferredBlock<AnvilNidavellirBlock> ANVIL_NIDAVELLIR = BLOCKS.registerBlock(
            "anvil_nidavellir",
            AnvilNidavellirBlock::new,
            properties -> properties.strength(5.0F).sound(SoundType.ANVIL).noOcclusion());

    public static final DeferredItem<BlockItem> ANVIL_NIDAVELLIR_ITEM = ITEMS.registerSimpleBlockItem(ANVIL_NIDAVELLIR);

    public static final DeferredBlock<RuneEnchantedTableBlock> RUNE_ENCHANTED_TABLE = BLOCKS.registerBlock(
            "rune_enchanted_table",
            RuneEnchantedTableBlock::new,
            properties -> properties.strength(2.5F).sound(SoundType.WOOD).noOcclusion());

    public static final DeferredItem<BlockItem> RUNE_ENCHANTED_TABLE_ITEM = ITEMS.registerSimpleBlockItem(RUNE_ENCHANTED_TABLE);

    /** Minerio de runa no mundo. */
    public static final DeferredBlock<RuneOreBlock> RUNE_ORE = BLOCKS.registerBlock(
            "rune_ore",
            RuneOreBlock::new,
            properties -> properties.strength(3.0F, 3.0F).requiresCorrectToolForDrops().sound(SoundType.STONE));

    public static final DeferredItem<BlockItem> RUNE_ORE_ITEM = ITEMS.registerSimpleBlockItem(RUNE_ORE);

    /**
     * Reuses the RuneOreBlock class but has a higher hardness (4.5 against 3.0) and the same 3.0
     * resistance. Both ores drop only when mined with a suitable tool.
     */
    public static final DeferredBlock<RuneOreBlock> DEEPSLATE_RUNE_ORE = BLOCKS.registerBlock(
            "deepslate_rune_ore",
            RuneOreBlock::new,
            properties -> properties.strength(4.5F, 3.0F).requiresCorrectToolForDrops().sound(SoundType.DEEPSLATE));

    public static final DeferredItem<BlockItem> DEEPSLATE_RUNE_ORE_ITEM = ITEMS.registerSimpleBlockItem(DEEPSLATE_RUNE_ORE);

    private BlocksBootstrap() {}

    /**
     * Must be called with the mod event bus before registration runs, or none of these holders
     * will resolve.
     */
    public static void init(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        modEventBus.addListener(BlocksBootstrap::addCreativeEntries);
    }

    private static void addCreativeEntries(BuildCreativeModeTabContentsEvent event) {
        // Other tabs are ignored. Items appear in the order they are accepted.
        if (event.getTabKey().equals(TrupeCreativeTabBootstrap.TRUPE_BLOCKS_TAB)) {
            event.accept(BRICKS_NIDAVELIR_FORGE_ITEM);
            event.accept(GRILL_BRICKS_NIDAVELIR_FORGE_ITEM);
            event.accept(ANVIL_NIDAVELLIR_ITEM);
            event.accept(RUNE_ENCHANTED_TABLE_ITEM);
            event.accept(RUNE_ORE_ITEM);
            event.accept(DEEPSLATE_RUNE_ORE_ITEM);
        }
    }
}
