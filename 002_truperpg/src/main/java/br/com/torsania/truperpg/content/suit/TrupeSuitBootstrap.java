/*
 * Registers eight armor items, one per piece for each of the two suit types, in a deferred item
 * register under the "truperpg" namespace, and lists them in the combat creative tab and the mod's
 * own tab. The static fields are created when the class loads, each through register, which takes
 * the item id and armor material from TrupeSuitType. init must then be called with the mod event
 * bus so the register and the tab listener are attached.
 */
package br.com.torsania.truperpg.content.suit;

import br.com.torsania.truperpg.content.TrupeCreativeTabBootstrap;

import net.minecraft.core.component.DataComponents;
import net.minecraft.util.Unit;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class TrupeSuitBootstrap {
	/**
	 * Must stay above the DeferredItem fields, because static initializers run in textual order
	 * and each register call below uses ITEMS.
	 */
	public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("truperpg");

	public static final DeferredItem<Item> TRUPESUIT_HELMET = register(TrupeSuitType.TRUPESUIT, TrupeSuitType.SuitPiece.HELMET);
	public static final DeferredItem<Item> TRUPESUIT_BODYARMOR = register(TrupeSuitType.TRUPESUIT, TrupeSuitType.SuitPiece.BODYARMOR);
	public static final DeferredItem<Item> TRUPESUIT_PANTS = register(TrupeSuitType.TRUPESUIT, TrupeSuitType.SuitPiece.PANTS);
	public static final DeferredItem<Item> TRUPESUIT_BOOTS = register(TrupeSuitType.TRUPESUIT, TrupeSuitType.SuitPiece.BOOTS);

	public static final DeferredItem<Item> NOCTURNE_HELMET = register(TrupeSuitType.NOCTURNE, TrupeSuitType.SuitPiece.HELMET);
	public static final DeferredItem<Item> NOCTURNE_BODYARMOR = register(TrupeSuitType.NOCTURNE, TrupeSuitType.SuitPiece.BODYARMOR);
	public static final DeferredItem<Item> NOCTURNE_PANTS = register(TrupeSuitType.NOCTURNE, TrupeSuitType.SuitPiece.PANTS);
	public static final DeferredItem<Item> NOCTURNE_BOOTS = register(TrupeSuitType.NOCTURNE, TrupeSuitType.SuitPiece.BOOTS);

	private TrupeSuitBootstrap() {
	}

	/**
	 * Builds the id from the suit and piece, so TRUPESUIT with HELMET gives "trupesuit_helmet".
	 * The factory layers onto the supplied properties the suit's shared material with the piece's
	 * ArmorType, fire resistance, enchantability 15 and the UNBREAKABLE component.
	 */
	private static DeferredItem<Item> register(TrupeSuitType suit, TrupeSuitType.SuitPiece piece) {
		return ITEMS.registerItem(
				suit.itemId(piece),
				props -> new ItemTrupeSuitArmor(props
						.humanoidArmor(suit.material(), piece.armorType)
						.fireResistant()
						.enchantable(15)
						.component(DataComponents.UNBREAKABLE, Unit.INSTANCE),
						suit,
						piece
				)
		);
	}

	public static void init(IEventBus modEventBus) {
		// Attaching the register to the mod bus is what makes the deferred entries actually
		// register.
		ITEMS.register(modEventBus);
		modEventBus.addListener(TrupeSuitBootstrap::addCreativeEntries);
	}

	private static void addCreativeEntries(BuildCreativeModeTabContentsEvent event) {
		// Any tab other than COMBAT and the mod's own tab returns here, so the eight items are
		// added to those two tabs only.
		if (!event.getTabKey().equals(CreativeModeTabs.COMBAT) && !event.getTabKey().equals(TrupeCreativeTabBootstrap.TRUPE_TAB)) {
			return;
		}

		event.accept(TRUPESUIT_HELMET);
		event.accept(TRUPESUIT_BODYARMOR);
		event.accept(TRUPESUIT_PANTS);
		event.accept(TRUPESUIT_BOOTS);

		event.accept(NOCTURNE_HELMET);
		event.accept(NOCTURNE_BODYARMOR);
		event.accept(NOCTURNE_PANTS);
		event.accept(NOCTURNE_BOOTS);
	}
}
