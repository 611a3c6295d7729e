/*
 * Extends the vanilla bow, keeping its shooting behaviour, and adds single stacking, fire
 * resistance, enchantability 15, the UNBREAKABLE component and LightBow's rarity, with the
 * durability bar hidden.
 */
package br.com.torsania.truperpg.content.weapons;

import net.minecraft.core.component.DataComponents;
import net.minecraft.util.Unit;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ItemLightBow extends BowItem {
	public ItemLightBow(Properties properties) {
		super(properties
				.stacksTo(1)
				.fireResistant()
				.enchantable(15)
				.component(DataComponents.UNBREAKABLE, Unit.INSTANCE)
				.rarity(LightBow.RARITY));
	}

	public static boolean isBow(ItemStack stack) {
		// Matches only ItemLightBow and its subclasses, not vanilla bows.
		return stack.getItem() instanceof ItemLightBow;
	}

	@Override
	public boolean isBarVisible(ItemStack stack) {
		return false;
	}
}
