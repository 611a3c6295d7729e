/*
 * Converts the economy catalog between JSON text and an immutable Data record of priced items and
 * rarity tiers. parse accepts only a response with ok true. It builds the rarity list through
 * EconomyRarityRegistry.parse and installs that list in the registry as a side effect, before it
 * reads the items. toSyncJson writes a Data back out under the same field names with ok true, so
 * parse accepts its output.
 */
package br.com.torsania.truperpg.economy;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class EconomyCatalog {

    private EconomyCatalog() {}

    /**
     * One catalog row. Price is 0.0 when the JSON omits it. Rarity is null when absent or blank,
     * and otherwise holds the trimmed text as sent, without being checked against the registry.
     */
    public record ItemEntry(String minecraftItem, String displayName, double price, String rarity) {
        /**
         * Leaves rarity null, the same as an item sent without one.
         */
        public ItemEntry(String minecraftItem, String displayName, double price) {
            this(minecraftItem, displayName, price, null);
        }
    }
    public record Data(List<ItemEntry> items, List<EconomyRarity> rarities) {
        public Data(List<ItemEntry> items) {
            this(items, List.of());
        }

        public static Data empty() {
            return new Data(List.of(), List.of());
        }
    }

    public static Data parse(String json) {
        if (json == null || json.isBlank()) {
            return Data.empty();
        }
        // Malformed JSON or a root that is not an object makes Gson throw, and the exception
        // reaches the caller. Only blank input or a missing or false ok field gives an empty Data.
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        if (!root.has("ok") || !root.get("ok").getAsBoolean()) {
            return Data.empty();
        }
        List<EconomyRarity> rarities = parseRarities(root.getAsJsonArray("rarities"));
        // An absent or empty rarities array leaves the registry's current tiers in place rather
        // than clearing them.
        if (!rarities.isEmpty()) {
            EconomyRarityRegistry.update(rarities);
        }
        JsonArray arr = root.getAsJsonArray("items");
        // Parsed rarities are still returned when there are no items.
        if (arr == null || arr.isEmpty()) {
            return new Data(List.of(), rarities);
        }
        List<ItemEntry> list = new ArrayList<>();
        for (JsonElement el : arr) {
            if (!el.isJsonObject()) {
                continue;
            }
            JsonObject item = el.getAsJsonObject();
            String id = readString(item, "minecraft_item");
            // Rows without a minecraft_item id are dropped. Other missing fields become an empty
            // name, a price of 0.0 or a null rarity.
            if (id.isBlank()) {
                continue;
            }
            list.add(new ItemEntry(
                    id,
                    readString(item, "display_name"),
                    item.has("price") ? item.get("price").getAsDouble() : 0.0,
                    readOptionalString(item, "rarity")));
        }
        return new Data(Collections.unmodifiableList(list), rarities);
    }

    public static String toSyncJson(Data data) {
        JsonObject root = new JsonObject();
        root.addProperty("ok", true);
        JsonArray rarities = new JsonArray();
        for (EconomyRarity rarity : data.rarities()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("slug", rarity.id());
            entry.addProperty("label", rarity.displayName());
            // Only the slug, the label and six colors are written. Sort order and tool-level
            // ranges are left out, so a reader using EconomyRarityRegistry.parse gets sort order
            // 999 and the fallback range for each slug.
            entry.addProperty("name_color", colorToHex(rarity.nameColor()));
            entry.addProperty("badge_text_color", colorToHex(rarity.badgeTextColor()));
            entry.addProperty("background_start", colorToHex(rarity.backgroundStart()));
            entry.addProperty("background_end", colorToHex(rarity.backgroundEnd()));
            entry.addProperty("border_start", colorToHex(rarity.borderStart()));
            entry.addProperty("border_end", colorToHex(rarity.borderEnd()));
            rarities.add(entry);
        }
        root.add("rarities", rarities);
        JsonArray arr = new JsonArray();
        for (ItemEntry entry : data.items()) {
            JsonObject item = new JsonObject();
            item.addProperty("minecraft_item", entry.minecraftItem());
            item.addProperty("display_name", entry.displayName());
            item.addProperty("price", entry.price());
            // A null or blank rarity leaves the key out, and parse turns a missing key back into
            // null.
            if (entry.rarity() != null && !entry.rarity().isBlank()) {
                item.addProperty("rarity", entry.rarity());
            }
            arr.add(item);
        }
        root.add("items", arr);
        return root.toString();
    }

    private static List<EconomyRarity> parseRarities(JsonArray array) {
        if (array == null || array.isEmpty()) {
            return List.of();
        }
        List<EconomyRarity> list = new ArrayList<>();
        for (JsonElement el : array) {
            if (!el.isJsonObject()) {
                continue;
            }
            EconomyRarity rarity = EconomyRarityRegistry.parse(el.getAsJsonObject());
            if (rarity != null) {
                list.add(rarity);
            }
        }
        return Collections.unmodifiableList(list);
    }

    /**
     * Keeps the low 24 bits, so the alpha byte is lost. For example 0x80FF0000 becomes "#FF0000",
     * which the registry's parseColor reads back as the opaque 0xFFFF0000.
     */
    private static String colorToHex(int color) {
        return String.format("#%06X", color & 0xFFFFFF);
    }

    /**
     * Unlike readString, a blank value becomes null and any other value is trimmed.
     */
    private static String readOptionalString(JsonObject json, String key) {
        if (!json.has(key) || json.get(key).isJsonNull()) {
            return null;
        }
        String value = json.get(key).getAsString();
        return value == null || value.isBlank() ? null : value.trim();
    }

    private static String readString(JsonObject json, String key) {
        if (!json.has(key) || json.get(key).isJsonNull()) {
            return "";
        }
        return json.get(key).getAsString();
    }
}
