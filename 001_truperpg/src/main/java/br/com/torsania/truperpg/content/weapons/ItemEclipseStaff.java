/*
 * Defines a throwable trident-style weapon. Its attributes come from
 * TrupeWeaponAttributes.tridentWeapon using the EclipseStaff constants, and the base class
 * receives them together with the rarity.
 */
package br.com.torsania.truperpg.content.weapons;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ItemEclipseStaff extends TrupeThrowableTridentItem {

    public ItemEclipseStaff(Item.Properties props) {
        super(props, EclipseStaff.RARITY,
                TrupeWeaponAttributes.tridentWeapon(
                        EclipseStaff.ITEM_ID,
                        EclipseStaff.BASE_ATTACK_DAMAGE,
                        EclipseStaff.ATTACK_SPEED,
                        EclipseStaff.MAGIC_DAMAGE,
                        EclipseStaff.TRIDENT_DAMAGE
                ));
    }

    /**
     * Uses instanceof, so subclasses of ItemEclipseStaff also count.
     */
    public static boolean isEclipseStaff(ItemStack stack) {
        return stack.getItem() instanceof ItemEclipseStaff;
    }
}
