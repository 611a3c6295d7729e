/*
 * Turns JSON text from the site API into immutable records for the bank screen: account data with
 * transfer history, and results of a recipient search. Neither parser throws. Blank input, a
 * missing or false "ok" flag, or a parse error gives an empty result, and a missing string field
 * becomes "". The search parser keeps any entries it had already added before an error.
 * extractBankJson picks the bank part out of a transfer response, so that parse can read it later.
 */
package br.com.torsania.truperpg.bank;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public final class BankCatalog {
    private BankCatalog() {}

    public record TransferEntry(
            int id,
            String referenceCode,
            String direction,
            String counterparty,
            double amount,
            String amountLabel,
            String note,
            String createdAt,
            String kind
    ) {
        /**
         * equalsIgnoreCase returns false for a null kind, so entries without a kind are never
         * trades.
         */
        public boolean isTrade() {
            return "trade".equalsIgnoreCase(kind);
        }
    }

    public record Data(
            boolean linked,
            String siteUsername,
            String minecraftUsername,
            double balance,
            List<TransferEntry> history
    ) {
        /**
         * This fallback is returned for every failure case: unlinked, empty names, a balance of
         * zero and an immutable empty history.
         */
        public static Data empty() {
            return new Data(false, "", "", 0D, List.of());
        }
    }

    public static Data parse(String json) {
        if (json == null || json.isBlank()) {
            return Data.empty();
        }
        try {
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            // If "ok" is present but is not a primitive, getAsBoolean throws, and the catch below
            // turns that into empty data as well.
            if (!root.has("ok") || !root.get("ok").getAsBoolean()) {
                return Data.empty();
            }
            boolean linked = root.has("linked") && root.get("linked").getAsBoolean();
            double balance = root.has("balance") ? root.get("balance").getAsDouble() : 0D;
            // getAsJsonArray returns null when "history" is absent, which parseHistory maps to an
            // empty list. A non-array value makes the cast throw, so the whole result becomes
            // empty.
            List<TransferEntry> history = parseHistory(root.getAsJsonArray("history"));
            return new Data(
                    linked,
                    readString(root, "site_username"),
                    readString(root, "minecraft_username"),
                    balance,
                    history
            );
        } catch (Exception ignored) {
            return Data.empty();
        }
    }

    /**
     * A nested "bank" object wins. Otherwise the whole response counts as bank data only when it
     * is itself ok. A null return is later sent to the client as "".
     */
    public static String extractBankJson(JsonObject response) {
        if (response == null) {
            return null;
        }
        if (response.has("bank") && response.get("bank").isJsonObject()) {
            return response.getAsJsonObject("bank").toString();
        }
        if (response.has("ok") && response.get("ok").getAsBoolean()) {
            return response.toString();
        }
        return null;
    }

    public record RecipientResult(int id, String username, String minecraftUsername, boolean verified, String avatar, String avatarUrl) {
        /**
         * avatar_url wins when it is set, and absolute http or https avatars pass through
         * unchanged. For a relative avatar, one trailing slash is stripped from the base, so
         * "img/a.png" and "/img/a.png" both resolve to base + "/img/a.png".
         */
        public String resolvedAvatarUrl(String apiBaseUrl) {
            if (avatarUrl != null && !avatarUrl.isBlank()) {
                return avatarUrl;
            }
            if (avatar == null || avatar.isBlank()) {
                return "";
            }
            if (avatar.startsWith("http://") || avatar.startsWith("https://")) {
                return avatar;
            }
            String base = apiBaseUrl == null ? "" : apiBaseUrl.trim();
            if (base.endsWith("/")) {
                base = base.substring(0, base.length() - 1);
            }
            // With no usable base, the relative path is returned as it is rather than being turned
            // into an absolute one.
            if (base.isBlank()) {
                return avatar;
            }
            return avatar.startsWith("/") ? base + avatar : base + "/" + avatar;
        }
    }

    public static List<RecipientResult> parseSearchResults(String json) {
        List<RecipientResult> list = new ArrayList<>();
        if (json == null || json.isBlank()) {
            return list;
        }
        try {
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            if (!root.has("ok") || !root.get("ok").getAsBoolean() || !root.has("results")) {
                return list;
            }
            JsonArray results = root.getAsJsonArray("results");
            // Elements that are not objects are skipped quietly. A missing id becomes 0, and a
            // missing "verified" becomes false.
            for (JsonElement element : results) {
                if (!element.isJsonObject()) {
                    continue;
                }
                JsonObject entry = element.getAsJsonObject();
                list.add(new RecipientResult(
                        entry.has("id") ? entry.get("id").getAsInt() : 0,
                        readString(entry, "username"),
                        readString(entry, "minecraft_username"),
                        entry.has("verified") && entry.get("verified").getAsBoolean(),
                        readString(entry, "avatar"),
                        readString(entry, "avatar_url")
                ));
            }
        } catch (Exception ignored) {
        }
        return list;
    }

    /**
     * This is called from inside parse's try block, so a malformed field in any one entry throws
     * there and empties the whole Data.
     */
    private static List<TransferEntry> parseHistory(JsonArray array) {
        List<TransferEntry> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (JsonElement element : array) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject entry = element.getAsJsonObject();
            list.add(new TransferEntry(
                    entry.has("id") ? entry.get("id").getAsInt() : 0,
                    readString(entry, "reference_code"),
                    readString(entry, "direction"),
                    readString(entry, "counterparty"),
                    entry.has("amount") ? entry.get("amount").getAsDouble() : 0D,
                    readString(entry, "amount_label"),
                    readString(entry, "note"),
                    readString(entry, "created_at"),
                    readString(entry, "kind")
            ));
        }
        return list;
    }

    /**
     * JSON null and absent keys both map to "". An object or array value makes getAsString throw,
     * and the callers' catch blocks handle that.
     */
    private static String readString(JsonObject json, String key) {
        if (json == null || !json.has(key) || json.get(key).isJsonNull()) {
            return "";
        }
        return json.get(key).getAsString();
    }
}
