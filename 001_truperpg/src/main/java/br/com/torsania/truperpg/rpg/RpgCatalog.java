/*
 * Parses the RPG status JSON into immutable records for one player: link data, config flags,
 * coins, level and XP, per-stat entries, stat totals, external attributes, evolution tree state
 * and class progress. parse checks the "ok" flag and parses the player object before the evolution
 * block, because the fallback for tree points reads the player's unspent points. Missing fields
 * take defaults, either from RpgStatDefinitions or from fixed values. Any exception while parsing
 * discards the whole response in favour of Data.empty().
 */
package br.com.torsania.truperpg.rpg;

import br.com.torsania.truperpg.evolution.EvolutionCatalog;
import br.com.torsania.truperpg.playerclass.ClassCatalog;
import br.com.torsania.truperpg.toollevel.ToolLevelKind;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class RpgCatalog {
    /**
     * Used when a config object is present but has no evolution_reset_cost. Without a config
     * object the cost stays 0.
     */
    public static final double DEFAULT_EVOLUTION_RESET_COST = 500.0D;

    /**
     * One stat's display data. Points and value come from the JSON, while the texts fall back to
     * the stat definition when absent.
     */
    public record StatEntry(
        String key,
        String label,
        String description,
        String gameEffect,
        String effectLabel,
        int points,
        double value
    ) {
    }

    public record PlayerData(
        int level,
        long xp,
        long xpCurrentLevel,
        long xpNextLevel,
        float xpProgress,
        int unspentPoints,
        int maxLevel,
        Map<String, StatEntry> stats,
        Totals totals,
        Totals displayTotals,
        List<ExternalAttributeEntry> externalAttributes
    ) {
        /**
         * Defaults for a player with no data: level 1, no XP, 100 XP to the next level, no points
         * and Integer.MAX_VALUE as the level cap.
         */
        public static PlayerData empty() {
            return new PlayerData(
                1, 0L, 0L, 100L, 0.0F, 0, Integer.MAX_VALUE,
                Map.of(),
                Totals.empty(),
                Totals.empty(),
                List.of()
            );
        }

        /**
         * Returns displayTotals, which parsePlayer sets equal to totals when the JSON has no
         * display_totals object.
         */
        public Totals statusTotals() {
            return displayTotals;
        }
    }

    public record Totals(
        double maxHp,
        double attackDamage,
        double attackSpeed,
        double movementSpeed,
        double luck,
        double miningEfficiency,
        double magicDamage,
        double armor,
        double maxAbsorption
    ) {
        public static Totals empty() {
            return new Totals(0, 0, 0, 0, 0, 0, 0, 0, 0);
        }
    }

    public record ExternalAttributeEntry(
        String id,
        String label,
        double bonus,
        String operation,
        String bonusLabel,
        double effectiveTotal
    ) {
    }

    /**
     * unlocked holds the ids as received, while nodes is built from the normalized set, so the two
     * can differ in case, spacing or duplicates.
     */
    public record EvolutionData(
        String kind,
        List<String> unlocked,
        int spentPoints,
        int treeUnspent,
        List<String> kindsAvailable,
        List<EvolutionCatalog.NodeEntry> nodes
    ) {
        public static EvolutionData empty() {
            return new EvolutionData("", List.of(), 0, 0, List.of(), List.of());
        }
    }

    public record Data(
        boolean linked,
        String siteUsername,
        String minecraftUsername,
        boolean enabled,
        PlayerData player,
        EvolutionData evolution,
        ClassCatalog.ProgressData classProgress,
        double coins,
        double evolutionResetCost
    ) {
        public static Data empty() {
            return new Data(false, "", "", false, PlayerData.empty(), EvolutionData.empty(), ClassCatalog.ProgressData.empty(), 0.0D, 0.0D);
        }

        /**
         * Adds one entry per key, in RpgStatDefinitions.keys() order, so every defined stat is
         * listed even when the player data had none. Missing stats become fallback entries with 0
         * points and value 0.
         */
        public List<StatEntry> statList() {
            List<StatEntry> list = new ArrayList<>(RpgStatDefinitions.keys().size());
            for (String key : RpgStatDefinitions.keys()) {
                list.add(statsOrEmpty(key));
            }
            return list;
        }

        private StatEntry statsOrEmpty(String key) {
            StatEntry entry = player.stats().get(key);
            if (entry != null) {
                return entry;
            }
            return RpgStatDefinitions.fallbackEntry(key, 0, 0.0D);
        }
    }

    private RpgCatalog() {
    }

    /**
     * Returns Data.empty() for null or blank input, non-object JSON, a missing or false "ok", or
     * any exception while reading fields. Callers therefore never get a partly parsed result.
     */
    public static Data parse(String json) {
        if (json == null || json.isBlank()) {
            return Data.empty();
        }
        try {
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            if (!root.has("ok") || !root.get("ok").getAsBoolean()) {
                return Data.empty();
            }

            boolean linked = root.has("linked") && root.get("linked").getAsBoolean();
            String siteUsername = readString(root, "site_username");
            String minecraftUsername = readString(root, "minecraft_username");
            boolean enabled = false;
            double evolutionResetCost = 0.0D;
            // Without a config object, enabled stays false and the reset cost stays 0. With one, a
            // missing or null cost becomes 500.
            if (root.has("config") && root.get("config").isJsonObject()) {
                JsonObject cfg = root.getAsJsonObject("config");
                enabled = readBool(cfg, "enabled", false);
                if (cfg.has("evolution_reset_cost") && !cfg.get("evolution_reset_cost").isJsonNull()) {
                    evolutionResetCost = cfg.get("evolution_reset_cost").getAsDouble();
                } else {
                    evolutionResetCost = DEFAULT_EVOLUTION_RESET_COST;
                }
            }
            // A missing coins field gives 0; a present one must be numeric or the catch below
            // returns empty data.
            double coins = root.has("coins") ? root.get("coins").getAsDouble() : 0.0D;

            PlayerData player = PlayerData.empty();
            if (root.has("player") && root.get("player").isJsonObject()) {
                player = parsePlayer(root.getAsJsonObject("player"));
            }
            // Must run after parsePlayer, since the tree-point fallback uses the player's unspent
            // points.
            EvolutionData evolution = parseEvolution(root, player);
            // Class progress reads the same player object, or receives null when there is none.
            ClassCatalog.ProgressData classProgress = ClassCatalog.parse(root.has("player") && root.get("player").isJsonObject()
                ? root.getAsJsonObject("player")
                : null);

            return new Data(linked, siteUsername, minecraftUsername, enabled, player, evolution, classProgress, coins, evolutionResetCost);
        } catch (Exception ignored) {
            return Data.empty();
        }
    }

    /**
     * The evolution block sits inside the player object. If either is missing, the result is the
     * empty evolution data.
     */
    private static EvolutionData parseEvolution(JsonObject root, PlayerData player) {
        if (!root.has("player") || !root.get("player").isJsonObject()) {
            return EvolutionData.empty();
        }
        JsonObject playerObj = root.getAsJsonObject("player");
        if (!playerObj.has("evolution") || !playerObj.get("evolution").isJsonObject()) {
            return EvolutionData.empty();
        }
        JsonObject evo = playerObj.getAsJsonObject("evolution");
        String kind = readString(evo, "kind");
        List<String> unlocked = new ArrayList<>();
        if (evo.has("unlocked") && evo.get("unlocked").isJsonArray()) {
            for (JsonElement el : evo.getAsJsonArray("unlocked")) {
                unlocked.add(el.getAsString());
            }
        }
        int spentPoints = evo.has("spent_points") ? evo.get("spent_points").getAsInt() : 0;
        // Example without tree_unspent: 5 unspent points and 3 spent give 2, while 2 unspent and 3
        // spent give 0.
        int treeUnspent = evo.has("tree_unspent")
            ? evo.get("tree_unspent").getAsInt()
            : Math.max(0, player.unspentPoints() - spentPoints);
        List<String> kindsAvailable = new ArrayList<>();
        if (evo.has("kinds_available") && evo.get("kinds_available").isJsonArray()) {
            for (JsonElement el : evo.getAsJsonArray("kinds_available")) {
                kindsAvailable.add(el.getAsString());
            }
        }
        // An unknown kind gives null and so an empty node list, while the raw kind string is still
        // returned.
        ToolLevelKind kindEnum = PlayerRpgEvolutionTree.parseKind(kind);
        Set<String> unlockedSet = PlayerRpgEvolutionTree.normalizeUnlocked(unlocked);
        List<EvolutionCatalog.NodeEntry> nodes = PlayerRpgEvolutionTree.buildNodeEntries(kindEnum, unlockedSet, treeUnspent);
        return new EvolutionData(kind, unlocked, spentPoints, treeUnspent, kindsAvailable, nodes);
    }

    private static PlayerData parsePlayer(JsonObject playerObj) {
        Map<String, StatEntry> stats = new LinkedHashMap<>();
        if (playerObj.has("stats") && playerObj.get("stats").isJsonObject()) {
            JsonObject statsObj = playerObj.getAsJsonObject("stats");
            // Only keys from the stat definitions are read, so other stat keys in the JSON are
            // ignored and the map keeps definition order.
            for (String key : RpgStatDefinitions.keys()) {
                if (!statsObj.has(key) || !statsObj.get(key).isJsonObject()) {
                    continue;
                }
                JsonObject stat = statsObj.getAsJsonObject(key);
                int points = stat.has("points") ? stat.get("points").getAsInt() : 0;
                double value = stat.has("value") ? stat.get("value").getAsDouble() : 0.0D;
                RpgStatDefinitions.Definition def = RpgStatDefinitions.get(key);
                // A present effect_label is used as sent, and a JSON null becomes "". Otherwise
                // the definition formats the label from the value.
                String effectLabel = stat.has("effect_label")
                    ? readString(stat, "effect_label")
                    : def.formatEffectLabel(value);
                stats.put(key, new StatEntry(
                    readString(stat, "key", key),
                    readString(stat, "label", def.label()),
                    readString(stat, "description", def.description()),
                    readString(stat, "game_effect", def.gameEffect()),
                    effectLabel,
                    points,
                    value
                ));
            }
        }

        Totals totals = Totals.empty();
        if (playerObj.has("totals") && playerObj.get("totals").isJsonObject()) {
            totals = parseTotals(playerObj.getAsJsonObject("totals"));
        }

        // Starts as the same object as totals, so the display totals equal the real ones unless
        // display_totals is given.
        Totals displayTotals = totals;
        if (playerObj.has("display_totals") && playerObj.get("display_totals").isJsonObject()) {
            displayTotals = parseTotals(playerObj.getAsJsonObject("display_totals"));
        }

        List<ExternalAttributeEntry> externalAttributes = new ArrayList<>();
        if (playerObj.has("external_attributes") && playerObj.get("external_attributes").isJsonArray()) {
            for (JsonElement el : playerObj.getAsJsonArray("external_attributes")) {
                // Non-object entries in the array are skipped instead of failing the parse.
                if (!el.isJsonObject()) {
                    continue;
                }
                JsonObject ea = el.getAsJsonObject();
                externalAttributes.add(new ExternalAttributeEntry(
                    readString(ea, "id"),
                    readString(ea, "label"),
                    readDouble(ea, "bonus"),
                    readString(ea, "operation"),
                    readString(ea, "bonus_label"),
                    readDouble(ea, "effective_total")
                ));
            }
        }

        // Absent fields default to level 1, 0 XP, 100 XP to the next level, progress 0, 0 unspent
        // points and a max level of 0.
        return new PlayerData(
            playerObj.has("level") ? playerObj.get("level").getAsInt() : 1,
            playerObj.has("xp") ? playerObj.get("xp").getAsLong() : 0L,
            playerObj.has("xp_current_level") ? playerObj.get("xp_current_level").getAsLong() : 0L,
            playerObj.has("xp_next_level") ? playerObj.get("xp_next_level").getAsLong() : 100L,
            playerObj.has("xp_progress") ? playerObj.get("xp_progress").getAsFloat() : 0.0F,
            playerObj.has("unspent_points") ? playerObj.get("unspent_points").getAsInt() : 0,
            playerObj.has("max_level") ? playerObj.get("max_level").getAsInt() : 0,
            stats,
            totals,
            displayTotals,
            externalAttributes
        );
    }

    /**
     * When magic_damage is missing, the mining_efficiency value is copied: {"mining_efficiency":
     * 1.5} gives magicDamage 1.5.
     */
    private static Totals parseTotals(JsonObject totalsObj) {
        double magicDamage = totalsObj.has("magic_damage")
            ? totalsObj.get("magic_damage").getAsDouble()
            : totalsObj.get("mining_efficiency").getAsDouble();
        return new Totals(
            readDouble(totalsObj, "max_hp"),
            readDouble(totalsObj, "attack_damage"),
            readDouble(totalsObj, "attack_speed"),
            readDouble(totalsObj, "movement_speed"),
            readDouble(totalsObj, "luck"),
            readDouble(totalsObj, "mining_efficiency"),
            magicDamage,
            readDouble(totalsObj, "armor"),
            readDouble(totalsObj, "max_absorption")
        );
    }

    private static String readString(JsonObject obj, String key) {
        return readString(obj, key, "");
    }

    /**
     * An absent key or a JSON null gives the fallback. Otherwise getAsString is used, so a number
     * comes back as its text.
     */
    private static String readString(JsonObject obj, String key, String fallback) {
        return obj.has(key) && !obj.get(key).isJsonNull() ? obj.get(key).getAsString() : fallback;
    }

    /**
     * An absent key reads as 0.
     */
    private static double readDouble(JsonObject obj, String key) {
        return obj.has(key) ? obj.get(key).getAsDouble() : 0.0D;
    }

    /**
     * Numbers mean true when their int value is not 0, so 1 gives true and 0 gives false. Other
     * values go through getAsBoolean. If that throws, an int read is tried, and if that also fails
     * the fallback is returned.
     */
    private static boolean readBool(JsonObject obj, String key, boolean fallback) {
        if (!obj.has(key) || obj.get(key).isJsonNull()) {
            return fallback;
        }
        try {
            if (obj.get(key).isJsonPrimitive() && obj.get(key).getAsJsonPrimitive().isNumber()) {
                return obj.get(key).getAsInt() != 0;
            }
            return obj.get(key).getAsBoolean();
        } catch (Exception ignored) {
            try {
                return obj.get(key).getAsInt() != 0;
            } catch (Exception ignored2) {
                return fallback;
            }
        }
    }
}
