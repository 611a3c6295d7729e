/*
 * Holds Gideon's id, attack damage, attack speed, rarity and repair tag. ItemGideon adds the two
 * stats as main-hand attribute modifiers. repairTag builds the item tag repairs_gideon through
 * TrupeRpg.id.
 */
package br.com.torsania.truperpg.content.weapons;

import br.com.torsania.truperpg.TrupeRpg;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

public final class Gideon {

    public static final String ITEM_ID = "gideon";
    public static final float ATTACK_DAMAGE = 50.0F;
    public static final float ATTACK_SPEED = 2.0F;

    public static final Rarity RARITY = Rarity.EPIC;

    private Gideon() {
    }

    public static TagKey<Item> repairTag() {
        return TagKey.create(Registries.ITEM, TrupeRpg.id("repairs_gideon"));
    }
}
