/*
 * Registers the race-reset and class-reset items, each built by its own Item subclass, with epic
 * rarity and at most 16 per stack.
 */
package br.com.torsania.truperpg.content.classreset;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registro dos itens de reset de raça e classe.
 */
public final class ClassResetBootstrap {

	/**
	 * A second item register in the truperpg namespace, separate from
	 * TrupeMaterialsBootstrap.ITEMS. It is attached only through this class's own init.
	 */
	public static final DeferredRegister.Items ITEMS =
			DeferredRegister.createItems("truperpg");

	// ====== RESET DE RAÇA (alvo: Raça) ======
	public static final DeferredItem<Item> RESET_RACA = ITEMS.registerItem(
			"reset_raca",
			ItemResetRaca::new,
			(Item.Properties props) -> props.stacksTo(16).rarity(Rarity.EPIC));

	// ====== RESET DE CLASSE (alvo: Classe) ======
	public static final DeferredItem<Item> RESET_CLASSE = ITEMS.registerItem(
			"reset_classe",
			ItemResetClasse::new,
			(Item.Properties props) -> props.stacksTo(16).rarity(Rarity.EPIC));

	private ClassResetBootstrap() {
	}

	/**
	 * Without this call, RESET_RACA and RESET_CLASSE never resolve.
	 */
	public static void init(IEventBus modEventBus) {
		ITEMS.register(modEventBus);
	}
}
