/*
 * Defines a throwable trident-style weapon. Its attributes come from
 * TrupeWeaponAttributes.tridentWeapon using the Ametista constants, and the base class receives
 * them together with the rarity.
 */
package br.com.torsania.truperpg.content.weapons;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ItemAmetista extends TrupeThrowableTridentItem {

    public ItemAmetista(Item.Properties props) {
        super(props, Ametista.RARITY,
                TrupeWeaponAttributes.tridentWeapon(
                        Ametista.ITEM_ID,
                        Ametista.BASE_ATTACK_DAMAGE,
                        Ametista.ATTACK_SPEED,
                        Ametista.MAGIC_DAMAGE,
                        Ametista.TRIDENT_DAMAGE
                ));
    }

    /**
     * Uses instanceof, so subclasses of ItemAmetista also count.
     */
    public static boolean isAmetista(ItemStack stack) {
        return stack.getItem() instanceof ItemAmetista;
    }
}
