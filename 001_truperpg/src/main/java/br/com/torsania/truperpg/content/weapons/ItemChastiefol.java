/*
 * Defines a throwable trident-style weapon. Its attributes come from
 * TrupeWeaponAttributes.tridentWeapon using the Chastiefol constants, and the base class receives
 * them together with the rarity.
 */
package br.com.torsania.truperpg.content.weapons;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ItemChastiefol extends TrupeThrowableTridentItem {

    public ItemChastiefol(Item.Properties props) {
        super(props, Chastiefol.RARITY,
                TrupeWeaponAttributes.tridentWeapon(
                        Chastiefol.ITEM_ID,
                        Chastiefol.BASE_ATTACK_DAMAGE,
                        Chastiefol.ATTACK_SPEED,
                        Chastiefol.MAGIC_DAMAGE,
                        Chastiefol.TRIDENT_DAMAGE
                ));
    }

    /**
     * Uses instanceof, so subclasses of ItemChastiefol also count.
     */
    public static boolean isChastiefol(ItemStack stack) {
        return stack.getItem() instanceof ItemChastiefol;
    }
}
