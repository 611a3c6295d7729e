/*
 * Defines a mace that can also perform the default axe actions. It is a single-stack,
 * fire-resistant, unbreakable epic item. Its attribute modifiers come from
 * TrupeWeaponAttributes.magicMaceWeapon using the Aldan constants.
 */
package br.com.torsania.truperpg.content.weapons;

import net.minecraft.core.component.DataComponents;
import net.minecraft.util.Unit;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MaceItem;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.ItemAbility;

public class ItemAldan extends MaceItem {

    public ItemAldan(Item.Properties props) {
        // Enchantability 15 matches the suit armor. UNBREAKABLE stops durability loss, which is
        // why isBarVisible returns false.
        super(props
                .stacksTo(1)
                .fireResistant()
                .enchantable(15)
                .component(DataComponents.UNBREAKABLE, Unit.INSTANCE)
                .rarity(Aldan.RARITY)
                .attributes(TrupeWeaponAttributes.magicMaceWeapon(
                        Aldan.ITEM_ID,
                        Aldan.BASE_ATTACK_DAMAGE,
                        Aldan.ATTACK_SPEED,
                        Aldan.MAGIC_DAMAGE
                )));
    }

    /**
     * Uses instanceof, so subclasses of ItemAldan also count.
     */
    public static boolean isAldan(ItemStack stack) {
        return stack.getItem() instanceof ItemAldan;
    }

    @Override
    public boolean canPerformAction(ItemInstance stack, ItemAbility action) {
        // Adds the NeoForge default axe actions, such as stripping logs, on top of the mace's own
        // actions. Any other action is passed to MaceItem.
        return ItemAbilities.DEFAULT_AXE_ACTIONS.contains(action) || super.canPerformAction(stack, action);
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        return false;
    }
}
