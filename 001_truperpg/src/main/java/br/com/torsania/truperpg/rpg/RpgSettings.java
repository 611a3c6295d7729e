/*
 * Holds the RPG configuration. It covers the on/off switch, the XP amounts, points per level, the
 * level and per-stat caps, and the base and per-point values for vida, forca, destreza, agilidade
 * and sorte. parse reads a payload shaped like {"ok": true, "config": {...}} and takes each
 * missing key from defaults(). toSyncJson writes the same shape with every field filled, so
 * parsing its output gives back the same values.
 */
package br.com.torsania.truperpg.rpg;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public record RpgSettings(
        boolean enabled,
        int xpBase,
        int xpMob,
        int xpBlock,
        int pointsPerLevel,
        int maxLevel,
        int maxPointsPerStat,
        double baseVida,
        double vidaPerPoint,
        double baseForca,
        double forcaPerPoint,
        double baseDestreza,
        double destrezaPerPoint,
        double baseAgilidade,
        double agilidadePerPoint,
        double baseSorte,
        double sortePerPoint
) {

    /**
     * A maxLevel of 0 means no level cap under RpgLevelRules.isUnlimited. With xpBase 100,
     * RpgLevelRules.xpRequiredForLevel puts level 2 at 100 * 2 * 2 = 400 XP.
     */
    public static RpgSettings defaults() {
        return new RpgSettings(
                true,
                100, 10, 2,
                3,
                0,
                500,
                0.0D, 1.0D,
                0.0D, 0.5D,
                0.0D, 0.02D,
                0.0D, 0.005D,
                0.0D, 0.5D
        );
    }

    /**
     * Parsing is all-or-nothing. Any of these returns the full defaults rather than a partly read
     * record: a null or blank string, an ok that is missing or false, a missing config object, or
     * any exception such as malformed JSON or a value of the wrong type.
     */
    public static RpgSettings parse(String json) {
        if (json == null || json.isBlank()) {
            return defaults();
        }
        try {
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            if (!root.has("ok") || !root.get("ok").getAsBoolean()) {
                return defaults();
            }
            JsonObject config = root.getAsJsonObject("config");
            if (config == null) {
                return defaults();
            }
            // Each field falls back to its own default when its key is absent, so a config holding
            // only "max_level": 50 keeps every other default.
            RpgSettings base = defaults();
            return new RpgSettings(
                    readBool(config, "enabled", base.enabled()),
                    readInt(config, "xp_base", base.xpBase()),
                    readInt(config, "xp_mob", base.xpMob()),
                    readInt(config, "xp_block", base.xpBlock()),
                    readInt(config, "points_per_level", base.pointsPerLevel()),
                    readInt(config, "max_level", base.maxLevel()),
                    readInt(config, "max_points_per_stat", base.maxPointsPerStat()),
                    readDouble(config, "base_vida", base.baseVida()),
                    readDouble(config, "vida_per_point", base.vidaPerPoint()),
                    readDouble(config, "base_forca", base.baseForca()),
                    readDouble(config, "forca_per_point", base.forcaPerPoint()),
                    readDouble(config, "base_destreza", base.baseDestreza()),
                    readDouble(config, "destreza_per_point", base.destrezaPerPoint()),
                    readDouble(config, "base_agilidade", base.baseAgilidade()),
                    readDouble(config, "agilidade_per_point", base.agilidadePerPoint()),
                    readDouble(config, "base_sorte", base.baseSorte()),
                    readDouble(config, "sorte_per_point", base.sortePerPoint())
            );
        } catch (Exception ignored) {
            return defaults();
        }
    }

    /**
     * Always sets ok to true, so parse accepts the result.
     */
    public static String toSyncJson(RpgSettings settings) {
        JsonObject root = new JsonObject();
        root.addProperty("ok", true);
        JsonObject config = new JsonObject();
        config.addProperty("enabled", settings.enabled());
        config.addProperty("xp_base", settings.xpBase());
        config.addProperty("xp_mob", settings.xpMob());
        config.addProperty("xp_block", settings.xpBlock());
        config.addProperty("points_per_level", settings.pointsPerLevel());
        config.addProperty("max_level", settings.maxLevel());
        config.addProperty("max_points_per_stat", settings.maxPointsPerStat());
        config.addProperty("base_vida", settings.baseVida());
        config.addProperty("vida_per_point", settings.vidaPerPoint());
        config.addProperty("base_forca", settings.baseForca());
        config.addProperty("forca_per_point", settings.forcaPerPoint());
        config.addProperty("base_destreza", settings.baseDestreza());
        config.addProperty("destreza_per_point", settings.destrezaPerPoint());
        config.addProperty("base_agilidade", settings.baseAgilidade());
        config.addProperty("agilidade_per_point", settings.agilidadePerPoint());
        config.addProperty("base_sorte", settings.baseSorte());
        config.addProperty("sorte_per_point", settings.sortePerPoint());
        root.add("config", config);
        return root.toString();
    }

    /**
     * A present key whose value cannot be read as the wanted type throws here, and parse catches
     * that exception and returns defaults.
     */
    private static boolean readBool(JsonObject obj, String key, boolean fallback) {
        return obj.has(key) ? obj.get(key).getAsBoolean() : fallback;
    }

    private static int readInt(JsonObject obj, String key, int fallback) {
        return obj.has(key) ? obj.get(key).getAsInt() : fallback;
    }

    private static double readDouble(JsonObject obj, String key, double fallback) {
        return obj.has(key) ? obj.get(key).getAsDouble() : fallback;
    }
}
