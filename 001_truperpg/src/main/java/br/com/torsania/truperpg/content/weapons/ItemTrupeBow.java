/*
 * Defines a single-stack, fire-resistant, unbreakable bow that keeps BowItem's shooting behaviour
 * and adds no attribute modifiers.
 */
package br.com.torsania.truperpg.content.weapons;

import net.minecraft.core.component.DataComponents;
import net.minecraft.util.Unit;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ItemTrupeBow extends BowItem {
    public ItemTrupeBow(Properties properties) {
        super(properties.stacksTo(1)
                .fireResistant()
                .enchantable(15)
                .component(DataComponents.UNBREAKABLE, Unit.INSTANCE)
                .rarity(TrupeBow.RARITY));
    }

    public static boolean isBow(ItemStack stack) {
        return stack.getItem() instanceof ItemTrupeBow;
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        return false;
    }
}
