/*
 * Registers eleven crafting materials and lists them in creative tabs. Each material is a plain
 * Item, and rarity is the only property that differs. init attaches the item register and a
 * tab-contents listener to the mod bus. The listener runs once for each tab being built and adds
 * the same eleven items, in the same order, to the vanilla ingredients tab and to the mod's main
 * tab.
 */
package br.com.torsania.truperpg.content;

import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class TrupeMaterialsBootstrap {

	/**
	 * This item register is separate from the disassembler's, so each one has to be registered on
	 * the bus on its own.
	 */
	public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("truperpg");

	/**
	 * The first argument is the registry path, and the lambda edits the default properties; only
	 * rarity is set.
	 */
	public static final DeferredItem<Item> STAR_TRUPE = ITEMS.registerItem(
			"star_trupe",
			Item::new,
			props -> props.rarity(Rarity.UNCOMMON)
	);

	/**
	 * The player-death handler also spawns this item, so changing its id affects that drop.
	 */
	public static final DeferredItem<Item> STAR_DEATH = ITEMS.registerItem(
			"star_death",
			Item::new,
			props -> props.rarity(Rarity.UNCOMMON)
	);

	public static final DeferredItem<Item> NIDAVELLIR_FRAGMENT = ITEMS.registerItem(
			"nidavellir_fragment",
			Item::new,
			props -> props.rarity(Rarity.EPIC)
	);

	public static final DeferredItem<Item> YGGDRASILITE_INGOT = ITEMS.registerItem(
			"yggdrasilite_ingot",
			Item::new,
			props -> props.rarity(Rarity.RARE)
	);

	public static final DeferredItem<Item> YGGDRASIUM_INGOT = ITEMS.registerItem(
			"yggdrasium_ingot",
			Item::new,
			props -> props.rarity(Rarity.EPIC)
	);

	public static final DeferredItem<Item> AETHERNIL_INGOT = ITEMS.registerItem(
			"aethernil_ingot",
			Item::new,
			props -> props.rarity(Rarity.UNCOMMON)
	);

	public static final DeferredItem<Item> YGGDRASILITE_CORE = ITEMS.registerItem(
			"yggdrasilite_core",
			Item::new,
			props -> props.rarity(Rarity.RARE)
	);

	public static final DeferredItem<Item> YGGDRASIUM_CORE = ITEMS.registerItem(
			"yggdrasium_core",
			Item::new,
			props -> props.rarity(Rarity.EPIC)
	);

	public static final DeferredItem<Item> AETHERNIL_CORE = ITEMS.registerItem(
			"aethernil_core",
			Item::new,
			props -> props.rarity(Rarity.UNCOMMON)
	);

	public static final DeferredItem<Item> YGGDRASIUM_ENERGY_CORE = ITEMS.registerItem(
			"yggdrasium_energy_core",
			Item::new,
			props -> props.rarity(Rarity.EPIC)
	);

	public static final DeferredItem<Item> AETHERNIL_ENERGY_CORE = ITEMS.registerItem(
			"aethernil_energy_core",
			Item::new,
			props -> props.rarity(Rarity.UNCOMMON)
	);

	private TrupeMaterialsBootstrap() {
	}

	/**
	 * Call this once during mod construction; the listener only fires after the register is
	 * attached.
	 */
	public static void init(IEventBus modEventBus) {
		ITEMS.register(modEventBus);
		modEventBus.addListener(TrupeMaterialsBootstrap::addCreativeEntries);
	}

	/**
	 * The two checks are independent, and a tab key matches at most one of them, so no item is
	 * added twice to one tab. Both lists are kept in sync by hand, so a new material has to be
	 * appended in both blocks.
	 */
	private static void addCreativeEntries(BuildCreativeModeTabContentsEvent event) {
		if (event.getTabKey().equals(CreativeModeTabs.INGREDIENTS)) {
			event.accept(STAR_TRUPE);
			event.accept(STAR_DEATH);
			event.accept(NIDAVELLIR_FRAGMENT);
			event.accept(YGGDRASILITE_INGOT);
			event.accept(YGGDRASIUM_INGOT);
			event.accept(AETHERNIL_INGOT);
			event.accept(YGGDRASILITE_CORE);
			event.accept(YGGDRASIUM_CORE);
			event.accept(AETHERNIL_CORE);
			event.accept(YGGDRASIUM_ENERGY_CORE);
			event.accept(AETHERNIL_ENERGY_CORE);
		}
		// The mod's main tab repeats the ingredients list exactly.
		if (event.getTabKey().equals(TrupeCreativeTabBootstrap.TRUPE_TAB)) {
			event.accept(STAR_TRUPE);
			event.accept(STAR_DEATH);
			event.accept(NIDAVELLIR_FRAGMENT);
			event.accept(YGGDRASILITE_INGOT);
			event.accept(YGGDRASIUM_INGOT);
			event.accept(AETHERNIL_INGOT);
			event.accept(YGGDRASILITE_CORE);
			event.accept(YGGDRASIUM_CORE);
			event.accept(AETHERNIL_CORE);
			event.accept(YGGDRASIUM_ENERGY_CORE);
			event.accept(AETHERNIL_ENERGY_CORE);
		}
	}
}
