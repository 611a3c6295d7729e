/*
 * Converts the mailbox JSON document to and from an immutable Data record holding link status,
 * site username and item list. parse accepts only a root object whose "ok" is true and returns an
 * empty Data for anything else. Missing or null string fields are read as "". removeItem parses
 * the text, filters out items, then rebuilds it with toJson, so its output always carries "ok":
 * true whatever the input said.
 */
package br.com.torsania.truperpg.mailbox;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public final class MailboxCatalog {

    private MailboxCatalog() {
    }

    /**
     * One claimable entry; deliveryIds lists the ids confirmed with the site when this entry is
     * claimed, and toJson iterates it, so it must not be null.
     */
    public record MailItem(
            String id,
            String type,
            String label,
            String minecraftItem,
            String minecraftItemNbt,
            int amount,
            String source,
            List<String> deliveryIds
    ) {
    }

    public record Data(
            boolean linked,
            String siteUsername,
            List<MailItem> items
    ) {
        /**
         * Unlinked, blank username and an immutable empty item list; used for blank input and for
         * any response whose "ok" is missing or false.
         */
        public static Data empty() {
            return new Data(false, "", List.of());
        }
    }

    /**
     * Null or blank arguments return the input untouched, even if it is null. Every item with a
     * matching id is dropped, not just the first: items [a, store-5, store-5] with id "store-5"
     * leave [a]. If the stored text had "ok" false, parse yields empty Data, and the result is a
     * fresh unlinked document with no items.
     */
    public static String removeItem(String json, String itemId) {
        if (json == null || json.isBlank() || itemId == null || itemId.isBlank()) {
            return json;
        }

        Data data = parse(json);
        List<MailItem> remaining = data.items().stream()
                .filter(item -> !itemId.equals(item.id()))
                .toList();

        return toJson(new Data(data.linked(), data.siteUsername(), remaining));
    }

    /**
     * Writes the same keys that parse reads. A null site username becomes "". The NBT key is
     * omitted when null or blank, so parse reads it back as "".
     */
    public static String toJson(Data data) {
        JsonObject root = new JsonObject();
        root.addProperty("ok", true);
        root.addProperty("linked", data.linked());
        root.addProperty("site_username", data.siteUsername() == null ? "" : data.siteUsername());

        JsonArray items = new JsonArray();
        for (MailItem item : data.items()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("id", item.id());
            entry.addProperty("type", item.type());
            entry.addProperty("label", item.label());
            entry.addProperty("minecraft_item", item.minecraftItem());
            if (item.minecraftItemNbt() != null && !item.minecraftItemNbt().isBlank()) {
                entry.addProperty("minecraft_item_nbt", item.minecraftItemNbt());
            }
            entry.addProperty("amount", item.amount());
            entry.addProperty("source", item.source());
            JsonArray deliveryIds = new JsonArray();
            for (String deliveryId : item.deliveryIds()) {
                deliveryIds.add(deliveryId);
            }
            entry.add("delivery_ids", deliveryIds);
            items.add(entry);
        }
        root.add("items", items);
        return root.toString();
    }

    /**
     * Text whose root is not a JSON object makes getAsJsonObject throw rather than return empty
     * Data. An absent "linked" key means unlinked, and an absent "items" array gives an empty
     * list.
     */
    public static Data parse(String json) {
        if (json == null || json.isBlank()) {
            return Data.empty();
        }
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        if (!root.has("ok") || !root.get("ok").getAsBoolean()) {
            return Data.empty();
        }
        boolean linked = root.has("linked") && root.get("linked").getAsBoolean();
        String siteUsername = readString(root, "site_username");
        List<MailItem> items = parseItems(root.getAsJsonArray("items"));
        return new Data(linked, siteUsername, items);
    }

    /**
     * An entry without "amount" counts as 1. The item's own id is passed on so parseDeliveryIds
     * can fall back to it.
     */
    private static List<MailItem> parseItems(JsonArray array) {
        List<MailItem> list = new ArrayList<>();
        if (array == null) return list;

        for (JsonElement element : array) {
            JsonObject item = element.getAsJsonObject();
            String id = readString(item, "id");
            list.add(new MailItem(
                    id,
                    readString(item, "type"),
                    readString(item, "label"),
                    readString(item, "minecraft_item"),
                    readString(item, "minecraft_item_nbt"),
                    item.has("amount") ? item.get("amount").getAsInt() : 1,
                    readString(item, "source"),
                    parseDeliveryIds(item, id)
            ));
        }
        return list;
    }

    /**
     * JSON null entries are skipped. When no delivery ids remain, an item id shaped like a
     * delivery id is used instead: id "grant-7" without "delivery_ids" gives ["grant-7"], while id
     * "abc" gives an empty list.
     */
    private static List<String> parseDeliveryIds(JsonObject item, String fallbackId) {
        List<String> ids = new ArrayList<>();
        if (item.has("delivery_ids") && item.get("delivery_ids").isJsonArray()) {
            for (JsonElement element : item.getAsJsonArray("delivery_ids")) {
                if (!element.isJsonNull()) {
                    ids.add(element.getAsString());
                }
            }
        }
        if (ids.isEmpty() && fallbackId != null && !fallbackId.isBlank() && isDeliveryId(fallbackId)) {
            ids.add(fallbackId);
        }
        return ids;
    }

    private static boolean isDeliveryId(String id) {
        // String.matches tests the whole string: one of four prefixes, a hyphen, then one or more
        // digits, so "store-12" passes and "store-" or "store-1a" fail.
        return id.matches("^(store|marketplace|return|grant)-\\d+$");
    }

    /**
     * Absent keys and JSON nulls both read as "". Numeric or boolean values come back as their
     * text through getAsString.
     */
    private static String readString(JsonObject json, String key) {
        if (json == null || !json.has(key) || json.get(key).isJsonNull()) {
            return "";
        }
        return json.get(key).getAsString();
    }
}
