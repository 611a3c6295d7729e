/*
 * Loads a JSON class catalog from the mod's resources and serves it as read-only lookups of races,
 * each race's lines and each line's tiered class entries, plus the player level needed per tier.
 * bootstrap opens the resource and hands the root object to parse. parse builds new lists and maps
 * locally and assigns them to the volatile static fields only at the end. The query methods read
 * only those fields. Until a catalog with races loads, the lookups come back empty and
 * requirements keep the built-in defaults.
 */
package br.com.torsania.truperpg.playerclass;

import br.com.torsania.truperpg.TrupeRpg;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/** Catálogo estático da árvore de classes (race → line → tiers). */
public final class ClassTreeRegistry {
    /**
     * Defaults used until a catalog with tier_levels is parsed: race and line levels are 0, and
     * class tiers 1 to 5 map to the listed levels.
     */
    private static volatile Requirements requirements = new Requirements(
            0,
            0,
            Map.of(1, 0, 2, 101, 3, 501, 4, 1001, 5, 5001)
    );
    private static volatile List<RaceEntry> races = List.of();
    private static volatile Map<String, RaceEntry> raceById = Map.of();
    /**
     * Per race id, maps "lineId:classKey" to its entry. The composite key lets one class key
     * appear in several lines of the same race.
     */
    private static volatile Map<String, Map<String, ClassEntry>> classIndex = Map.of();

    private ClassTreeRegistry() {
    }

    public static void bootstrap() {
        // The path is resolved from the classpath of the mod class. A missing resource leaves
        // every field untouched and only logs a warning.
        try (InputStream stream = TrupeRpg.class.getResourceAsStream("/assets/truperpg/classes_catalog.json")) {
            if (stream == null) {
                TrupeRpg.LOGGER.warn("classes_catalog.json ausente — sistema de classes desativado.");
                return;
            }
            JsonObject root = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
            parse(root);
            TrupeRpg.LOGGER.info("Catalogo de classes carregado: {} racas.", races.size());
        } catch (Exception error) {
            TrupeRpg.LOGGER.error("Falha ao carregar catalogo de classes.", error);
        }
    }

