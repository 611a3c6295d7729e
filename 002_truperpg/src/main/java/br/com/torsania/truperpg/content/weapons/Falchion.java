/*
 * Fixed stats for ItemFalchion: registry id, attack damage and speed bonuses for the main hand,
 * epic rarity, and the item tag of repair materials built through TrupeRpg.id.
 */
package br.com.torsania.truperpg.content.weapons;

import br.com.torsania.truperpg.TrupeRpg;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

public final class Falchion {
	public static final String ITEM_ID = "falchion";
	public static final float ATTACK_DAMAGE = 50.0F;
	public static final float ATTACK_SPEED = 2.0F;
	public static final Rarity RARITY = Rarity.EPIC;

	private Falchion() {
	}

	public static TagKey<Item> repairTag() {
		return TagKey.create(Registries.ITEM, TrupeRpg.id("repairs_falchion"));
	}
}
