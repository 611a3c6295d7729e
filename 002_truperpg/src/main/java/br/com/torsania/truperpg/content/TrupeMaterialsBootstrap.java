/*
 * Declares the mod's crafting-material items and lists them in creative tabs. Each item is a plain
 * Item whose only customised property is its rarity, and all of them sit in one DeferredRegister.
 * init attaches that register to the mod bus and then subscribes addCreativeEntries. When a tab is
 * built, that listener adds the thirteen materials to the vanilla Ingredients tab and to the mod's
 * main tab, and the main tab also receives the two reset items from ClassResetBootstrap.
 */
package br.com.torsania.truperpg.content;

import br.com.torsania.truperpg.content.classreset.ClassResetBootstrap;

import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class TrupeMaterialsBootstrap {
	private TrupeMaterialsBootstrap() {
	}

	/**
	 * Shares the truperpg namespace with other item registers such as ClassResetBootstrap.ITEMS,
	 * so item names must stay unique across all of them.
	 */
	public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("truperpg");

	/**
	 * Also serves as the icon of the main tab in TrupeCreativeTabBootstrap, so it must stay
	 * registered for that tab to render.
	 */
	public static final DeferredItem<Item> STAR_TRUPE = ITEMS.registerItem(
			"star_trupe",
			Item::new,
			props -> props.rarity(Rarity.UNCOMMON));

	public static final DeferredItem<Item> STAR_DEATH = ITEMS.registerItem(
			"star_death",
			Item::new,
			props -> props.rarity(Rarity.UNCOMMON));

	public static final DeferredItem<Item> NIDAVELLIR_FRAGMENT = ITEMS.registerItem(
			"nidavellir_fragment",
			Item::new,
			props -> props.rarity(Rarity.EPIC));

	/**
	 * props -> props keeps the default properties, so this item and BLANK_RUNE have the common
	 * rarity.
	 */
	public static final DeferredItem<Item> RUNE_FRAGMENT = ITEMS.registerItem(
			"rune_fragment",
			Item::new,
			props -> props);

	public static final DeferredItem<Item> BLANK_RUNE = ITEMS.registerItem(
			"blank_rune",
			Item::new,
			props -> props);

	public static final DeferredItem<Item> YGGDRASILITE_INGOT = ITEMS.registerItem(
			"yggdrasilite_ingot",
			Item::new,
			props -> props.rarity(Rarity.RARE));

	public static final DeferredItem<Item> YGGDRASIUM_INGOT = ITEMS.registerItem(
			"yggdrasium_ingot",
			Item::new,
			props -> props.rarity(Rarity.EPIC));

	public static final DeferredItem<Item> AETHERNIL_INGOT = ITEMS.registerItem(
			"aethernil_ingot",
			Item::new,
			props -> props.rarity(Rarity.UNCOMMON));

	public static final DeferredItem<Item> YGGDRASILITE_CORE = ITEMS.registerItem(
			"yggdrasilite_core",
			Item::new,
			props -> props.rarity(Rarity.RARE));

	public static final DeferredItem<Item> YGGDRASIUM_CORE = ITEMS.registerItem(
			"yggdrasium_core",
			Item::new,
			props -> props.rarity(Rarity.EPIC));

	public static final DeferredItem<Item> AETHERNIL_CORE = ITEMS.registerItem(
			"aethernil_core",
			Item::new,
			props -> props.rarity(Rarity.UNCOMMON));

	public static final DeferredItem<Item> YGGDRASIUM_ENERGY_CORE = ITEMS.registerItem(
			"yggdrasium_energy_core",
			Item::new,
			props -> props.rarity(Rarity.EPIC));

	public static final DeferredItem<Item> AETHERNIL_ENERGY_CORE = ITEMS.registerItem(
			"aethernil_energy_core",
			Item::new,
			props -> props.rarity(Rarity.UNCOMMON));

	/**
	 * Must run before the registry event fires, or the items are never registered and every
	 * DeferredItem.get() fails.
	 */
	public static void init(IEventBus modEventBus) {
		ITEMS.register(modEventBus);

		modEventBus.addListener(TrupeMaterialsBootstrap::addCreativeEntries);
	}

	/**
	 * Called once for each tab being filled. The two checks are independent, so the same thirteen
	 * materials go into both Ingredients and the main tab, and any other tab gets nothing here.
	 * Example: building TRUPE_EGGS_TAB matches neither key and returns without changes.
	 */
	private static void addCreativeEntries(BuildCreativeModeTabContentsEvent event) {
		if (event.getTabKey().equals(CreativeModeTabs.INGREDIENTS)) {
			event.accept(STAR_TRUPE);
			event.accept(STAR_DEATH);
			event.accept(NIDAVELLIR_FRAGMENT);
			event.accept(RUNE_FRAGMENT);
			event.accept(BLANK_RUNE);
			event.accept(YGGDRASILITE_INGOT);
			event.accept(YGGDRASIUM_INGOT);
			event.accept(AETHERNIL_INGOT);
			event.accept(YGGDRASILITE_CORE);
			event.accept(YGGDRASIUM_CORE);
			event.accept(AETHERNIL_CORE);
			event.accept(YGGDRASIUM_ENERGY_CORE);
			event.accept(AETHERNIL_ENERGY_CORE);
		}

		if (event.getTabKey().equals(TrupeCreativeTabBootstrap.TRUPE_TAB)) {
			event.accept(STAR_TRUPE);
			event.accept(STAR_DEATH);
			event.accept(NIDAVELLIR_FRAGMENT);
			event.accept(RUNE_FRAGMENT);
			event.accept(BLANK_RUNE);
			event.accept(YGGDRASILITE_INGOT);
			event.accept(YGGDRASIUM_INGOT);
			event.accept(AETHERNIL_INGOT);
			event.accept(YGGDRASILITE_CORE);
			event.accept(YGGDRASIUM_CORE);
			event.accept(AETHERNIL_CORE);
			event.accept(YGGDRASIUM_ENERGY_CORE);
			event.accept(AETHERNIL_ENERGY_CORE);
			// Itens de reset de raça e classe
			event.accept(ClassResetBootstrap.RESET_RACA);
			// These come from ClassResetBootstrap's separate register, so its init must also have
			// run for these entries to resolve.
			event.accept(ClassResetBootstrap.RESET_CLASSE);
		}
	}
}
