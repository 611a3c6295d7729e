/*
 * Reads and writes a player's unlocked evolution nodes for the four RPG kinds, stored as a JSON
 * object keyed by kind name, and turns them into stat bonuses. Skill points are shared: spent
 * points are summed across every kind and subtracted from the player's unspent total. The static
 * block maps each kind's attribute branches to a stat key. computeBonusesForKind uses that map to
 * sum node amounts per stat, and applyBonusesToTotals adds the results to stat total fields.
 */
package br.com.torsania.truperpg.rpg;

import br.com.torsania.truperpg.evolution.EvolutionNode;
import br.com.torsania.truperpg.evolution.EvolutionTreeLayouts;
import br.com.torsania.truperpg.evolution.EvolutionTreeRegistry;
import br.com.torsania.truperpg.toollevel.ToolLevelKind;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Evolucao RPG por categoria com pontos compartilhados.
 */
public final class PlayerRpgEvolutionStore {

    /**
     * Matches tiered node ids of the form branch:number, such as "some_branch:3", and captures the
     * branch id in group 1.
     */
    private static final Pattern BRANCH_TIER = Pattern.compile("^([a-z_]+):(\\d+)$");

    /**
     * Only these four kinds take part in the RPG evolution store. Other kinds are rejected by
     * normalizeKind and ignored by parseStore and serializeStore.
     */
    private static final List<ToolLevelKind> RPG_KINDS = List.of(
            ToolLevelKind.MINING,
            ToolLevelKind.COMBAT,
            ToolLevelKind.ARMOR,
            ToolLevelKind.HYBRID
    );

    private static final Map<ToolLevelKind, Map<String, String>> BRANCH_STAT = new EnumMap<>(ToolLevelKind.class);

    static {
        // Each kind's attribute branches, to the stat their bonus type feeds on the status screen.
        for (ToolLevelKind kind : RPG_KINDS) {
            Map<String, String> branchStats = new LinkedHashMap<>();
            for (EvolutionTreeLayouts.AttributeBranch branch : EvolutionTreeLayouts.attributeBranches(kind)) {
                for (String stat : RpgStatDefinitions.keys()) {
                    // If a branch maps to more than one stat, the later stat in
                    // RpgStatDefinitions.keys() order overwrites the earlier one.
                    if (RpgEvolutionStatusBridge.mapsToStatKey(branch.bonusType(), stat)) {
                        branchStats.put(branch.branchId(), stat);
                    }
                }
            }
            BRANCH_STAT.put(kind, branchStats);
        }
    }

    private PlayerRpgEvolutionStore() {
    }

    public static ToolLevelKind normalizeKind(String kind) {
        if (kind == null || kind.isBlank()) {
            return null;
        }
        try {
            // Input is trimmed and upper-cased with Locale.ROOT before enum lookup, so " combat "
            // resolves to COMBAT.
            ToolLevelKind parsed = ToolLevelKind.valueOf(kind.trim().toUpperCase(Locale.ROOT));
            return RPG_KINDS.contains(parsed) ? parsed : null;
        } catch (IllegalArgumentException ignored) {
            // Unknown names end up here and return null, the same as kinds that are not RPG kinds.
            return null;
        }
    }

    /**
     * Returns an empty map for null, blank or unparseable input.
     */
    public static Map<ToolLevelKind, Set<String>> parseStore(String raw, ToolLevelKind fallbackKind) {
        Map<ToolLevelKind, Set<String>> store = new EnumMap<>(ToolLevelKind.class);
        if (raw == null || raw.isBlank()) {
            return store;
        }
        JsonElement parsed;
        try {
            parsed = JsonParser.parseString(raw);
        } catch (Exception ignored) {
            return store;
        }
        // A bare JSON array is read as the unlocked list for fallbackKind. When no fallback is
        // given, it is dropped.
        if (parsed.isJsonArray()) {
            ToolLevelKind kind = fallbackKind;
            if (kind != null) {
                store.put(kind, normalizeUnlocked(jsonArrayToList(parsed.getAsJsonArray())));
            }
            return store;
        }
        if (!parsed.isJsonObject()) {
            return store;
        }
        JsonObject object = parsed.getAsJsonObject();
        for (ToolLevelKind kind : RPG_KINDS) {
            String key = kind.name();
            // Keys must be exact enum names, and entries that are not arrays are skipped.
            if (object.has(key) && object.get(key).isJsonArray()) {
                store.put(kind, normalizeUnlocked(jsonArrayToList(object.getAsJsonArray(key))));
            }
        }
        return store;
    }

    public static String serializeStore(Map<ToolLevelKind, Set<String>> store) {
        JsonObject payload = new JsonObject();
        for (ToolLevelKind kind : RPG_KINDS) {
            Set<String> unlocked = store.get(kind);
            // Kinds with nothing unlocked are left out, so an empty store serializes to "{}".
            // Output always follows RPG_KINDS order.
            if (unlocked == null || unlocked.isEmpty()) {
                continue;
            }
            JsonArray array = new JsonArray();
            for (String nodeId : unlocked) {
                array.add(nodeId);
            }
            payload.add(kind.name(), array);
        }
        return payload.toString();
    }

    public static Set<String> unlockedForKind(Map<ToolLevelKind, Set<String>> store, ToolLevelKind kind) {
        if (kind == null) {
            return Set.of();
        }
        Set<String> unlocked = store.get(kind);
        // Returns an immutable copy, so callers cannot change the store through the result.
        return unlocked == null ? Set.of() : Set.copyOf(unlocked);
    }

