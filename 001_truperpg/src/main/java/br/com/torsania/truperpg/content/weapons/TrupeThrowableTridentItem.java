/*
 * Abstract base for throwable trident items: subclasses pass a rarity and a modifier set, and the
 * constructor adds the shared single-stack, fire-resistant, unbreakable, enchantable defaults
 * before TridentItem receives the properties.
 */
package br.com.torsania.truperpg.content.weapons;

import net.minecraft.core.component.DataComponents;
import net.minecraft.util.Unit;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.component.ItemAttributeModifiers;

public abstract class TrupeThrowableTridentItem extends TridentItem {
    protected TrupeThrowableTridentItem(Properties properties, Rarity rarity, ItemAttributeModifiers attributes) {
        super(applyDefaults(properties, rarity, attributes));
    }

    /**
     * Static because the call to super has to come first, so the properties can only be changed
     * inside its argument. Calling attributes here replaces any attribute set the caller already
     * put on properties.
     */
    private static Properties applyDefaults(Properties properties, Rarity rarity,
                                            ItemAttributeModifiers attributes) {
        return properties.stacksTo(1)
                .fireResistant()
                .enchantable(15)
                .component(DataComponents.UNBREAKABLE, Unit.INSTANCE)
                .rarity(rarity)
                .attributes(attributes);
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        return false;
    }

    /**
     * An empty stack returns false before its item is read; an instance of any subclass counts.
     */
    public static boolean isTrupeThrowableTrident(ItemStack stack) {
        return !stack.isEmpty() && stack.getItem() instanceof TrupeThrowableTridentItem;
    }
}
