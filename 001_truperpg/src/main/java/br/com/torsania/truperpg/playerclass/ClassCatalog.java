/*
 * Reads the class progress section of a player's JSON profile into immutable records for the UI
 * and other code. parseFromProfile needs a top-level "player" object and passes it to parse. parse
 * needs a "class_progress" object whose "enabled" flag is true, and otherwise returns
 * ProgressData.empty(). Missing fields fall back to an empty string, 0, false, "LOCKED" or the
 * default requirements, and array elements that are not objects are skipped by the list readers.
 * Values of the wrong type or format can throw inside parse. parseFromProfile catches any
 * exception and returns the empty data instead.
 */
package br.com.torsania.truperpg.playerclass;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ClassCatalog {
    private ClassCatalog() {}

    /**
     * state falls back to "LOCKED" when the JSON leaves it out. bonuses keeps the order of the
     * JSON keys, because readBonuses fills a LinkedHashMap.
     */
    public record NodeEntry(
            String key,
            String name,
            int tier,
            String description,
            String focus,
            int requiredLevel,
            String state,
            Map<String, Double> bonuses
    ) {
        public static NodeEntry empty() {
            return new NodeEntry("", "", 0, "", "", 0, "LOCKED", Map.of());
        }
    }

    public record RaceEntry(
            String id,
            String name,
            String description,
            List<String> abilities,
            List<String> weaknesses,
            String state
    ) {}

    public record LineEntry(
            String id,
            String name,
            String summary,
            String state
    ) {}

    /**
     * The four power fields come from a nested "power" object inside the active class JSON. They
     * are empty strings when that object is absent.
     */
    public record ActiveClass(
            String key,
            String name,
            int tier,
            String description,
            String focus,
            Map<String, Double> bonuses,
            String powerId,
            String powerName,
            String powerDescription,
            String powerAura
    ) {
        public static ActiveClass empty() {
            return new ActiveClass("", "", 0, "", "", Map.of(), "", "", "", "");
        }
    }

    /**
     * classTiers maps each integer key of the "class" object under requirements to its integer
     * value.
     */
    public record Requirements(
            int race,
            int line,
            Map<Integer, Integer> classTiers
    ) {
        public static Requirements defaults() {
            // These defaults are used only when the whole requirements block is missing. If the
            // block is present without "class", classTiers is an empty map and not this one.
            return new Requirements(1, 1, Map.of(1, 1, 2, 500, 3, 1000));
        }
    }

    public record AbilityEntry(
            String id,
            String name,
            String description,
            String iconItem,
            int manaCost,
            boolean locked,
            boolean purchasable,
            boolean owned,
            int purchaseCost,
            int requiredLevel,
            boolean passive
    ) {
        /**
         * True for an ability that can be bought but is not yet owned. It does not depend on the
         * separate locked flag.
         */
        public boolean purchaseLocked() {
            return purchasable && !owned;
        }
    }

    public record ManaState(
            int current,
            int max
    ) {
        public static ManaState empty() { return new ManaState(0, 0); }
        /**
         * The ratio is clamped to the range 0 to 1. Example: current 150 and max 100 give 1.0. A
         * max of 0 or below returns 0 and never divides by zero.
         */
        public float progress() {
            if (max <= 0) return 0.0f;
            return Math.min(1.0f, Math.max(0.0f, (float) current / (float) max));
        }
    }

    public record ProgressData(
            boolean enabled,
            boolean needsSetup,
            Requirements requirements,
            String raceId,
            String lineId,
            String classKey,
            int classTier,
            ActiveClass activeClass,
            List<RaceEntry> races,
            List<LineEntry> lines,
            List<NodeEntry> nodes,
            List<AbilityEntry> abilities,
            ManaState mana,
            List<String> enabledPowers
    ) {
        public static ProgressData empty() {
            // The empty result has enabled false and needsSetup true, so callers treat a missing
            // or disabled profile as one that is not set up.
            return new ProgressData(false, true, Requirements.defaults(), "", "", "", 0, ActiveClass.empty(), List.of(), List.of(), List.of(), List.of(), ManaState.empty(), List.of());
        }
    }

    public static ProgressData parse(JsonObject playerJson) {
        if (playerJson == null || !playerJson.has("class_progress") || !playerJson.get("class_progress").isJsonObject()) {
            return ProgressData.empty();
        }

        JsonObject root = playerJson.getAsJsonObject("class_progress");
        // A missing "enabled" key counts as false, and all other fields are then ignored.
        boolean enabled = root.has("enabled") && root.get("enabled").getAsBoolean();
        if (!enabled) {
            return ProgressData.empty();
        }

        Requirements requirements = Requirements.defaults();
        if (root.has("requirements") && root.get("requirements").isJsonObject()) {
            JsonObject req = root.getAsJsonObject("requirements");
            Map<Integer, Integer> classTiers = new LinkedHashMap<>();
            if (req.has("class") && req.get("class").isJsonObject()) {
                for (Map.Entry<String, JsonElement> entry : req.getAsJsonObject("class").entrySet()) {
                    // Integer.parseInt throws NumberFormatException for a key that is not numeric.
                    // parse does not catch it, so only parseFromProfile turns it into empty data.
                    classTiers.put(Integer.parseInt(entry.getKey()), entry.getValue().getAsInt());
                }
            }
            requirements = new Requirements(
                    req.has("race") ? req.get("race").getAsInt() : 1,
                    req.has("line") ? req.get("line").getAsInt() : 1,
                    classTiers
            );
        }

        ActiveClass active = ActiveClass.empty();
        if (root.has("active_class") && root.get("active_class").isJsonObject()) {
            JsonObject activeJson = root.getAsJsonObject("active_class");
            active = new ActiveClass(
                    stringVal(activeJson, "key"),
                    stringVal(activeJson, "name"),
                    activeJson.has("tier") ? activeJson.get("tier").getAsInt() : 0,
                    stringVal(activeJson, "description"),
                    stringVal(activeJson, "focus"),
                    readBonuses(activeJson),
                    readPowerField(activeJson, "id"),
                    readPowerField(activeJson, "name"),
                    readPowerField(activeJson, "description"),
                    readPowerField(activeJson, "aura")
            );
        }

        String raceId = stringVal(root, "race_id");
        String lineId = stringVal(root, "line_id");
        // An explicit "needs_setup" value wins. Otherwise setup is needed when either id is blank.
        // Example: race_id "elf" with no line_id gives true.
        boolean needsSetup = root.has("needs_setup")
                ? root.get("needs_setup").getAsBoolean()
                : raceId.isBlank() || lineId.isBlank();

        return new ProgressData(
                true,
                needsSetup,
                requirements,
                raceId,
                lineId,
                stringVal(root, "class_key"),
                root.has("class_tier") ? root.get("class_tier").getAsInt() : 0,
                active,
                readRaces(root),
                readLines(root),
                readNodes(root),
                readAbilities(root),
                readMana(root, root.has("class_tier") ? root.get("class_tier").getAsInt() : 0),
                readStringList(root, "enabled_powers")
        );
    }

    public static ProgressData parseFromProfile(String profileJson) {
        if (profileJson == null || profileJson.isBlank()) {
            return ProgressData.empty();
        }

        try {
            // getAsJsonObject throws if the top-level JSON is not an object. The catch below turns
            // that into empty data.
            JsonObject root = JsonParser.parseString(profileJson).getAsJsonObject();
            if (!root.has("player") || !root.get("player").isJsonObject()) {
                return ProgressData.empty();
            }
            return parse(root.getAsJsonObject("player"));
        } catch (Exception ignored) {
            return ProgressData.empty();
        }
    }

    private static List<RaceEntry> readRaces(JsonObject root) {
        List<RaceEntry> races = new ArrayList<>();
        if (!root.has("races") || !root.get("races").isJsonArray()) {
            return races;
        }
        for (JsonElement element : root.getAsJsonArray("races")) {
            // Elements that are not objects are skipped, so the list can be shorter than the JSON
            // array.
            if (!element.isJsonObject()) continue;
            JsonObject race = element.getAsJsonObject();
            races.add(new RaceEntry(
                    stringVal(race, "id"),
                    stringVal(race, "name"),
                    stringVal(race, "description"),
                    readStringList(race, "abilities"),
                    readStringList(race, "weaknesses"),
                    stringVal(race, "state", "LOCKED")
            ));
        }
        return races;
    }

    private static List<LineEntry> readLines(JsonObject root) {
        List<LineEntry> lines = new ArrayList<>();
        if (!root.has("lines") || !root.get("lines").isJsonArray()) {
            return lines;
        }
        for (JsonElement element : root.getAsJsonArray("lines")) {
            if (!element.isJsonObject()) continue;
            JsonObject line = element.getAsJsonObject();
            lines.add(new LineEntry(
                    stringVal(line, "id"),
                    stringVal(line, "name"),
                    stringVal(line, "summary"),
                    stringVal(line, "state", "LOCKED")
            ));
        }
        return lines;
    }

    private static List<NodeEntry> readNodes(JsonObject root) {
        List<NodeEntry> nodes = new ArrayList<>();
        if (!root.has("nodes") || !root.get("nodes").isJsonArray()) {
            return nodes;
        }
        for (JsonElement element : root.getAsJsonArray("nodes")) {
            if (!element.isJsonObject()) continue;
            JsonObject node = element.getAsJsonObject();
            nodes.add(new NodeEntry(
                    stringVal(node, "key"),
                    stringVal(node, "name"),
                    node.has("tier") ? node.get("tier").getAsInt() : 0,
                    stringVal(node, "description"),
                    stringVal(node, "focus"),
                    node.has("required_level") ? node.get("required_level").getAsInt() : 0,
                    stringVal(node, "state", "LOCKED"),
                    readBonuses(node)
            ));
        }
        return nodes;
    }

    private static List<AbilityEntry> readAbilities(JsonObject root) {
        List<AbilityEntry> abilities = new ArrayList<>();
        if (!root.has("class_abilities") || !root.get("class_abilities").isJsonArray()) {
            return abilities;
        }
        for (JsonElement element : root.getAsJsonArray("class_abilities")) {
            if (!element.isJsonObject()) continue;
            JsonObject ability = element.getAsJsonObject();
            abilities.add(new AbilityEntry(
                    stringVal(ability, "id"),
                    stringVal(ability, "name"),
                    stringVal(ability, "description"),
                    stringVal(ability, "icon"),
                    ability.has("mana_cost") ? ability.get("mana_cost").getAsInt() : 0,
                    ability.has("locked") && ability.get("locked").getAsBoolean(),
                    ability.has("purchasable") && ability.get("purchasable").getAsBoolean(),
                    ability.has("owned") && ability.get("owned").getAsBoolean(),
                    ability.has("purchase_cost") ? ability.get("purchase_cost").getAsInt() : 0,
                    ability.has("required_level") ? ability.get("required_level").getAsInt() : 0,
                    ability.has("passive") && ability.get("passive").getAsBoolean()
            ));
        }
        return abilities;
    }

    private static ManaState readMana(JsonObject root, int classTier) {
        // Mana is dropped when the tier is 0 or below, even if "class_mana" is present.
        if (classTier <= 0 || !root.has("class_mana") || !root.get("class_mana").isJsonObject()) {
            return ManaState.empty();
        }
        JsonObject mana = root.getAsJsonObject("class_mana");
        return new ManaState(
                mana.has("current") ? mana.get("current").getAsInt() : 0,
                mana.has("max") ? mana.get("max").getAsInt() : 0
        );
    }

    private static Map<String, Double> readBonuses(JsonObject json) {
        Map<String, Double> bonuses = new LinkedHashMap<>();
        if (!json.has("bonuses") || !json.get("bonuses").isJsonObject()) {
            return bonuses;
        }
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("bonuses").entrySet()) {
            // Each bonus value must be readable as a number. getAsDouble throws otherwise, and the
            // exception leaves parse.
            bonuses.put(entry.getKey(), entry.getValue().getAsDouble());
        }
        return bonuses;
    }

    private static List<String> readStringList(JsonObject json, String key) {
        List<String> list = new ArrayList<>();
        if (!json.has(key) || !json.get(key).isJsonArray()) {
            return list;
        }
        for (JsonElement element : json.getAsJsonArray(key)) {
            // Unlike the entry readers, this loop does not filter elements, so each one must be a
            // primitive that getAsString can read.
            list.add(element.getAsString());
        }
        return list;
    }

    private static String stringVal(JsonObject obj, String key) {
        return stringVal(obj, key, "");
    }

    private static String stringVal(JsonObject obj, String key, String fallback) {
        // A key that holds JSON null is treated like a missing key and returns the fallback.
        return obj.has(key) && !obj.get(key).isJsonNull()
                ? obj.get(key).getAsString() : fallback;
    }

    private static String readPowerField(JsonObject json, String field) {
        // When "power" is absent or not an object, every power field becomes an empty string.
        if (json.has("power") && json.get("power").isJsonObject()) {
            return stringVal(json.getAsJsonObject("power"), field);
        }
        return "";
    }
}
