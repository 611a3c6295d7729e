/*
 * Parses the JSON payload of an aura customizer screen into immutable records: player and power
 * labels, the current customization, style and particle option lists, and presets. Aura type and
 * class key are read first because the current customization and every preset are resolved against
 * their defaults. Any parse failure returns Data.empty().
 */
package br.com.torsania.truperpg.playerclass;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class AuraCustomizerCatalog {
    /**
     * Each missing key becomes an empty string, and a null object gives an option whose fields are
     * all empty.
     */
    public record Option(String id, String label, String description) {
        public static Option fromJson(JsonObject json) {
            if (json == null) return new Option("", "", "");
            return new Option(
                    json.has("id") ? json.get("id").getAsString() : "",
                    json.has("label") ? json.get("label").getAsString() : "",
                    json.has("description") ? json.get("description").getAsString() : "");
        }
    }

    public record Preset(String label, AuraCustomization customization) {
        /**
         * The whole preset object, label included, is passed to AuraCustomization.fromJson, so its
         * color and style keys sit beside the label. A missing label becomes Preset.
         */
        public static Preset fromJson(JsonObject json, String auraType, String classKey) {
            if (json == null) return new Preset("Preset", AuraCustomization.defaultsFor(auraType, classKey));
            String label = json.has("label") ? json.get("label").getAsString() : "Preset";
            return new Preset(label, AuraCustomization.fromJson(json.toString(), auraType, classKey));
        }
    }

    public record Data(
            String playerName,
            String auraType,
            String classKey,
            String powerName,
            String powerDescription,
            boolean showDominioFx,
            AuraCustomization customization,
            java.util.List<Option> styles,
            java.util.List<Option> particles,
            java.util.List<Preset> presets) {

        /**
         * Returns DEFAULT customization, showDominioFx false and immutable empty lists, whereas a
         * successful parse returns mutable lists.
         */
        public static Data empty() {
            return new Data("", "", "", "", "", false, AuraCustomization.DEFAULT, java.util.List.of(), java.util.List.of(), java.util.List.of());
        }
    }

    private AuraCustomizerCatalog() {
    }

    public static Data parse(String json) {
        if (json == null || json.isBlank()) return Data.empty();
        try {
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            String auraType = root.has("aura_type") ? root.get("aura_type").getAsString() : "";
            String classKey = root.has("class_key") ? root.get("class_key").getAsString() : "";
            // Gson's getAsJsonObject casts, so a custom value that is not an object throws, and
            // the whole payload becomes Data.empty().
            AuraCustomization custom = root.has("custom")
                    ? AuraCustomization.fromJson(root.getAsJsonObject("custom").toString(), auraType, classKey)
                    : AuraCustomization.defaultsFor(auraType, classKey);
            return new Data(
                    root.has("player_name") ? root.get("player_name").getAsString() : "",
                    auraType,
                    classKey,
                    root.has("power_name") ? root.get("power_name").getAsString() : "",
                    root.has("power_description") ? root.get("power_description").getAsString() : "",
                    root.has("show_dominio_fx") && root.get("show_dominio_fx").getAsBoolean(),
                    custom,
                    parseOptions(root.getAsJsonArray("styles")),
                    parseOptions(root.getAsJsonArray("particles")),
                    parsePresets(root.getAsJsonArray("presets"), auraType, classKey));
        } catch (Exception ignored) {
            return Data.empty();
        }
    }

    private static java.util.List<Option> parseOptions(JsonArray array) {
        java.util.List<Option> options = new java.util.ArrayList<>();
        if (array == null) return options;
        for (var element : array) {
            // Non-object elements are skipped, so ["x", {"id": "orbit"}] yields one option.
            if (element.isJsonObject()) options.add(Option.fromJson(element.getAsJsonObject()));
        }
        return options;
    }

    private static java.util.List<Preset> parsePresets(JsonArray array, String auraType, String classKey) {
        java.util.List<Preset> presets = new java.util.ArrayList<>();
        if (array == null) return presets;
        for (var element : array) {
            // Each preset is resolved against the same aura type and class defaults as the current
            // customization.
            if (element.isJsonObject()) presets.add(Preset.fromJson(element.getAsJsonObject(), auraType, classKey));
        }
        return presets;
    }
}
