/*
 * Picks the rarity to show for an item stack. A null or empty stack counts as common, and a rarity
 * component set on the stack wins. Otherwise the item's default instance supplies the rarity,
 * falling back to common.
 */
package br.com.torsania.truperpg.client.economy;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;

public final class VanillaItemRaritySupport {
	private VanillaItemRaritySupport() {
	}

	public static Rarity effectiveRarity(ItemStack stack) {
		if (stack == null || stack.isEmpty()) {
			return Rarity.COMMON;
		}
		Rarity onStack = stack.get(DataComponents.RARITY);
		if (onStack != null) {
			return onStack;
		}
		return stack.getItem().getDefaultInstance().getOrDefault(DataComponents.RARITY, Rarity.COMMON);
	}
}