    public static int totalSpentPoints(Map<ToolLevelKind, Set<String>> store) {
        int total = 0;
        for (ToolLevelKind kind : RPG_KINDS) {
            total += EvolutionTreeRegistry.spentPoints(kind, unlockedForKind(store, kind));
        }
        return total;
    }

    public static int globalTreeUnspent(int playerUnspent, Map<ToolLevelKind, Set<String>> store) {
        // The result is floored at zero. For example, 10 available and 12 spent gives 0, not -2.
        return Math.max(0, playerUnspent - totalSpentPoints(store));
    }

    public static int treeUnspentForKind(int playerUnspent, Map<ToolLevelKind, Set<String>> store, ToolLevelKind kind) {
        // Only this kind's spent points are subtracted, ignoring the other kinds' spending. This
        // gives the most this single tree could still spend.
        return globalTreeUnspent(playerUnspent, Map.of(kind, unlockedForKind(store, kind)));
    }

    public static boolean prerequisitesMet(Set<String> unlocked, ToolLevelKind kind, String nodeId) {
        EvolutionNode node = EvolutionTreeRegistry.node(kind, nodeId);
        if (node == null) {
            return false;
        }
        return EvolutionTreeRegistry.prerequisitesMet(unlocked, node);
    }

    public static boolean isValidNode(ToolLevelKind kind, String nodeId) {
        return EvolutionTreeRegistry.node(kind, nodeId) != null;
    }

    public static Map<String, Double> computeCombinedBonuses(Map<ToolLevelKind, Set<String>> store) {
        // Every stat key starts at 0.0, so callers can read any stat without a null check even
        // when nothing is unlocked.
        Map<String, Double> bonuses = new LinkedHashMap<>();
        for (String stat : RpgStatDefinitions.keys()) {
            bonuses.put(stat, 0.0);
        }
        for (ToolLevelKind kind : RPG_KINDS) {
            Map<String, Double> kindBonuses = computeBonusesForKind(kind, unlockedForKind(store, kind));
            for (Map.Entry<String, Double> entry : kindBonuses.entrySet()) {
                bonuses.merge(entry.getKey(), entry.getValue(), Double::sum);
            }
        }
        return bonuses;
    }

    public static void applyBonusesToTotals(JsonObject totals, Map<String, Double> bonuses) {
        // Only "vida" uses its multiplier, so each vida point adds 2 to max_hp. The 1.0 passed for
        // other stats is never applied. "inteligencia" feeds both mining_efficiency and
        // magic_damage.
        applyBonus(totals, bonuses, "vida", "max_hp", 2.0);
        applyBonus(totals, bonuses, "forca", "attack_damage", 1.0);
        applyBonus(totals, bonuses, "destreza", "attack_speed", 1.0);
        applyBonus(totals, bonuses, "agilidade", "movement_speed", 1.0);
        applyBonus(totals, bonuses, "sorte", "luck", 1.0);
        applyBonus(totals, bonuses, "inteligencia", "mining_efficiency", 1.0);
        applyBonus(totals, bonuses, "inteligencia", "magic_damage", 1.0);
        applyBonus(totals, bonuses, "resistencia", "armor", 1.0);
        applyBonus(totals, bonuses, "arcano", "max_absorption", 1.0);
    }

    private static Map<String, Double> computeBonusesForKind(ToolLevelKind kind, Set<String> unlocked) {
        Map<String, Double> bonuses = new LinkedHashMap<>();
        for (String stat : RpgStatDefinitions.keys()) {
            bonuses.put(stat, 0.0);
        }
        Map<String, String> branchStats = BRANCH_STAT.getOrDefault(kind, Map.of());
        for (String nodeId : unlocked) {
            // The core node carries no branch and gives no bonus.
            if ("core".equals(nodeId)) {
                continue;
            }
            Matcher match = BRANCH_TIER.matcher(nodeId);
            if (!match.matches()) {
                continue;
            }
            String branchId = match.group(1);
            String statKey = branchStats.get(branchId);
            // Branches whose bonus type maps to no stat are skipped. So are node ids the registry
            // does not know.
            if (statKey == null) {
                continue;
            }
            EvolutionNode node = EvolutionTreeRegistry.node(kind, nodeId);
            if (node == null) {
                continue;
            }
            // Each unlocked tier adds its own amount. For example, tiers worth 1 and 2 on one
            // branch give that stat 3.0.
            bonuses.merge(statKey, (double) node.amount(), Double::sum);
        }
        return bonuses;
    }

    private static void applyBonus(JsonObject totals, Map<String, Double> bonuses, String statKey, String totalKey, double vidaMultiplier) {
        double amount = bonuses.getOrDefault(statKey, 0.0);
        // Zero and negative bonuses leave totals unchanged.
        if (amount <= 0.0) {
            return;
        }
        double current = totals.has(totalKey) ? totals.get(totalKey).getAsDouble() : 0.0;
        // For example, vida 3 with multiplier 2.0 and a current max_hp of 20 stores 26.0. A
        // missing total starts from 0.
        double add = "vida".equals(statKey) ? amount * vidaMultiplier : amount;
        totals.addProperty(totalKey, current + add);
    }

    private static List<String> jsonArrayToList(JsonArray array) {
        List<String> values = new ArrayList<>();
        for (JsonElement element : array) {
            // JSON nulls in the array are dropped rather than turned into strings.
            if (element == null || element.isJsonNull()) {
                continue;
            }
            values.add(element.getAsString());
        }
        return values;
    }

    private static Set<String> normalizeUnlocked(List<String> unlocked) {
        return PlayerRpgEvolutionTree.normalizeUnlocked(unlocked);
    }
}