    private static void parse(JsonObject root) {
        // Without a tier_levels object the current requirements are kept, not reset to defaults.
        if (root.has("tier_levels") && root.get("tier_levels").isJsonObject()) {
            JsonObject tiers = root.getAsJsonObject("tier_levels");
            Map<Integer, Integer> classTiers = new LinkedHashMap<>();
            if (tiers.has("class") && tiers.get("class").isJsonObject()) {
                for (Map.Entry<String, JsonElement> entry : tiers.getAsJsonObject("class").entrySet()) {
                    // Keys are tier numbers written as strings: {"1": 0, "3": 501} yields 1→0 and
                    // 3→501. A key that is not an integer throws NumberFormatException and aborts
                    // the whole load.
                    classTiers.put(Integer.parseInt(entry.getKey()), entry.getValue().getAsInt());
                }
            }
            // Missing race or line levels become 0. A missing class object gives an empty map, and
            // tierLevel then returns 99 for every tier.
            requirements = new Requirements(
                    tiers.has("race") ? tiers.get("race").getAsInt() : 0,
                    tiers.has("line") ? tiers.get("line").getAsInt() : 0,
                    classTiers
            );
        }

        List<RaceEntry> parsedRaces = new ArrayList<>();
        Map<String, RaceEntry> raceMap = new LinkedHashMap<>();
        Map<String, Map<String, ClassEntry>> index = new LinkedHashMap<>();

        if (root.has("races") && root.get("races").isJsonArray()) {
            for (JsonElement raceEl : root.getAsJsonArray("races")) {
                if (!raceEl.isJsonObject()) {
                    continue;
                }
                JsonObject raceJson = raceEl.getAsJsonObject();
                String raceId = stringVal(raceJson, "id");
                // A race without an id is skipped together with all its lines.
                if (raceId.isBlank()) {
                    continue;
                }
                List<LineEntry> lines = new ArrayList<>();
                Map<String, ClassEntry> raceClasses = new LinkedHashMap<>();
                if (raceJson.has("lines") && raceJson.get("lines").isJsonArray()) {
                    for (JsonElement lineEl : raceJson.getAsJsonArray("lines")) {
                        if (!lineEl.isJsonObject()) {
                            continue;
                        }
                        JsonObject lineJson = lineEl.getAsJsonObject();
                        // The line id is not checked for blank. An absent id becomes "", and that
                        // line's classes are indexed under ":key".
                        String lineId = stringVal(lineJson, "id");
                        List<ClassEntry> classes = new ArrayList<>();
                        if (lineJson.has("classes") && lineJson.get("classes").isJsonArray()) {
                            for (JsonElement classEl : lineJson.getAsJsonArray("classes")) {
                                if (!classEl.isJsonObject()) {
                                    continue;
                                }
                                ClassEntry entry = parseClass(classEl.getAsJsonObject());
                                classes.add(entry);
                                // A later class with the same line id and key replaces the earlier
                                // one in the index, but both stay in the line's class list.
                                raceClasses.put(lineId + ":" + entry.key(), entry);
                            }
                        }
                        lines.add(new LineEntry(lineId, stringVal(lineJson, "name"), stringVal(lineJson, "summary"), List.copyOf(classes)));
                    }
                }
                RaceEntry race = new RaceEntry(
                        raceId,
                        stringVal(raceJson, "name"),
                        stringVal(raceJson, "description"),
                        readStringList(raceJson, "abilities"),
                        readStringList(raceJson, "weaknesses"),
                        List.copyOf(lines)
                );
                parsedRaces.add(race);
                // With duplicate race ids, both entries stay in races, while raceById and
                // classIndex keep only the last one.
                raceMap.put(raceId, race);
                index.put(raceId, Map.copyOf(raceClasses));
            }
        }

        // Assigned only after the full pass, so readers never see a half-built list. The three
        // assignments are still separate writes.
        races = List.copyOf(parsedRaces);
        raceById = Map.copyOf(raceMap);
        classIndex = Map.copyOf(index);
    }

