/*
 * Derives a player's class tier from their level and keeps the row's class_tier and class_key in
 * line with the loaded class tree registry. The level sets a tier through the registry's tier
 * requirements, capped by the highest tier in the row's race and line. Sync only ever raises the
 * tier and otherwise just repairs a class_key that does not match the current tier. Every entry
 * point returns without changes when the registry is not loaded, the row is null, or race or line
 * is blank.
 */
package br.com.torsania.truperpg.playerclass;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Optional;

/**
 * Tier no caminho acompanha o nível do jogador, limitado ao tier máximo da linha.
 */
public final class ClassTierRules {

    private ClassTierRules() {
    }

    /**
     * Picks the highest tier whose required level is reached, not the last one iterated; with
     * requirements {1:10, 2:30, 3:60}, level 35 gives 2 and level 5 gives 0.
     */
    public static int maxTierForLevel(int level) {
        ClassTreeRegistry.Requirements req = ClassTreeRegistry.requirements();
        int best = 0;
        for (Map.Entry<Integer, Integer> entry : req.classTiers().entrySet()) {
            if (level >= entry.getValue() && entry.getKey() > best) {
                best = entry.getKey();
            }
        }
        return best;
    }

    public static int deservedTierForLine(JsonObject row) {
        if (!ClassTreeRegistry.isLoaded() || row == null || !hasClassPath(row)) {
            return 0;
        }
        String raceId = stringVal(row, "class_race_id");
        String lineId = stringVal(row, "class_line_id");
        // A missing level counts as 1.
        int level = row.has("level") ? row.get("level").getAsInt() : 1;
        int byLevel = maxTierForLevel(level);
        int lineCap = ClassTreeRegistry.maxTierInLine(raceId, lineId);
        // Zero means no tier is reachable: either the level meets no requirement or the line has
        // no tiers.
        if (byLevel <= 0 || lineCap <= 0) {
            return 0;
        }
        return Math.min(byLevel, lineCap);
    }

    public static boolean hasClassPath(JsonObject row) {
        return !stringVal(row, "class_race_id").isBlank() && !stringVal(row, "class_line_id").isBlank();
    }

    public static boolean needsClassSetup(JsonObject row) {
        return stringVal(row, "class_race_id").isBlank() || stringVal(row, "class_line_id").isBlank();
    }

    public static boolean syncTierFromLevel(JsonObject row) {
        if (!ClassTreeRegistry.isLoaded() || row == null || !hasClassPath(row)) {
            return false;
        }
        String raceId = stringVal(row, "class_race_id");
        String lineId = stringVal(row, "class_line_id");
        int currentTier = row.has("class_tier") && !row.get("class_tier").isJsonNull()
                ? row.get("class_tier").getAsInt()
                : 0;

        int deservedTier = deservedTierForLine(row);
        if (deservedTier <= 0) {
            return false;
        }
        // A tier already at or above the deserved one is kept, so the tier is never lowered here;
        // only the key may be corrected.
        if (deservedTier <= currentTier) {
            return repairClassKeyIfNeeded(row, raceId, lineId, currentTier);
        }

        // Takes the first class in the line whose tier equals the deserved tier; if the line has
        // none, the row is left as it is.
        Optional<ClassTreeRegistry.ClassEntry> target = ClassTreeRegistry.line(raceId, lineId)
                .flatMap(line -> line.classes().stream().filter(c -> c.tier() == deservedTier).findFirst());
        if (target.isEmpty()) {
            return false;
        }
        ClassTreeRegistry.ClassEntry entry = target.get();
        row.addProperty("class_key", entry.key());
        row.addProperty("class_tier", entry.tier());
        return true;
    }

    /**
     * Discards whether anything changed.
     */
    public static void applyTierForLevel(JsonObject row) {
        syncTierFromLevel(row);
    }

    public static boolean repairClassKey(JsonObject row) {
        if (!ClassTreeRegistry.isLoaded() || row == null || !hasClassPath(row)) {
            return false;
        }
        String raceId = stringVal(row, "class_race_id");
        String lineId = stringVal(row, "class_line_id");
        int currentTier = row.has("class_tier") && !row.get("class_tier").isJsonNull()
                ? row.get("class_tier").getAsInt()
                : 0;
        return repairClassKeyIfNeeded(row, raceId, lineId, currentTier);
    }

    /**
     * Returns true only when it rewrote class_key; an unset or zero tier, no class at that tier,
     * or an already matching key all return false.
     */
    private static boolean repairClassKeyIfNeeded(JsonObject row, String raceId, String lineId, int currentTier) {
        if (currentTier <= 0) {
            return false;
        }
        String currentKey = stringVal(row, "class_key");
        Optional<ClassTreeRegistry.ClassEntry> expected = ClassTreeRegistry.line(raceId, lineId)
                .flatMap(line -> line.classes().stream().filter(c -> c.tier() == currentTier).findFirst());
        if (expected.isEmpty() || expected.get().key().equals(currentKey)) {
            return false;
        }
        row.addProperty("class_key", expected.get().key());
        return true;
    }

    private static String stringVal(JsonObject row, String key) {
        if (row.has(key) && !row.get(key).isJsonNull()) {
            return row.get(key).getAsString();
        }
        return "";
    }

}
