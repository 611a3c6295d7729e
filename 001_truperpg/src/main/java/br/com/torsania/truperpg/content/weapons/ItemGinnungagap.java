/*
 * Defines a single-stack, fire-resistant, unbreakable item whose only attribute change is extra
 * main-hand attack speed, plus a check that recognises it in a stack.
 */
package br.com.torsania.truperpg.content.weapons;

import net.minecraft.core.component.DataComponents;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;

public class ItemGinnungagap extends Item {
    public ItemGinnungagap(Properties properties) {
        // ADD_VALUE adds 1.0 to the holder's attack speed while the item is in the main hand, so a
        // player's base of 4.0 becomes 5.0. No attack damage modifier is set here.
        super(properties.stacksTo(1)
                .fireResistant()
                .enchantable(15)
                .component(DataComponents.UNBREAKABLE, Unit.INSTANCE)
                .rarity(Ginnungagap.RARITY)
                .attributes(ItemAttributeModifiers.builder()
                        .add(Attributes.ATTACK_SPEED,
                                new AttributeModifier(BASE_ATTACK_SPEED_ID, 1.0,
                                        AttributeModifier.Operation.ADD_VALUE),
                                EquipmentSlotGroup.MAINHAND)
                        .build()));
    }

    public static boolean isGinnungagap(ItemStack stack) {
        return stack.getItem() instanceof ItemGinnungagap;
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        return false;
    }
}