    private static ClassEntry parseClass(JsonObject json) {
        Map<String, Double> bonuses = new LinkedHashMap<>();
        if (json.has("bonuses") && json.get("bonuses").isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("bonuses").entrySet()) {
                bonuses.put(entry.getKey(), entry.getValue().getAsDouble());
            }
        }
        String key = stringVal(json, "key");
        // The power comes from the inline "power" object when that parses to non-null. Otherwise
        // it is looked up by class key in ClassPowerRegistry, and it can stay null.
        ClassPower power = null;
        if (json.has("power") && json.get("power").isJsonObject()) {
            power = ClassPowerRegistry.parsePower(json.getAsJsonObject("power"));
        }
        if (power == null) {
            power = ClassPowerRegistry.powerForClassKey(key).orElse(null);
        }
        // tier and required_level both default to 1 when absent.
        return new ClassEntry(
                key,
                stringVal(json, "name"),
                json.has("tier") ? json.get("tier").getAsInt() : 1,
                stringVal(json, "description"),
                stringVal(json, "focus"),
                json.has("required_level") ? json.get("required_level").getAsInt() : 1,
                Map.copyOf(bonuses),
                power
        );
    }

    public static Requirements requirements() {
        return requirements;
    }

    public static List<RaceEntry> races() {
        return races;
    }

    public static Optional<RaceEntry> race(String raceId) {
        if (raceId == null || raceId.isBlank()) {
            return Optional.empty();
        }
        return Optional.ofNullable(raceById.get(raceId));
    }

    public static Optional<LineEntry> line(String raceId, String lineId) {
        // Linear search returning the first line with a matching id. The result is empty for an
        // unknown race or a null lineId, because equals(null) is false.
        return race(raceId).flatMap(r -> r.lines().stream().filter(l -> l.id().equals(lineId)).findFirst());
    }

    /**
     * Highest tier among the line's classes: tiers 1, 2 and 3 give 3. An unknown line or a line
     * with no classes gives 0.
     */
    public static int maxTierInLine(String raceId, String lineId) {
        return line(raceId, lineId)
                .map(l -> l.classes().stream().mapToInt(ClassEntry::tier).max().orElse(0))
                .orElse(0);
    }

    /**
     * Uses the prebuilt index instead of scanning lines. A blank id is not rejected here and
     * simply finds nothing.
     */
    public static Optional<ClassEntry> classEntry(String raceId, String lineId, String classKey) {
        if (raceId == null || lineId == null || classKey == null) {
            return Optional.empty();
        }
        Map<String, ClassEntry> map = classIndex.get(raceId);
        if (map == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(map.get(lineId + ":" + classKey));
    }

    public static Optional<ClassEntry> tier1(String raceId, String lineId) {
        // First class in list order whose tier is exactly 1.
        return line(raceId, lineId)
                .flatMap(l -> l.classes().stream().filter(c -> c.tier() == 1).findFirst());
    }

    public static Optional<ClassEntry> nextTier(String raceId, String lineId, int currentTier) {
        // With a max of 3, currentTier 3 returns empty and currentTier 1 returns the first tier-2
        // class. If the line has tiers 1 and 3 only, currentTier 1 is still empty because no
        // tier-2 class exists.
        int maxTier = maxTierInLine(raceId, lineId);
        if (currentTier >= maxTier) {
            return Optional.empty();
        }
        return line(raceId, lineId)
                .flatMap(l -> l.classes().stream().filter(c -> c.tier() == currentTier + 1).findFirst());
    }

    public static String resolveDisplayName(String raceId, String lineId, String classKey, int classTier) {
        // Returns "" for a non-positive tier, a blank id or an unknown class. classTier is only
        // checked for being positive, never compared with the entry's own tier.
        if (classTier <= 0 || raceId == null || raceId.isBlank() || lineId == null || lineId.isBlank()
                || classKey == null || classKey.isBlank()) {
            return "";
        }
        return classEntry(raceId, lineId, classKey).map(ClassEntry::name).orElse("");
    }

    public static boolean isLoaded() {
        // True only once a parsed catalog held at least one race with a non-blank id.
        return !races.isEmpty();
    }

    private static String stringVal(JsonObject obj, String key) {
        // An absent key or JSON null gives "". An object or array value makes getAsString throw,
        // which aborts the load.
        return obj.has(key) && !obj.get(key).isJsonNull() ? obj.get(key).getAsString() : "";
    }

    private static List<String> readStringList(JsonObject obj, String key) {
        if (!obj.has(key) || !obj.get(key).isJsonArray()) {
            return List.of();
        }
        List<String> list = new ArrayList<>();
        for (JsonElement el : obj.getAsJsonArray(key)) {
            // Each element must be convertible to a string; otherwise getAsString throws and the
            // whole load fails.
            list.add(el.getAsString());
        }
        return Collections.unmodifiableList(list);
    }

    public record Requirements(int race, int line, Map<Integer, Integer> classTiers) {
        public int tierLevel(int tier) {
            // A tier missing from the map reads as 99. With the defaults, tier 6 gives 99 and tier
            // 3 gives 501.
            return classTiers.getOrDefault(tier, 99);
        }
    }

    public record RaceEntry(String id, String name, String description, List<String> abilities, List<String> weaknesses,
                            List<LineEntry> lines) {}

    public record LineEntry(String id, String name, String summary, List<ClassEntry> classes) {}

    public record ClassEntry(String key, String name, int tier, String description, String focus, int requiredLevel,
                             Map<String, Double> bonuses, ClassPower power) {}
}
