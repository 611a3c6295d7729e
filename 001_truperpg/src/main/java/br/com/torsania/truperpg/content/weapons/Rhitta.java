/*
 * Holds Rhitta's registry path, stat values and rarity, and builds the item tag key the bootstrap
 * hands to repairable.
 */
package br.com.torsania.truperpg.content.weapons;

import br.com.torsania.truperpg.TrupeRpg;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

public final class Rhitta {
    public static final String ITEM_ID = "rhitta";
    public static final float ATTACK_DAMAGE = 50.0F;
    public static final float ATTACK_SPEED = 2.0F;
    public static final Rarity RARITY = Rarity.EPIC;

    private Rhitta() {
    }

    /**
     * Builds a new key per call from the id TrupeRpg.id returns for this path.
     */
    public static TagKey<Item> repairTag() {
        return TagKey.create(Registries.ITEM, TrupeRpg.id("repairs_rhitta"));
    }
}
