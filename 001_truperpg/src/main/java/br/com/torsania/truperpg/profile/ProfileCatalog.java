/*
 * Converts JSON text returned by the site into immutable records for the profile screen. parse
 * builds a Data snapshot holding the account, friends, incoming requests, conversations,
 * purchases, hire contracts and search results, and parseChat builds a single Chat thread. Both
 * entry points fall back to an empty value on blank input or on a missing or false "ok" flag.
 * Otherwise they hand each array to a private helper that turns a missing array into an empty
 * list. Missing fields become 0, false or the empty string, so string fields are never null; the
 * class keeps no state.
 */
package br.com.torsania.truperpg.profile;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public final class ProfileCatalog {
    private ProfileCatalog() {}

    /**
     * Site account linked to the player; coins is read as a double, and friendCount and userId
     * default to 0 when the site omits them.
     */
    public record Account(
            int userId,
            String siteUsername,
            String minecraftUsername,
            String avatar,
            String avatarUrl,
            String role,
            double coins,
            String bio,
            int friendCount
    ) {}

    /**
     * One purchase row. quantity and minecraftAmount default to 1 rather than 0 when absent, while
     * id and price default to 0, and the item NBT is kept as the raw text sent by the site.
     */
    public record Purchase(
            int id,
            String source,
            String title,
            double price,
            String paymentMethod,
            int quantity,
            String minecraftItem,
            int minecraftAmount,
            String minecraftItemNbt,
            String deliveryStatus
    ) {}

    public record Friend(
            int userId,
            String username,
            String minecraftUsername,
            boolean online
    ) {}

    public record FriendRequest(
            int userId,
            String username,
            String minecraftUsername
    ) {}

    /**
     * userId is taken from "id" when present and from "user_id" otherwise; relationship is passed
     * through as the site's raw string.
     */
    public record SearchResult(
            int userId,
            String username,
            String minecraftUsername,
            String relationship
    ) {}

    public record Conversation(
            int userId,
            String username,
            String minecraftUsername,
            String lastMessage,
            int unreadCount
    ) {}

    /**
     * mine is copied from the site's own flag; it is not computed by comparing senderId with the
     * viewing player.
     */
    public record ChatMessage(
            int id,
            int senderId,
            String senderName,
            String content,
            boolean mine
    ) {}

    public record Chat(
            int userId,
            String username,
            String minecraftUsername,
            List<ChatMessage> messages
    ) {
        /**
         * Placeholder with user id 0, empty names and no messages, returned by parseChat whenever
         * the response is unusable.
         */
        public static Chat empty() {
            return new Chat(0, "", "", List.of());
        }
    }

    /**
     * Paired raw and label fields (status and statusLabel, role and roleLabel) are both copied as
     * sent; partyPending and partyConflict default to false.
     */
    public record HireContract(
            int orderId,
            String listingTitle,
            String status,
            String statusLabel,
            String role,
            String roleLabel,
            String otherParty,
            String partyName,
            boolean partyPending,
            boolean partyConflict,
            String partySyncMessage,
            String partyDisplayName
    ) {}

    /**
     * account is null when the response has no "account" key, so readers cannot rely on it being
     * set even when linked is true.
     */
    public record Data(
            boolean linked,
            Account account,
            List<Friend> friends,
            List<FriendRequest> incomingRequests,
            List<Conversation> conversations,
            List<Purchase> purchases,
            List<HireContract> hireContracts,
            List<SearchResult> searchResults
    ) {
        /**
         * Unlinked snapshot with a null account and immutable empty lists, whereas the lists built
         * by parse are mutable ArrayLists.
         */
        public static Data empty() {
            return new Data(false, null, List.of(), List.of(), List.of(), List.of(), List.of(), List.of());
        }
    }

    /**
     * Null or blank text, or a root whose "ok" is missing or false, yields Data.empty(); text that
     * is not a JSON object makes Gson throw instead of returning a value. linked defaults to
     * false. Each array is fetched with getAsJsonArray, which gives null for an absent key, and
     * the helpers turn that null into an empty list.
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
        Account account = root.has("account") ? parseAccount(root.getAsJsonObject("account")) : null;
        return new Data(
                linked,
                account,
                parseFriends(root.getAsJsonArray("friends")),
                parseRequests(root.getAsJsonArray("incoming_requests")),
                parseConversations(root.getAsJsonArray("conversations")),
                parsePurchases(root.getAsJsonArray("purchases")),
                parseHireContracts(root.getAsJsonArray("hire_contracts")),
                parseSearchResults(root.getAsJsonArray("search_results"))
        );
    }

    /**
     * Requires "ok" to be true and a "chat" key to be present, otherwise returns Chat.empty(); the
     * message list keeps the order of the site's array.
     */
    public static Chat parseChat(String json) {
        if (json == null || json.isBlank()) {
            return Chat.empty();
        }
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        if (!root.has("ok") || !root.get("ok").getAsBoolean() || !root.has("chat")) {
            return Chat.empty();
        }
        JsonObject chat = root.getAsJsonObject("chat");
        return new Chat(
                chat.has("user_id") ? chat.get("user_id").getAsInt() : 0,
                readString(chat, "username"),
                readString(chat, "minecraft_username"),
                parseMessages(chat.getAsJsonArray("messages"))
        );
    }

    /**
     * Missing numeric fields become 0 and missing strings become "", so an object holding only a
     * username still yields a complete record.
     */
    private static Account parseAccount(JsonObject json) {
        return new Account(
                json.has("user_id") ? json.get("user_id").getAsInt() : 0,
                readString(json, "site_username"),
                readString(json, "minecraft_username"),
                readString(json, "avatar"),
                readString(json, "avatar_url"),
                readString(json, "role"),
                json.has("coins") ? json.get("coins").getAsDouble() : 0,
                readString(json, "bio"),
                json.has("friend_count") ? json.get("friend_count").getAsInt() : 0
        );
    }

    private static List<HireContract> parseHireContracts(JsonArray array) {
        List<HireContract> contracts = new ArrayList<>();
        if (array == null) {
            return contracts;
        }
        // Each element is read with getAsJsonObject, so a non-object entry throws rather than
        // being skipped; the same holds in every list helper below.
        for (JsonElement el : array) {
            JsonObject o = el.getAsJsonObject();
            contracts.add(new HireContract(
                    o.has("order_id") ? o.get("order_id").getAsInt() : 0,
                    readString(o, "listing_title"),
                    readString(o, "status"),
                    readString(o, "status_label"),
                    readString(o, "role"),
                    readString(o, "role_label"),
                    readString(o, "other_party"),
                    readString(o, "party_name"),
                    o.has("party_pending") && o.get("party_pending").getAsBoolean(),
                    o.has("party_conflict") && o.get("party_conflict").getAsBoolean(),
                    readString(o, "party_sync_message"),
                    readString(o, "party_display_name")
            ));
        }
        return contracts;
    }

    /**
     * Defaults differ by field: {"title":"Sword"} becomes id 0, price 0.0, quantity 1,
     * minecraftAmount 1 and empty strings for the remaining text fields.
     */
    private static List<Purchase> parsePurchases(JsonArray array) {
        List<Purchase> purchases = new ArrayList<>();
        if (array == null) {
            return purchases;
        }
        for (JsonElement el : array) {
            JsonObject o = el.getAsJsonObject();
            purchases.add(new Purchase(
                    o.has("id") ? o.get("id").getAsInt() : 0,
                    readString(o, "source"),
                    readString(o, "title"),
                    o.has("price") ? o.get("price").getAsDouble() : 0,
                    readString(o, "payment_method"),
                    o.has("quantity") ? o.get("quantity").getAsInt() : 1,
                    readString(o, "minecraft_item"),
                    o.has("minecraft_amount") ? o.get("minecraft_amount").getAsInt() : 1,
                    readString(o, "minecraft_item_nbt"),
                    readString(o, "delivery_status")
            ));
        }
        return purchases;
    }

    /**
     * online here is whatever the JSON says; ProfileService.enrichOnlineStatus overwrites the
     * "online" key of each friend object before hub JSON is sent to the player.
     */
    private static List<Friend> parseFriends(JsonArray array) {
        List<Friend> friends = new ArrayList<>();
        if (array == null) {
            return friends;
        }
        for (JsonElement el : array) {
            JsonObject o = el.getAsJsonObject();
            friends.add(new Friend(
                    o.has("user_id") ? o.get("user_id").getAsInt() : 0,
                    readString(o, "username"),
                    readString(o, "minecraft_username"),
                    o.has("online") && o.get("online").getAsBoolean()
            ));
        }
        return friends;
    }

    private static List<FriendRequest> parseRequests(JsonArray array) {
        List<FriendRequest> requests = new ArrayList<>();
        if (array == null) {
            return requests;
        }
        for (JsonElement el : array) {
            JsonObject o = el.getAsJsonObject();
            requests.add(new FriendRequest(
                    o.has("user_id") ? o.get("user_id").getAsInt() : 0,
                    readString(o, "username"),
                    readString(o, "minecraft_username")
            ));
        }
        return requests;
    }

    /**
     * unread_count defaults to 0 and last_message to the empty string when absent.
     */
    private static List<Conversation> parseConversations(JsonArray array) {
        List<Conversation> conversations = new ArrayList<>();
        if (array == null) {
            return conversations;
        }
        for (JsonElement el : array) {
            JsonObject o = el.getAsJsonObject();
            conversations.add(new Conversation(
                    o.has("user_id") ? o.get("user_id").getAsInt() : 0,
                    readString(o, "username"),
                    readString(o, "minecraft_username"),
                    readString(o, "last_message"),
                    o.has("unread_count") ? o.get("unread_count").getAsInt() : 0
            ));
        }
        return conversations;
    }

    private static List<SearchResult> parseSearchResults(JsonArray array) {
        List<SearchResult> results = new ArrayList<>();
        if (array == null) {
            return results;
        }
        for (JsonElement el : array) {
            JsonObject o = el.getAsJsonObject();
            // The id lookup checks "id" first: {"id":7,"user_id":9} gives 7, {"user_id":9} gives
            // 9, and an object with neither gives 0.
            results.add(new SearchResult(
                    o.has("id") ? o.get("id").getAsInt() : (o.has("user_id") ? o.get("user_id").getAsInt() : 0),
                    readString(o, "username"),
                    readString(o, "minecraft_username"),
                    readString(o, "relationship")
            ));
        }
        return results;
    }

    /**
     * Messages keep the array order; sender_id defaults to 0 and mine to false.
     */
    private static List<ChatMessage> parseMessages(JsonArray array) {
        List<ChatMessage> messages = new ArrayList<>();
        if (array == null) {
            return messages;
        }
        for (JsonElement el : array) {
            JsonObject o = el.getAsJsonObject();
            messages.add(new ChatMessage(
                    o.has("id") ? o.get("id").getAsInt() : 0,
                    o.has("sender_id") ? o.get("sender_id").getAsInt() : 0,
                    readString(o, "sender_name"),
                    readString(o, "content"),
                    o.has("mine") && o.get("mine").getAsBoolean()
            ));
        }
        return messages;
    }

    /**
     * Returns "" for a null object, an absent key or an explicit JSON null, which keeps every
     * record string non-null; numbers and booleans come back in their text form through
     * getAsString.
     */
    private static String readString(JsonObject json, String key) {
        if (json == null || !json.has(key) || json.get(key).isJsonNull()) {
            return "";
        }
        return json.get(key).getAsString();
    }
}
