/*
 * Holds the Aldan mace's id, stats, rarity and repair tag. ItemAldan passes these into
 * TrupeWeaponAttributes.magicMaceWeapon. repairTag builds the item tag repairs_aldan through
 * TrupeRpg.id.
 */
package br.com.torsania.truperpg.content.weapons;

import br.com.torsania.truperpg.TrupeRpg;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

public final class Aldan {

    public static final String ITEM_ID = "aldan";
    public static final float BASE_ATTACK_DAMAGE = 1.0F;
    public static final float ATTACK_SPEED = 2.0F;
    public static final double MAGIC_DAMAGE = 50.0D;

    public static final Rarity RARITY = Rarity.EPIC;

    private Aldan() {
    }

    public static TagKey<Item> repairTag() {
        return TagKey.create(Registries.ITEM, TrupeRpg.id("repairs_aldan"));
    }
}
