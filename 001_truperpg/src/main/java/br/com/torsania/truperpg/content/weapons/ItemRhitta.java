/*
 * Defines a single-stack, unbreakable main-hand weapon that adds attack damage and speed and
 * reports sweep attacks as the one ability it supports.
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

public class ItemRhitta extends Item {
    /**
     * Immutable set consulted by canPerformAction; any ability not in it, such as a tool action,
     * is answered with false.
     */
    private static final Set<ItemAbility> SUPPORTED_ACTIONS = Set.of(
            ItemAbilities.SWORD_SWEEP
    );

    public ItemRhitta(Properties properties) {
        // ADD_VALUE puts both bonuses on top of the holder's base in the main hand only: a player
        // with 1.0 damage and 4.0 speed ends up at 51.0 and 6.0. These literals match
        // Rhitta.ATTACK_DAMAGE and ATTACK_SPEED but are written out rather than read from those
        // constants.
        super(properties.stacksTo(1)
                .fireResistant()
                .enchantable(15)
                .component(DataComponents.UNBREAKABLE, Unit.INSTANCE)
                .rarity(Rhitta.RARITY)
                .attributes(ItemAttributeModifiers.builder()
                        .add(Attributes.ATTACK_DAMAGE,
                                new AttributeModifier(BASE_ATTACK_DAMAGE_ID, 50.0,
                                        AttributeModifier.Operation.ADD_VALUE),
                                EquipmentSlotGroup.MAINHAND)
                        .add(Attributes.ATTACK_SPEED,
                                new AttributeModifier(BASE_ATTACK_SPEED_ID, 2.0,
                                        AttributeModifier.Operation.ADD_VALUE),
                                EquipmentSlotGroup.MAINHAND)
                        .build()));
    }

    public static boolean isRhitta(ItemStack stack) {
        // Matches this class and its subclasses.
        return stack.getItem() instanceof ItemRhitta;
    }

    @Override
    public boolean canPerformAction(ItemInstance stack, ItemAbility itemAbility) {
        return SUPPORTED_ACTIONS.contains(itemAbility);
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        return false;
    }
}
