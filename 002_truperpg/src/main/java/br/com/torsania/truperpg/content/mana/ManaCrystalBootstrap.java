/*
 * Registers the mana crystal under the "truperpg" namespace, stacking to 16 with RARE rarity, and
 * lists it in the main Trupe creative tab. init must receive the mod event bus so the deferred
 * register is attached and the tab listener added.
 */
package br.com.torsania.truperpg.content.mana;

import br.com.torsania.truperpg.content.TrupeCreativeTabBootstrap;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ManaCrystalBootstrap {

    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("truperpg");

    /**
     * Deferred handle; the ItemManaCrystal behind it exists only after ITEMS has been registered
     * on the bus by init.
     */
    public static final DeferredItem<Item> MANA_CRYSTAL =
            ITEMS.registerItem(
                    "mana_crystal",
                    ItemManaCrystal::new,
                    props -> props.stacksTo(16).rarity(Rarity.RARE));

    private ManaCrystalBootstrap() {}

    public static void init(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
        modEventBus.addListener(ManaCrystalBootstrap::addCreativeEntries);
    }

    private static void addCreativeEntries(BuildCreativeModeTabContentsEvent event) {
        // Only TRUPE_TAB receives the crystal; every other tab is ignored.
        if (event.getTabKey().equals(TrupeCreativeTabBootstrap.TRUPE_TAB)) {
            event.accept(MANA_CRYSTAL);
        }
    }
}
