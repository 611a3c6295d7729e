/*
 * Chooses the rarity shown in a tooltip by a fixed precedence: a rune tier with an economy rarity,
 * then the tool level for levelable items, then the catalog rarity for priced catalog items, then
 * the vanilla rarity mapping. Every result carries the client-cached catalog price. A null return
 * means the tooltip gets no rarity.
 */
package br.com.torsania.truperpg.client.economy;

import br.com.torsania.truperpg.content.runas.ItemEnchantRune;
import br.com.torsania.truperpg.content.runas.RuneTier;
import br.com.torsania.truperpg.economy.EconomyCatalog;
import br.com.torsania.truperpg.economy.EconomyRarity;
import br.com.torsania.truperpg.economy.EconomyRarityRegistry;
import br.com.torsania.truperpg.marketplace.ItemStackSerialization;
import br.com.torsania.truperpg.toollevel.ToolLevelCatalog;
import br.com.torsania.truperpg.toollevel.ToolLevelStorage;

import net.minecraft.world.item.ItemStack;

/** Resolves the rarity, price and category shown in an item tooltip. */
public final class EconomyTooltipResolver {
	private EconomyTooltipResolver() {
	}

	public record Resolved(EconomyRarity rarity, double price, EconomyItemCategory category) {
	}

	public static Resolved resolve(ItemStack stack) {
		if (stack == null || stack.isEmpty()) {
			return null;
		}

		EconomyCatalog.ItemEntry entry = EconomyClientCache.entryForItem(
				ItemStackSerialization.baseItemId(stack));
		// Items without a catalog entry still resolve, just with price 0.0.
		double price = entry != null ? entry.price() : 0.0D;

		RuneTier runeTier = ItemEnchantRune.tierOf(stack);
		if (runeTier != null && runeTier.hasEconomyRarity()) {
			EconomyRarity runeRarity = EconomyRarityRegistry.get(runeTier.economySlug());
			if (runeRarity != null) {
				// Rune results always use category ITEM instead of deriving it from the stack.
				return new Resolved(runeRarity, price, EconomyItemCategory.ITEM);
			}
		}

		if (ToolLevelCatalog.isLevelable(stack)) {
			EconomyRarity levelRarity = EconomyRarityRegistry.forToolLevel(ToolLevelStorage.levelOf(stack));
			// A levelable item whose level has no rarity returns null here and never falls through
			// to the catalog or vanilla checks.
			if (levelRarity == null) {
				return null;
			}
			return new Resolved(levelRarity, price, EconomyItemCategory.fromStack(stack));
		}

		// The catalog rarity is only consulted for entries priced above zero; zero-priced entries
		// fall through to the vanilla mapping.
		if (entry != null && entry.price() > 0.0D) {
			EconomyRarity defined = resolveEconomyRarity(entry.rarity(), stack);
			if (defined != null) {
				return new Resolved(defined, price, EconomyItemCategory.fromStack(stack));
			}
		}

		EconomyRarity vanillaRarity = EconomyRarityRegistry.fromVanillaRarity(
				VanillaItemRaritySupport.effectiveRarity(stack));
		if (vanillaRarity != null) {
			return new Resolved(vanillaRarity, price, EconomyItemCategory.fromStack(stack));
		}

		return null;
	}

	/**
	 * Tries the catalog slug, then the vanilla mapping, then the "common" rarity, so a priced
	 * entry gets a rarity whenever "common" is registered.
	 */
	private static EconomyRarity resolveEconomyRarity(String catalogRarity, ItemStack stack) {
		EconomyRarity defined = EconomyRarityRegistry.get(catalogRarity);
		if (defined != null) {
			return defined;
		}
		EconomyRarity vanilla = EconomyRarityRegistry.fromVanillaRarity(
				VanillaItemRaritySupport.effectiveRarity(stack));
		if (vanilla != null) {
			return vanilla;
		}
		return EconomyRarityRegistry.get("common");
	}
}
