/*
 * Registers the disassembler item with its anvil repair tag and adds it to the vanilla tools tab
 * and the mod's main tab. init must receive the mod event bus so that both the item register and
 * the tab listener are attached.
 */
package br.com.torsania.truperpg.content.disassembler;

import br.com.torsania.truperpg.content.TrupeCreativeTabBootstrap;

import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class TrupeDisassemblerBootstrap {

	public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("truperpg");

	/**
	 * The repair tag is applied to the properties before the item's constructor adds its own
	 * settings.
	 */
	public static final DeferredItem<Item> TRUPE_DISASSEMBLER = ITEMS.registerItem(
			TrupeDisassembler.ITEM_ID,
			props -> new ItemTrupeDisassembler(props.repairable(TrupeDisassembler.repairTag()))
	);

	private TrupeDisassemblerBootstrap() {
	}

	public static void init(IEventBus modEventBus) {
		ITEMS.register(modEventBus);
		modEventBus.addListener(TrupeDisassemblerBootstrap::addCreativeEntries);
	}

	private static void addCreativeEntries(BuildCreativeModeTabContentsEvent event) {
		// Every other tab returns early; each of these two tabs gets the item once.
		if (!event.getTabKey().equals(CreativeModeTabs.TOOLS_AND_UTILITIES)
				&& !event.getTabKey().equals(TrupeCreativeTabBootstrap.TRUPE_TAB)) {
			return;
		}
		event.accept(TRUPE_DISASSEMBLER);
	}
}
