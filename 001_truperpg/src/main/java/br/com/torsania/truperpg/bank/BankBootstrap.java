/*
 * Registers the ATM block, its block item and the bank card item in deferred registers under the
 * "truperpg" namespace, and adds both items to the bank creative tab. The static fields are
 * created when the class loads, but they only point at real objects once init has attached the
 * registers to the mod event bus. init must therefore run during mod construction; it also adds
 * the listener that fills the tab.
 */
package br.com.torsania.truperpg.bank;

import br.com.torsania.truperpg.content.TrupeCreativeTabBootstrap;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class BankBootstrap {
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("truperpg");
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("truperpg");

    /**
     * strength(2.5F) sets both the time to break the block and its explosion resistance.
     * noOcclusion keeps the block from hiding the faces of its neighbours, which matters for a
     * block whose model does not fill the whole cube.
     */
    public static final DeferredBlock<AtmBlock> ATM = BLOCKS.registerBlock(
            "atm",
            AtmBlock::new,
            properties -> properties.strength(2.5F).sound(SoundType.METAL).noOcclusion()
    );

    public static final DeferredItem<BlockItem> ATM_ITEM = ITEMS.registerSimpleBlockItem(ATM);
    public static final DeferredItem<Item> BANK_CARD = ITEMS.registerItem("bank_card", ItemBankCard::new);

    private BankBootstrap() {}

    public static void init(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        modEventBus.addListener(BankBootstrap::addCreativeEntries);
    }

    private static void addCreativeEntries(BuildCreativeModeTabContentsEvent event) {
        // This listener runs for every creative tab being built, so the key check limits the two
        // entries to the bank tab.
        if (!event.getTabKey().equals(TrupeCreativeTabBootstrap.TRUPE_BANK_TAB)) {
            return;
        }
        event.accept(ATM_ITEM);
        event.accept(BANK_CARD);
    }
}
