/*
 * Chooses the rarity, price and category shown for a stack. Levelable tools take their rarity from
 * their tool level and stop there, returning null if that level has no rarity. Otherwise a priced
 * catalog entry with a known rarity is used, then the rarity mapped from the stack's vanilla
 * rarity, and null when none applies. The price always comes from the catalog entry, 0.0 when
 * there is none, so a levelable tool can still carry a catalog price.
 */
package br.com.torsania.truperpg.client.economy;

import br.com.torsania.truperpg.economy.EconomyCatalog;
import br.com.torsania.truperpg.economy.EconomyRarity;
import br.com.torsania.truperpg.economy.EconomyRarityRegistry;
import br.com.torsania.truperpg.marketplace.ItemStackSerialization;
import br.com.torsania.truperpg.toollevel.ToolLevelCatalog;
import br.com.torsania.truperpg.toollevel.ToolLevelStorage;

import net.minecraft.world.item.ItemStack;

/**
 * Resolves rarity tier, price, and category for tooltips.
 */
public final class EconomyTooltipResolver {
    public record Resolved(EconomyRarity rarity, double price, EconomyItemCategory category) {
    }

    private EconomyTooltipResolver() {}

    public static Resolved resolve(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return null;
        }

        EconomyCatalog.ItemEntry entry = EconomyClientCache.entryForItem(ItemStackSerialization.baseItemId(stack));
        double price = entry == null ? 0.0 : entry.price();

        if (ToolLevelCatalog.isLevelable(stack)) {
            EconomyRarity rarity = EconomyRarityRegistry.forToolLevel(ToolLevelStorage.levelOf(stack));
            if (rarity == null) {
                return null;
            }
            return new Resolved(rarity, price, EconomyItemCategory.fromStack(stack));
        }

        // Catalog entries without a positive price fall through to the vanilla rarity.
        if (entry != null && entry.price() > 0) {
            EconomyRarity rarity = EconomyRarityRegistry.get(entry.rarity());
            if (rarity != null) {
                return new Resolved(rarity, price, EconomyItemCategory.fromStack(stack));
            }
        }

        EconomyRarity vanillaRarity = EconomyRarityRegistry.fromVanillaRarity(
            VanillaItemRaritySupport.effectiveRarity(stack)
        );
        if (vanillaRarity != null) {
            return new Resolved(vanillaRarity, price, EconomyItemCategory.fromStack(stack));
        }

        return null;
    }
}
