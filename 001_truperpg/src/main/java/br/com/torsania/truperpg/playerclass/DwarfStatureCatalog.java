/*
 * Turns a panel JSON string with the same keys that DwarfStatureService.buildOpenJson writes into
 * an immutable Data record: names, current settings and a list of labelled presets. Any malformed
 * input gives Data.empty() instead of an exception, so callers never receive a null.
 */
package br.com.torsania.truperpg.playerclass;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public final class DwarfStatureCatalog {
    private DwarfStatureCatalog() {}

    public record Data(
            String playerName,
            String raceName,
            String powerName,
            String powerDescription,
            DwarfStatureSettings settings,
            List<Preset> presets
    ) {
        /**
         * Empty strings, the default settings and no presets stand in for a blank or unreadable
         * payload.
         */
        public static Data empty() {
            return new Data("", "", "", "", DwarfStatureSettings.DEFAULT, List.of());
        }
    }

    public record Preset(String label, DwarfStatureSettings settings) {
        /**
         * The settings are parsed from the whole preset object, so "active" and "scale" sit beside
         * "label" and the extra key is ignored by the settings parser.
         */
        public static Preset fromJson(JsonObject json) {
            if (json == null) {
                return new Preset("Preset", DwarfStatureSettings.DEFAULT);
            }
            String label = json.has("label") ? json.get("label").getAsString() : "Preset";
            return new Preset(label, DwarfStatureSettings.fromJson(json.toString()));
        }
    }

    /**
     * Blank input, a root that is not an object, or a field of the wrong type all end in the catch
     * block and yield Data.empty().
     */
    public static Data parse(String json) {
        if (json == null || json.isBlank()) {
            return Data.empty();
        }
        try {
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            // Without a "settings" key the default applies: inactive at 0.72.
            DwarfStatureSettings settings = root.has("settings")
                    ? DwarfStatureSettings.fromJson(root.getAsJsonObject("settings").toString())
                    : DwarfStatureSettings.DEFAULT;
            // A missing "presets" key gives a null array and so an empty list; a "presets" value
            // that is not an array throws and empties the whole result.
            return new Data(
                    stringVal(root, "player_name"),
                    stringVal(root, "race_name"),
                    stringVal(root, "power_name"),
                    stringVal(root, "power_description"),
                    settings,
                    parsePresets(root.getAsJsonArray("presets"))
            );
        } catch (Exception ignored) {
            return Data.empty();
        }
    }

    private static List<Preset> parsePresets(JsonArray array) {
        List<Preset> out = new ArrayList<>();
        if (array == null) {
            return out;
        }
        // Elements that are not objects, such as numbers or strings, are skipped rather than
        // failing the parse.
        for (JsonElement element : array) {
            if (element.isJsonObject()) {
                out.add(Preset.fromJson(element.getAsJsonObject()));
            }
        }
        return out;
    }

    /**
     * A missing key or a JSON null gives "", so Data's string fields are never null.
     */
    private static String stringVal(JsonObject json, String key) {
        return json != null && json.has(key) && !json.get(key).isJsonNull()
                ? json.get(key).getAsString()
                : "";
    }
}
