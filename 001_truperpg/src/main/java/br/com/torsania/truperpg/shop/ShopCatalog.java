/*
 * Turns the shop catalog JSON sent by the site into records: a linked Account, the site URL, store
 * products and marketplace listings. parse is the entry point. It returns Data.empty() for blank
 * input, or when "ok" is absent or false. Otherwise it hands each section to a private parser, and
 * those parsers use readString, so missing or JSON-null text fields become "". Malformed JSON, or
 * a field of the wrong JSON type, makes Gson throw, and parse passes that exception on to its
 * caller.
 */
package br.com.torsania.truperpg.shop;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public final class ShopCatalog {

    private ShopCatalog() {
    }

    /**
     * Site account as seen by the mod. In unlinked() the text fields are null, while a linked
     * account built by parseAccount has "" for any text field the JSON lacks.
     */
    public record Account(
            boolean linked,
            String siteUsername,
            String minecraftUsername,
            double coins,
            String role
    ) {
        public static Account unlinked() {
            return new Account(false, null, null, 0, null);
        }
    }

    /**
     * Store entry. When the JSON omits a field, parseStore fills in these defaults: price 0, stock
     * -1, featured false, minecraftAmount 1.
     */
    public record StoreProduct(
            int id,
            String title,
            String description,
            double price,
            String type,
            int stock,
            boolean featured,
            String categoryName,
            String minecraftItem,
            int minecraftAmount
    ) {
    }

    /**
     * Marketplace entry. parseMarketplace takes price from "price" and falls back to "price_brl".
     * The quantity defaults to 1.
     */
    public record MarketplaceListing(
            int id,
            String title,
            String description,
            /** Preço em valor numérico do {@link #paymentMethod()}. */
            double price,
            String paymentMethod,
            String type,
            String sellerName,
            String categoryName,
            String minecraftItem,
            String minecraftItemNbt,
            int quantity
    ) {
        /**
         * Compares without regard to case, so "COINS" and "Coins" both count. A null paymentMethod
         * gives false.
         */
        public boolean isCoinsPayment() {
            return "coins".equalsIgnoreCase(paymentMethod);
        }
    }

    public record Data(
            Account account,
            String siteUrl,
            List<StoreProduct> store,
            List<MarketplaceListing> marketplace
    ) {
        /**
         * Fallback used for every failed or negative parse: an unlinked account, an empty site URL
         * and immutable empty lists. Parsed Data, by contrast, holds ArrayLists.
         */
        public static Data empty() {
            return new Data(Account.unlinked(), "", List.of(), List.of());
        }
    }

    public static Data parse(String json) {
        if (json == null || json.isBlank()) {
            return Data.empty();
        }
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        // "ok" must be present and be the boolean true. A missing key returns empty instead of
        // throwing.
        if (!root.has("ok") || !root.get("ok").getAsBoolean()) {
            return Data.empty();
        }
        String siteUrl = readString(root, "site_url");
        // Gson's getAsJsonObject gives null for an absent key, and parseAccount treats that as
        // unlinked. The same applies to absent "store" and "marketplace" arrays, which become
        // empty lists.
        Account account = parseAccount(root.getAsJsonObject("account"));
        List<StoreProduct> store = parseStore(root.getAsJsonArray("store"));
        List<MarketplaceListing> marketplace = parseMarketplace(root.getAsJsonArray("marketplace"));
        return new Data(account, siteUrl, store, marketplace);
    }

    private static Account parseAccount(JsonObject account) {
        // Only an explicit "linked": true yields a linked account. A missing or false flag ignores
        // the other account fields.
        if (account == null || !account.has("linked") || !account.get("linked").getAsBoolean()) {
            return Account.unlinked();
        }
        return new Account(
                true,
                readString(account, "site_username"),
                readString(account, "minecraft_username"),
                account.has("coins") ? account.get("coins").getAsDouble() : 0,
                readString(account, "role")
        );
    }

    private static List<StoreProduct> parseStore(JsonArray array) {
        List<StoreProduct> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        // Each element must be an object with an "id". Without "id", item.get returns null and the
        // whole parse aborts with an exception, not just this entry.
        for (JsonElement element : array) {
            JsonObject item = element.getAsJsonObject();
            list.add(new StoreProduct(
                    item.get("id").getAsInt(),
                    readString(item, "title"),
                    readString(item, "description"),
                    item.has("price") ? item.get("price").getAsDouble() : 0,
                    readString(item, "type"),
                    item.has("stock") ? item.get("stock").getAsInt() : -1,
                    item.has("featured") && item.get("featured").getAsBoolean(),
                    readString(item, "category_name"),
                    readString(item, "minecraft_item"),
                    item.has("minecraft_amount") ? item.get("minecraft_amount").getAsInt() : 1
            ));
        }
        return list;
    }

    private static List<MarketplaceListing> parseMarketplace(JsonArray array) {
        List<MarketplaceListing> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (JsonElement element : array) {
            JsonObject item = element.getAsJsonObject();
            // "price" wins over "price_brl". For example, {"price_brl": 12.5} gives 12.5,
            // {"price": 3, "price_brl": 12.5} gives 3, and neither key gives 0.
            double price = 0;
            if (item.has("price")) {
                price = item.get("price").getAsDouble();
            } else if (item.has("price_brl")) {
                price = item.get("price_brl").getAsDouble();
            }
            list.add(new MarketplaceListing(
                    item.get("id").getAsInt(),
                    readString(item, "title"),
                    readString(item, "description"),
                    price,
                    readString(item, "payment_method"),
                    readString(item, "type"),
                    readString(item, "seller_name"),
                    readString(item, "category_name"),
                    readString(item, "minecraft_item"),
                    readString(item, "minecraft_item_nbt"),
                    item.has("quantity") ? item.get("quantity").getAsInt() : 1
            ));
        }
        return list;
    }

    /**
     * Returns "" for a null object, an absent key or JSON null. Numeric values come back as their
     * text, so 5 reads as "5".
     */
    private static String readString(JsonObject json, String key) {
        if (json == null || !json.has(key) || json.get(key).isJsonNull()) {
            return "";
        }
        return json.get(key).getAsString();
    }
}
