package br.com.torsania.truperpg.content.disassembler;

import br.com.torsania.truperpg.TrupeRpg;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

/**
 * Constantes e helpers do Desmontador de Trupe.
 */
public final class TrupeDisassembler {

	/**
	 * This is the registry path, so changing it renames the item's id.
	 */
	public static final String ITEM_ID = "trupe_disassembler";
	/**
	 * Added on top of the player's base attack damage, in the main hand only.
	 */
	public static final float ATTACK_DAMAGE = 50.0F;
	/**
	 * Added to the base attack speed of 4.0, for a total of 5.2.
	 */
	public static final float ATTACK_SPEED = 1.2F;
	public static final Rarity RARITY = Rarity.EPIC;

	private TrupeDisassembler() {
	}

	/** Tag dos itens que consertam o desmontador na bigorna. */
	public static TagKey<Item> repairTag() {
		return TagKey.create(Registries.ITEM, TrupeRpg.id("repairs_trupe_disassembler"));
	}
}
