/*
 * Defines a sword-like item that stacks to one, is unbreakable and fire resistant, and takes its
 * rarity and combat stats from DestruidoraDeDemonios. The constructor layers these settings onto
 * the properties it receives, so the registering code passes only base properties.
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

public class ItemDestruidoraDeDemonios extends Item {
	private static final Set<ItemAbility> SUPPORTED_ACTIONS = Set.of(ItemAbilities.SWORD_SWEEP);

	public ItemDestruidoraDeDemonios(Properties properties) {
		// Both modifiers reuse Item's base ids with ADD_VALUE in MAINHAND, so while held the item
		// adds 50 to attack damage and 2.0 to attack speed.
		super(properties
				.stacksTo(1)
				.fireResistant()
				.enchantable(15)
				.component(DataComponents.UNBREAKABLE, Unit.INSTANCE)
				.rarity(DestruidoraDeDemonios.RARITY)
				.attributes(ItemAttributeModifiers.builder()
						.add(
								Attributes.ATTACK_DAMAGE,
								new AttributeModifier(
										BASE_ATTACK_DAMAGE_ID,
										DestruidoraDeDemonios.ATTACK_DAMAGE,
										AttributeModifier.Operation.ADD_VALUE
								),
								EquipmentSlotGroup.MAINHAND
						)
						.add(
								Attributes.ATTACK_SPEED,
								new AttributeModifier(
										BASE_ATTACK_SPEED_ID,
										DestruidoraDeDemonios.ATTACK_SPEED,
										AttributeModifier.Operation.ADD_VALUE
								),
								EquipmentSlotGroup.MAINHAND
						)
						.build()
				));
	}

	/**
	 * Uses instanceof, so subclasses also match and any other item gives false.
	 */
	public static boolean isDestruidoraDeDemonios(ItemStack stack) {
		return stack.getItem() instanceof ItemDestruidoraDeDemonios;
	}

	@Override
	public boolean canPerformAction(ItemInstance stack, ItemAbility action) {
		return SUPPORTED_ACTIONS.contains(action);
	}

	@Override
	public boolean isBarVisible(ItemStack stack) {
		return false;
	}
}
