/*
 * Reads the add-to-market JSON, with the keys MarketplaceService.openAddMarket writes, into a Data
 * record, returning empty Data for blank text or a missing or false "ok".
 */
package br.com.torsania.truperpg.marketplace;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class AddMarketCatalog {

    private AddMarketCatalog() {
    }

    public record Data(
            String siteUsername,
            String itemId,
            String itemName,
            int itemCount,
            String itemJson,
            boolean enchanted
    ) {
        /**
         * Unlike a parsed response without "item_count", which gets 1, this has a count of 0.
         */
        public static Data empty() {
            return new Data("", "", "", 0, "", false);
        }
    }

    public static Data parse(String json) {
        if (json == null || json.isBlank()) {
            return Data.empty();
        }
        // A root that is not a JSON object makes getAsJsonObject throw.
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        if (!root.has("ok") || !root.get("ok").getAsBoolean()) {
            return Data.empty();
        }
        return new Data(
                readString(root, "site_username"),
                readString(root, "item_id"),
                readString(root, "item_name"),
                root.has("item_count") ? root.get("item_count").getAsInt() : 1,
                readString(root, "item_json"),
                root.has("enchanted") && root.get("enchanted").getAsBoolean()
        );
    }

    /**
     * Absent keys and JSON nulls both read as "".
     */
    private static String readString(JsonObject json, String key) {
        if (json == null || !json.has(key) || json.get(key).isJsonNull()) {
            return "";
        }
        return json.get(key).getAsString();
    }
}
