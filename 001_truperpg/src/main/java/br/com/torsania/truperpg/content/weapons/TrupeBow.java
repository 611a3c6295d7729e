/*
 * Holds the bow's registry path and rarity, with no stat constants, and builds the repair tag key
 * the bootstrap passes to repairable.
 */
package br.com.torsania.truperpg.content.weapons;

import br.com.torsania.truperpg.TrupeRpg;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

public final class TrupeBow {
    public static final String ITEM_ID = "trupe_bow";
    public static final Rarity RARITY = Rarity.EPIC;

    private TrupeBow() {
    }

    public static TagKey<Item> repairTag() {
        return TagKey.create(Registries.ITEM, TrupeRpg.id("repairs_trupe_bow"));
    }
}
