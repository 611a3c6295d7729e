/*
 * Lists the catalog items the player can sell from an inventory. Every slot is tallied by
 * normalized base item id, then the cached catalog items are walked. Those with a positive owned
 * count and price become SellableItem rows, sorted by title ignoring case and returned as an
 * unmodifiable copy. The result reflects whatever EconomyClientCache last loaded.
 */
package br.com.torsania.truperpg.client.economy;

import br.com.torsania.truperpg.economy.EconomyCatalog;
import br.com.torsania.truperpg.economy.EconomyService;
import br.com.torsania.truperpg.marketplace.ItemStackSerialization;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Helpers for selling catalog items found in the current inventory.
 */
public final class EconomySellHelper {
    private EconomySellHelper() {}

    public static List<SellableItem> listSellableItems(Inventory inventory) {
        if (inventory == null) {
            return List.of();
        }
        Map<String, Integer> counts = countInventoryByItemId(inventory);
        List<SellableItem> result = new ArrayList<>();
        for (EconomyCatalog.ItemEntry entry : EconomyClientCache.items()) {
            int owned = counts.getOrDefault(normalizeItemId(entry.minecraftItem()), 0);
            if (owned > 0 && entry.price() > 0) {
                result.add(new SellableItem(entry.minecraftItem(), entry.displayName(), entry.price(), owned));
            }
        }
        result.sort(Comparator.comparing(SellableItem::title, String.CASE_INSENSITIVE_ORDER));
        return List.copyOf(result);
    }

    /**
     * Sums counts across slots, so a stack of 64 and a stack of 10 of the same item give 74. Empty
     * stacks and ids that normalize to blank are skipped.
     */
    private static Map<String, Integer> countInventoryByItemId(Inventory inventory) {
        Map<String, Integer> counts = new HashMap<>();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack.isEmpty()) {
                continue;
            }
            String itemId = normalizeItemId(ItemStackSerialization.baseItemId(stack));
            if (itemId.isBlank()) {
                continue;
            }
            counts.merge(itemId, stack.getCount(), Integer::sum);
        }
        return counts;
    }

    /**
     * Applies the same trimming, lowercasing and default namespace as the cache keys, so inventory
     * ids and catalog ids compare equal.
     */
    private static String normalizeItemId(String raw) {
        if (raw == null || raw.isBlank()) {
            return "";
        }
        String value = raw.trim().toLowerCase(Locale.ROOT);
        if (!value.contains(":")) {
            return "minecraft:" + value;
        }
        return value;
    }

    public static String formatUnitPrice(double price) {
        return EconomyService.formatPrice(price);
    }

    /**
     * title falls back to the raw item id when the display name is null or blank, and it also
     * drives the sort order of the list.
     */
    public record SellableItem(String minecraftItem, String displayName, double unitPrice, int ownedCount) {
        public String title() {
            return displayName == null || displayName.isBlank() ? minecraftItem : displayName;
        }
    }
}
