/*
 * Defines a sword-like weapon built directly on Item. It is single-stack, fire resistant and
 * unbreakable, with two main-hand modifiers that add Gideon's damage and speed to the player's
 * base values. canPerformAction limits its tool actions to the sword sweep, and the durability bar
 * is hidden.
 */
package br.com.torsania.truperpg.content.weapons;

import java.util.Set;

import net.minecraft.core.component.DataComponents;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.ItemAbility;

public class ItemGideon extends Item {

    /**
     * This set holds only the sweep, and canPerformAction does not defer to super, so every other
     * ability is refused.
     */
    private static final Set<ItemAbility> SUPPORTED_ACTIONS = Set.of(ItemAbilities.SWORD_SWEEP);

    public ItemGideon(Item.Properties props) {
        // Both modifiers reuse vanilla's base attack ids, so another item's modifier with the same
        // id replaces this one rather than stacking with it. ADD_VALUE adds to the player's base
        // values: damage is 1 + 50 = 51, and speed is 4 + 2 = 6 attacks per second.
        super(props
                .stacksTo(1)
                .fireResistant()
                .enchantable(15)
                .component(DataComponents.UNBREAKABLE, Unit.INSTANCE)
                .rarity(Gideon.RARITY)
                .attributes(ItemAttributeModifiers.builder()
                        .add(
                                Attributes.ATTACK_DAMAGE,
                                new AttributeModifier(BASE_ATTACK_DAMAGE_ID, Gideon.ATTACK_DAMAGE, AttributeModifier.Operation.ADD_VALUE),
                                EquipmentSlotGroup.MAINHAND
                        )
                        .add(
                                Attributes.ATTACK_SPEED,
                                new AttributeModifier(BASE_ATTACK_SPEED_ID, Gideon.ATTACK_SPEED, AttributeModifier.Operation.ADD_VALUE),
                                EquipmentSlotGroup.MAINHAND
                        )
                        .build()));
    }

    /**
     * Uses instanceof, so subclasses of ItemGideon also count.
     */
    public static boolean isGideon(ItemStack stack) {
        return stack.getItem() instanceof ItemGideon;
    }

    @Override
    public boolean canPerformAction(ItemInstance stack, ItemAbility action) {
        return SUPPORTED_ACTIONS.contains(action);
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        // Hidden because the UNBREAKABLE component means durability never changes.
        return false;
    }
}
