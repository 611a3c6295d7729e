/*
 * Holds Ginnungagap's id, attack speed, rarity and repair tag. Unlike the other weapons, it
 * defines no damage constant. repairTag builds the item tag repairs_ginnungagap through
 * TrupeRpg.id.
 */
package br.com.torsania.truperpg.content.weapons;

import br.com.torsania.truperpg.TrupeRpg;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

public final class Ginnungagap {

    public static final String ITEM_ID = "ginnungagap";
    public static final float ATTACK_SPEED = 1.0F;

    public static final Rarity RARITY = Rarity.EPIC;

    private Ginnungagap() {
    }

    public static TagKey<Item> repairTag() {
        return TagKey.create(Registries.ITEM, TrupeRpg.id("repairs_ginnungagap"));
    }
}
