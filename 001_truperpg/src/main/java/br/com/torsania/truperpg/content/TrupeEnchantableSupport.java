/*
 * Holds an enchantability value and an item tag, and tests stacks against that tag.
 */
package br.com.torsania.truperpg.content;

import br.com.torsania.truperpg.TrupeRpg;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class TrupeEnchantableSupport {

	public static final int ENCHANTMENT_VALUE = 15;
	public static final TagKey<Item> TAG = TagKey.create(Registries.ITEM, TrupeRpg.id("trupe_enchantable"));

	private TrupeEnchantableSupport() {
	}

	public static boolean isTrupeEnchantable(ItemStack stack) {
		// Null and empty stacks count as not enchantable before the tag is checked.
		return stack != null && !stack.isEmpty() && stack.is(TAG);
	}
}
