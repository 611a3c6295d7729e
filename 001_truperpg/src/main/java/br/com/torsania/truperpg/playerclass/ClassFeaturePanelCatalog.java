/*
 * Builds and reads the JSON behind the class panel. On the server, buildOpenJson gathers the
 * player name, race, line and class names from the class progress and the registry, the active
 * power's fields, the abilities, and the race's abilities and weaknesses. parse turns such JSON
 * back into a Data record, with empty defaults for missing parts. The keys written by
 * buildOpenJson are the ones parse reads, plus "feature".
 */
package br.com.torsania.truperpg.playerclass;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

public final class ClassFeaturePanelCatalog {
    private ClassFeaturePanelCatalog() {}

    public record AbilityEntry(
        String id,
        String name,
        String description,
        String icon,
        int manaCost,
        boolean locked) {
        /**
         * A null object gives a blank, locked entry. Missing keys default to "", 0 and unlocked,
         * while a wrong-typed value throws and makes parse return empty Data for the whole panel.
         */
        public static AbilityEntry fromJson(JsonObject json) {
            if (json == null) {
                return new AbilityEntry("", "", "", "", 0, true);
            }
            return new AbilityEntry(
                json.has("id") ? json.get("id").getAsString() : "",
                json.has("name") ? json.get("name").getAsString() : "",
                json.has("description") ? json.get("description").getAsString() : "",
                json.has("icon") ? json.get("icon").getAsString() : "",
                json.has("mana_cost") ? json.get("mana_cost").getAsInt() : 0,
                json.has("locked") && json.get("locked").getAsBoolean()
            );
        }
    }

    /**
     * The power fields and race lists come back empty when buildOpenJson left them out.
     */
    public record Data(
        String playerName,
        String raceName,
        String lineName,
        String className,
        String powerName,
        String powerDescription,
        String passive,
        String auraType,
        List<AbilityEntry> abilities,
        List<String> raceAbilities,
        List<String> raceWeaknesses) {
        public static Data empty() {
            return new Data("", "", "", "", "", "", "", "", List.of(), List.of(), List.of());
        }
    }

    /**
     * Any exception (malformed JSON, a non-object root, a wrong-typed field) yields Data.empty, so
     * one bad field discards the whole panel. Gson's getAsJsonArray returns null for a missing
     * key, which the list parsers turn into empty lists.
     */
    public static Data parse(String json) {
        if (json == null || json.isBlank()) {
            return Data.empty();
        }
        try {
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            return new Data(
                stringVal(root, "player_name"),
                stringVal(root, "race_name"),
                stringVal(root, "line_name"),
                stringVal(root, "class_name"),
                stringVal(root, "power_name"),
                stringVal(root, "power_description"),
                stringVal(root, "passive"),
                stringVal(root, "aura_type"),
                parseAbilities(root.getAsJsonArray("abilities")),
                parseStringList(root.getAsJsonArray("race_abilities")),
                parseStringList(root.getAsJsonArray("race_weaknesses"))
            );
        } catch (Exception ignored) {
            return Data.empty();
        }
    }

    public static JsonObject buildOpenJson(ServerPlayer player, ClassPower power, JsonObject row) {
        JsonObject root = new JsonObject();
        root.addProperty("feature", ClassFeatureKind.CLASS_PANEL.id());
        root.addProperty("player_name", player.getGameProfile().name());

        JsonObject progress = PlayerClassLocalStore.buildClassProgress(row, player.getUUID(), false);
        root.addProperty("race_name", resolveRaceName(progress));
        root.addProperty("line_name", resolveLineName(progress));
        root.addProperty("class_name", resolveClassName(progress));

        // With no active power, all four power keys are left out and parse reads them as "".
        if (power != null) {
            root.addProperty("power_name", power.name());
            root.addProperty("power_description", power.description());
            root.addProperty("passive", power.passive() == null ? "" : power.passive());
            root.addProperty("aura_type", power.aura() == null ? "" : power.aura());
        }

        // The abilities key is always written, as an empty array when the progress has none.
        JsonArray abilities = new JsonArray();
        if (progress.has("class_abilities")) {
            abilities = progress.getAsJsonArray("class_abilities");
        }
        root.add("abilities", abilities);

        String raceId = stringVal(progress, "race_id");
        // When the race id is not in the registry, both race lists are left out, and parse yields
        // empty lists for them.
        ClassTreeRegistry.race(raceId).ifPresent(race -> {
            root.add("race_abilities", toArray(race.abilities()));
            root.add("race_weaknesses", toArray(race.weaknesses()));
        });

        return root;
    }

    private static List<AbilityEntry> parseAbilities(JsonArray array) {
        List<AbilityEntry> abilities = new ArrayList<>();
        if (array == null) {
            return abilities;
        }
        // Elements that are not objects are skipped rather than failing the whole list.
        for (JsonElement element : array) {
            if (element.isJsonObject()) {
                abilities.add(AbilityEntry.fromJson(element.getAsJsonObject()));
            }
        }
        return abilities;
    }

    private static List<String> parseStringList(JsonArray array) {
        List<String> values = new ArrayList<>();
        if (array == null) {
            return values;
        }
        for (JsonElement element : array) {
            // A nested object, array or JSON null throws here, and parse then falls back to empty
            // Data.
            values.add(element.getAsString());
        }
        return values;
    }

    private static JsonArray toArray(List<String> values) {
        JsonArray array = new JsonArray();
        if (values != null) {
            for (String value : values) {
                array.add(value);
            }
        }
        return array;
    }

    /**
     * Shows the raw race id when the registry has no entry for it.
     */
    private static String resolveRaceName(JsonObject progress) {
        String raceId = stringVal(progress, "race_id");
        return ClassTreeRegistry.race(raceId)
            .map(ClassTreeRegistry.RaceEntry::name)
            .orElse(raceId);
    }

    private static String resolveLineName(JsonObject progress) {
        String raceId = stringVal(progress, "race_id");
        String lineId = stringVal(progress, "line_id");
        // The lookup needs both the race and the line id; the raw line id is shown when it fails.
        return ClassTreeRegistry.line(raceId, lineId)
            .map(ClassTreeRegistry.LineEntry::name)
            .orElse(lineId);
    }

    private static String resolveClassName(JsonObject progress) {
        // Prefers the name of active_class and falls back to the raw class_key.
        if (progress.has("active_class") && progress.get("active_class").isJsonObject()) {
            JsonObject active = progress.getAsJsonObject("active_class");
            if (active.has("name")) {
                return active.get("name").getAsString();
            }
        }
        return stringVal(progress, "class_key");
    }

    private static String stringVal(JsonObject json, String key) {
        // Tolerates a null object as well as missing or JSON-null keys, returning "".
        return json != null && json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
    }
}
