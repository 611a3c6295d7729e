/*
 * Reads and writes the set of owned power ids kept in a row's class_purchased_powers field as a
 * JSON array encoded in a string. Ids are trimmed and lower-cased on both read and write. grant
 * performs a read-add-write on the same row object without saving it anywhere.
 */
package br.com.torsania.truperpg.playerclass;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Persistência de poderes exclusivos comprados (coluna class_purchased_powers, JSON array de ids).
 */
public final class ClassPurchasedPowerStore {

    private ClassPurchasedPowerStore() {
    }

    /**
     * Returns a new insertion-ordered set that drops duplicates; a missing, null, blank or
     * non-array value gives an empty set, and an error partway through the array keeps the ids
     * collected before it.
     */
    public static Set<String> read(JsonObject row) {
        Set<String> owned = new LinkedHashSet<>();
        if (row == null || !row.has("class_purchased_powers") || row.get("class_purchased_powers").isJsonNull()) {
            return owned;
        }
        String raw = row.get("class_purchased_powers").getAsString();
        if (raw.isBlank()) {
            return owned;
        }
        try {
            JsonElement parsed = JsonParser.parseString(raw);
            if (!parsed.isJsonArray()) {
                return owned;
            }
            for (JsonElement element : parsed.getAsJsonArray()) {
                if (element == null || element.isJsonNull()) {
                    continue;
                }
                String id = element.getAsString().trim().toLowerCase(Locale.ROOT);
                if (!id.isBlank()) {
                    owned.add(id);
                }
            }
        } catch (Exception ignored) {
        }
        return owned;
    }

    public static boolean owns(JsonObject row, String powerId) {
        if (powerId == null || powerId.isBlank()) {
            return false;
        }
        return read(row).contains(powerId.trim().toLowerCase(Locale.ROOT));
    }

    /**
     * Replaces the field with the serialized array, e.g. {"Intangivel ", ""} becomes
     * ["intangivel"]; a null set writes "[]".
     */
    public static void write(JsonObject row, Set<String> owned) {
        if (row == null) {
            return;
        }
        JsonArray array = new JsonArray();
        if (owned != null) {
            for (String powerId : owned) {
                if (powerId == null || powerId.isBlank()) {
                    continue;
                }
                array.add(powerId.trim().toLowerCase(Locale.ROOT));
            }
        }
        row.addProperty("class_purchased_powers", array.toString());
    }

    /**
     * Adding an id that is already present leaves the set unchanged but still rewrites the field.
     */
    public static void grant(JsonObject row, String powerId) {
        if (row == null || powerId == null || powerId.isBlank()) {
            return;
        }
        Set<String> owned = read(row);
        owned.add(powerId.trim().toLowerCase(Locale.ROOT));
        write(row, owned);
    }
}
