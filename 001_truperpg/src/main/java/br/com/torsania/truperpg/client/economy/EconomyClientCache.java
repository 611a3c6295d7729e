/*
 * Holds the client's copy of the economy catalog. update parses catalog JSON and keeps only items
 * with a non-blank item id and a positive price. It then swaps in a fresh unmodifiable map and
 * list, so a reader holding an old reference keeps a consistent snapshot. Lookups normalize the
 * queried id the same way as the stored keys, and rarity lookups go through EconomyRarityRegistry.
 */
package br.com.torsania.truperpg.client.economy;

import br.com.torsania.truperpg.economy.EconomyCatalog;
import br.com.torsania.truperpg.economy.EconomyCatalog.Data;
import br.com.torsania.truperpg.economy.EconomyCatalog.ItemEntry;
import br.com.torsania.truperpg.economy.EconomyRarity;
import br.com.torsania.truperpg.economy.EconomyRarityRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Client-side rarity and pricing cache for catalog items.
 */
public final class EconomyClientCache {
    /**
     * Keyed by normalized item id. When two entries normalize to the same id, the later one wins
     * here, while items keeps both.
     */
    private static volatile Map<String, ItemEntry> entries = Map.of();
    private static volatile List<ItemEntry> items = List.of();

    private EconomyClientCache() {}

    public static void update(String json) {
        Data data = EconomyCatalog.parse(json == null ? "" : json);
        Map<String, ItemEntry> nextEntries = new HashMap<>();
        List<ItemEntry> nextItems = new ArrayList<>();
        for (ItemEntry entry : data.items()) {
            // A NaN price also fails the positive test and is skipped.
            if (entry.minecraftItem() == null || entry.minecraftItem().isBlank() || !(entry.price() > 0)) {
                continue;
            }
            String key = normalizeItemId(entry.minecraftItem());
            nextEntries.put(key, entry);
            nextItems.add(entry);
        }
        entries = Collections.unmodifiableMap(nextEntries);
        items = Collections.unmodifiableList(nextItems);
        // An empty rarity list leaves the rarities already registered in place.
        if (!data.rarities().isEmpty()) {
            EconomyRarityRegistry.update(data.rarities());
        }
    }

    public static List<ItemEntry> items() {
        return items;
    }

    public static ItemEntry entryForItem(String itemId) {
        String key = normalizeItemId(itemId);
        if (key.isBlank()) {
            return null;
        }
        return entries.get(key);
    }

    public static Double priceForItem(String itemId) {
        ItemEntry entry = entryForItem(itemId);
        return entry == null ? null : entry.price();
    }

    public static EconomyRarity rarityForItem(String itemId) {
        ItemEntry entry = entryForItem(itemId);
        if (entry == null) {
            return null;
        }
        return EconomyRarityRegistry.get(entry.rarity());
    }

    public static String formatTooltipPrice(double price) {
        return EconomyTooltipTexts.formatPrice(price);
    }

    /**
     * Trims, lowercases with the root locale and adds the minecraft namespace when none is given,
     * so " Stone " becomes "minecraft:stone" and "ns:Gem" becomes "ns:gem". Null or blank input
     * gives an empty key.
     */
    static String normalizeItemId(String itemId) {
        if (itemId == null || itemId.isBlank()) {
            return "";
        }
        String normalized = itemId.trim().toLowerCase(Locale.ROOT);
        if (!normalized.contains(":")) {
            normalized = "minecraft:" + normalized;
        }
        return normalized;
    }
}
