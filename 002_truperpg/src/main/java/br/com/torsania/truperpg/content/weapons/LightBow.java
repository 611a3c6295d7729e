/*
 * Holds the light bow's registry id, epic rarity and repair item tag; unlike the sword constant
 * classes it defines no damage or speed.
 */
package br.com.torsania.truperpg.content.weapons;

import br.com.torsania.truperpg.TrupeRpg;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

public final class LightBow {
	public static final String ITEM_ID = "light_bow";
	public static final Rarity RARITY = Rarity.EPIC;

	private LightBow() {
	}

	public static TagKey<Item> repairTag() {
		return TagKey.create(Registries.ITEM, TrupeRpg.id("repairs_light_bow"));
	}
}
