/*
 * Applies a player's race, line and class-tier choices on the server and keeps them in the
 * player's SQLite row. Each public action checks that ClassTreeRegistry is loaded, loads the row,
 * validates order and level requirements, edits the JSON and writes it back through saveRow.
 * saveRow upserts the row, refreshes PlayerRpgRowCache and invalidates chat formatting. A rule
 * failure returns an object with ok=false and a message; only SQLException escapes. Choices go
 * race, then line (which may grant a tier), then evolve, and the resets clear them again.
 * buildClassProgress only reads a row to build the client progress block and never saves.
 */
package br.com.torsania.truperpg.playerclass;

import br.com.torsania.truperpg.rpg.PlayerRpgCacheService;
import br.com.torsania.truperpg.rpg.PlayerRpgLocalStore;
import br.com.torsania.truperpg.rpg.PlayerRpgRowCache;
import br.com.torsania.truperpg.storage.GameSqliteStore;
import br.com.torsania.truperpg.storage.TrupeServerPaths;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.sql.SQLException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Regras server-side de raca/linhagem/classe armazenadas no SQLite.
 */
public final class PlayerClassLocalStore {
    private PlayerClassLocalStore() {
    }

    /** Escolhe a raca. Requer nivel suficiente e raca ainda nao escolhida. */
    public static JsonObject selectRace(UUID uuid, String raceIdRaw) throws SQLException {
        if (!ClassTreeRegistry.isLoaded()) {
            return error("Catalogo de classes indisponivel.");
        }
        // Trims and lowercases with Locale.ROOT, so " Elf " becomes "elf" before the lookup; null
        // becomes an empty id.
        String raceId = normalize(raceIdRaw);
        if (ClassTreeRegistry.race(raceId).isEmpty()) {
            return error("Raca invalida.");
        }
        JsonObject row = loadRow(uuid);
        // A race can be set only once; changing it needs resetRace first.
        if (!stringVal(row, "class_race_id").isBlank()) {
            return error("Raca ja escolhida.");
        }
        // Assumes the loaded row always carries a numeric "level"; the same read recurs in every
        // level check below.
        int level = row.get("level").getAsInt();
        if (level < ClassTreeRegistry.requirements().race()) {
            return error("Nivel " + ClassTreeRegistry.requirements().race() + " necessario para escolher raca.");
        }
        row.addProperty("class_race_id", raceId);
        // The row is saved before the reply is built, because successProfile receives only the
        // uuid and not this in-memory row.
        saveRow(uuid, row);
        return PlayerRpgLocalStore.successProfile(uuid, true);
    }

    /**
     * Escolhe a linhagem. Requer raca escolhida, nivel suficiente e linhagem pertencente a raca.
     * O tier de classe é aplicado conforme o nivel atual.
     */
    public static JsonObject selectLine(UUID uuid, String lineIdRaw) throws SQLException {
        if (!ClassTreeRegistry.isLoaded()) {
            return error("Catalogo de classes indisponivel.");
        }
        // The line id is looked up under the chosen race, so a line that belongs to another race
        // fails as invalid.
        String lineId = normalize(lineIdRaw);
        JsonObject row = loadRow(uuid);
        String raceId = stringVal(row, "class_race_id");
        // Race is checked before line existence because ClassTreeRegistry.line needs the race id.
        if (raceId.isBlank()) {
            return error("Escolha uma raca primeiro.");
        }
        if (!stringVal(row, "class_line_id").isBlank()) {
            return error("Linhagem ja escolhida.");
        }
        if (ClassTreeRegistry.line(raceId, lineId).isEmpty()) {
            return error("Linhagem invalida.");
        }
        int level = row.get("level").getAsInt();
        if (level < ClassTreeRegistry.requirements().line()) {
            return error("Nivel " + ClassTreeRegistry.requirements().line() + " necessario para escolher linhagem.");
        }
        row.addProperty("class_line_id", lineId);
        // May set class_tier and class_key from the current level. When a tier results, mana is
        // filled to the level maximum, so a player already past the tier-1 level gets an active
        // class at once.
        ClassTierRules.applyTierForLevel(row);
        if (intVal(row, "class_tier", 0) > 0) {
            row.addProperty("class_mana", ClassManaRules.maxMana(row.get("level").getAsInt()));
        }
        saveRow(uuid, row);

        JsonObject response = PlayerRpgLocalStore.successProfile(uuid, true);
        // class_key, class_tier and auto_tier are added only when applyTierForLevel produced a
        // class key.
        if (!stringVal(row, "class_key").isBlank()) {
            response.addProperty("class_key", row.get("class_key").getAsString());
            response.addProperty("class_tier", row.get("class_tier").getAsInt());
            response.addProperty("auto_tier", true);
        }
        return response;
    }

    /**
     * Reseta a progressao de classe do jogador,
     * permitindo escolher raca/classe novamente a partir da zero.
     */
    public static JsonObject resetClass(UUID uuid) throws SQLException {
        // Identical to resetRace apart from the error message, since both pass keepRace=false.
        return reset(uuid, false, "Este jogador ainda nao escolheu raca/classe.");
    }

    /**
     * Reseta a raca e tudo abaixo dela (linhagem, classe, tier, mana, aura, poderes ativos e
     * estatura), permitindo escolher a raca novamente.
     */
    public static JsonObject resetRace(UUID uuid) throws SQLException {
        return reset(uuid, false, "Voce ainda nao escolheu uma raca.");
    }

    /**
     * Reseta a linhagem e a classe mantendo a raca (e a estatura, que pertence a ela), permitindo
     * escolher a linhagem novamente.
     */
    public static JsonObject resetClassPath(UUID uuid) throws SQLException {
        return reset(uuid, true, "Voce ainda nao escolheu uma linhagem.");
    }

    /** The resets above: keepRace keeps the race and the stature, and then needs a race chosen. */
    private static JsonObject reset(UUID uuid, boolean keepRace, String nothingChosen) throws SQLException {
        if (!ClassTreeRegistry.isLoaded()) {
            return error("Catalogo de classes indisponivel.");
        }
        JsonObject row = loadRow(uuid);
        boolean hasRace = !stringVal(row, "class_race_id").isBlank();
        if (keepRace && !hasRace) {
            return error("Escolha uma raca primeiro.");
        }
        // The tier test also catches a row that has a tier but lost its line id.
        boolean hasAnyClass = (hasRace && !keepRace)
                || !stringVal(row, "class_line_id").isBlank()
                || intVal(row, "class_tier", 0) > 0;
        if (!hasAnyClass) {
            return error(nothingChosen);
        }

        if (!keepRace) {
            row.remove("class_race_id");
            row.remove("dwarf_stature");
        }
        row.remove("class_line_id");
        row.remove("class_key");
        // The tier is written as 0 instead of removed, so intVal readers and the tier rules see an
        // explicit zero.
        row.addProperty("class_tier", 0);
        row.remove("class_mana");
        row.remove("aura_custom");
        row.remove("class_enabled_powers");
        // The caches are cleared only after the save succeeds; if the upsert throws, neither cache
        // nor runtime mana is touched.
        saveRow(uuid, row);
        PlayerRpgCacheService.clearDerivedCaches(uuid);
        ClassManaService.clearRuntime(uuid);

        // Uses the lite profile plus a class_reset flag rather than the full profile the other
        // actions return.
        JsonObject response = PlayerRpgLocalStore.successProfileLite(uuid, true);
        response.addProperty("class_reset", true);
        return response;
    }

    /** Evolui o tier da classe conforme o nivel atual, ou repara a chave da classe. */
    public static JsonObject evolve(UUID uuid) throws SQLException {
        if (!ClassTreeRegistry.isLoaded()) {
            return error("Catalogo de classes indisponivel.");
        }
        JsonObject row = loadRow(uuid);
        // Without a class path the message names the first missing step: race if it is blank,
        // otherwise line.
        if (!ClassTierRules.hasClassPath(row)) {
            if (stringVal(row, "class_race_id").isBlank()) {
                return error("Escolha uma raca primeiro.");
            }
            return error("Escolha uma linhagem primeiro.");
        }
        row.get("level").getAsInt();
        // A deserved tier of 0 or less means the level is still under the tier-1 requirement,
        // which the message quotes.
        int deserved = ClassTierRules.deservedTierForLine(row);
        if (deserved <= 0) {
            return error("Nivel " + ClassTreeRegistry.requirements().tierLevel(1) + " necessario para desbloquear a classe.");
        }
        // The tier is read before syncing, because syncTierFromLevel edits the row in place.
        int currentTier = intVal(row, "class_tier", 0);
        // The key is repaired only when the sync changed nothing. Example: tier 2 with 2 deserved
        // but class_key missing makes the sync return false, repairClassKey returns true, and the
        // row is saved.
        boolean updated = ClassTierRules.syncTierFromLevel(row);
        if (!updated) {
            updated = ClassTierRules.repairClassKey(row);
        }
        if (!updated) {
            // Neither step changed the row: at or above the deserved tier this is the max-tier
            // error; otherwise it is the generic one.
            if (currentTier >= deserved) {
                return error("Classe ja esta no tier maximo para seu nivel.");
            }
            return error("Evolucao indisponivel no momento.");
        }
        // A successful evolve or repair refills class mana to the maximum for the current level.
        if (intVal(row, "class_tier", 0) > 0) {
            row.addProperty("class_mana", ClassManaRules.maxMana(row.get("level").getAsInt()));
        }
        saveRow(uuid, row);

        JsonObject response = PlayerRpgLocalStore.successProfile(uuid, true);
        // Reads class_key without a null check, relying on a successful sync or repair to leave it
        // set.
        response.addProperty("class_key", row.get("class_key").getAsString());
        response.addProperty("class_tier", row.get("class_tier").getAsInt());
        response.addProperty("synced", true);
        return response;
    }

    /**
     * Garante que a classe equipada acompanha o nivel atual.
     */
    public static boolean ensureTierSynced(UUID uuid) throws SQLException {
        // Saves only when the sync changed the tier, and reports whether it did, so callers can
        // skip needless writes. Unlike the actions above, it does not check that the catalog is
        // loaded.
        JsonObject row = loadRow(uuid);
        if (!ClassTierRules.syncTierFromLevel(row)) {
            return false;
        }
        saveRow(uuid, row);
        return true;
    }


    /**
     * Monta o bloco de progresso de classe com requisitos, catalogo e classe ativa.
     */
    public static JsonObject buildClassProgress(JsonObject row) {
        // Without a player id, enabled_powers is always an empty array.
        return buildClassProgress(row, null, true);
    }

    public static JsonObject buildClassProgress(JsonObject row, UUID playerId) {
        return buildClassProgress(row, playerId, true);
    }

    /**
     * @param includeCatalog quando false, omite as listas de racas, linhagens e nos do catalogo.
     */
    public static JsonObject buildClassProgress(JsonObject row, UUID playerId, boolean includeCatalog) {
        // When the catalog is not loaded, the block holds only enabled=false and none of the keys
        // below.
        JsonObject progress = new JsonObject();
        if (!ClassTreeRegistry.isLoaded()) {
            progress.addProperty("enabled", false);
            return progress;
        }
        String raceId = stringVal(row, "class_race_id");
        String lineId = stringVal(row, "class_line_id");
        String classKey = stringVal(row, "class_key");
        int classTier = intVal(row, "class_tier", 0);
        int playerLevel = row.get("level").getAsInt();
        ClassTreeRegistry.Requirements req = ClassTreeRegistry.requirements();

        progress.addProperty("enabled", true);
        JsonObject requirements = new JsonObject();
        requirements.addProperty("race", req.race());
        requirements.addProperty("line", req.line());
        JsonObject classReq = new JsonObject();
        // Class requirements are keyed by tier number as a string. For example, tier 1 needing
        // level 10 becomes "1": 10.
        for (Map.Entry<Integer, Integer> entry : req.classTiers().entrySet()) {
            classReq.addProperty(String.valueOf(entry.getKey()), entry.getValue());
        }
        requirements.add("class", classReq);
        progress.add("requirements", requirements);
        // needs_setup stays true while race or line is blank, even if the row still has a tier.
        progress.addProperty("needs_setup", raceId.isBlank() || lineId.isBlank());
        progress.addProperty("race_id", raceId);
        progress.addProperty("line_id", lineId);
        progress.addProperty("class_key", classKey);
        progress.addProperty("class_tier", classTier);

        // active_class appears only when all three ids are set and the catalog still has that
        // class.
        if (!raceId.isBlank() && !lineId.isBlank() && !classKey.isBlank()) {
            ClassTreeRegistry.classEntry(raceId, lineId, classKey)
                    .ifPresent(active -> progress.add("active_class", toClassJson(active, "ACTIVE")));
        }

        if (includeCatalog) {
            JsonArray racesJson = new JsonArray();
            for (ClassTreeRegistry.RaceEntry race : ClassTreeRegistry.races()) {
                JsonObject raceJson = new JsonObject();
                raceJson.addProperty("id", race.id());
                raceJson.addProperty("name", race.name());
                raceJson.addProperty("description", race.description());
                raceJson.add("abilities", toStringArray(race.abilities()));
                raceJson.add("weaknesses", toStringArray(race.weaknesses()));
                raceJson.addProperty("state", resolveRaceState(race.id(), raceId, playerLevel, req));
                racesJson.add(raceJson);
            }
            progress.add("races", racesJson);

            JsonArray linesJson = new JsonArray();
            // Lines are listed only for the chosen race, and nodes only once a line is chosen as
            // well; the arrays are still added empty, so clients always find the keys when the
            // catalog is included.
            if (!raceId.isBlank()) {
                ClassTreeRegistry.race(raceId).ifPresent(race -> {
                    for (ClassTreeRegistry.LineEntry line : race.lines()) {
                        JsonObject lineJson = new JsonObject();
                        lineJson.addProperty("id", line.id());
                        lineJson.addProperty("name", line.name());
                        lineJson.addProperty("summary", line.summary());
                        lineJson.addProperty("state", resolveLineState(line.id(), lineId, playerLevel, req));
                        linesJson.add(lineJson);
                    }
                });
            }
            progress.add("lines", linesJson);

            JsonArray nodesJson = new JsonArray();
            if (!raceId.isBlank() && !lineId.isBlank()) {
                ClassTreeRegistry.line(raceId, lineId).ifPresent(line -> {
                    for (ClassTreeRegistry.ClassEntry classEntry : line.classes()) {
                        String state = resolveNodeState(classEntry, classKey, classTier, playerLevel);
                        nodesJson.add(toClassJson(classEntry, state));
                    }
                });
            }
            progress.add("nodes", nodesJson);
        }

        // Class abilities and mana appear only with a line and a tier above 0. Each ability is
        // locked while the current tier is below its required tier.
        if (!lineId.isBlank() && classTier > 0) {
            JsonArray abilitiesJson = new JsonArray();
            List<ClassAbility> lineAbilities = ClassAbilityCatalog.forLine(lineId);
            for (ClassAbility ability : lineAbilities) {
                JsonObject abilityJson = new JsonObject();
                abilityJson.addProperty("id", ability.id());
                abilityJson.addProperty("name", ability.name());
                abilityJson.addProperty("description", ability.description());
                abilityJson.addProperty("icon", ability.iconItem());
                abilityJson.addProperty("mana_cost", ability.manaCostForTier(classTier));
                abilityJson.addProperty("locked", classTier < ability.requiredTier());
                abilityJson.addProperty("passive", ability.kind().passive());
                abilitiesJson.add(abilityJson);
            }
            progress.add("class_abilities", abilitiesJson);

            JsonObject manaJson = new JsonObject();
            int maxMana = ClassManaRules.maxMana(playerLevel);
            // A missing or JSON-null class_mana is shown as full mana, and the shown value is
            // clamped against the level maximum.
            int currentMana = row.has("class_mana") && !row.get("class_mana").isJsonNull()
                    ? row.get("class_mana").getAsInt()
                    : maxMana;
            manaJson.addProperty("current", ClassManaRules.clamp(currentMana, maxMana));
            manaJson.addProperty("max", maxMana);
            progress.add("class_mana", manaJson);
        }

        // Runs after the class_abilities block so purchasable powers are appended to that same
        // array.
        appendPurchasablePowers(progress, row, lineId, classTier);
        progress.add("enabled_powers", ClassAbilityEnabledStore.toJsonArray(
                playerId == null ? Set.of() : ClassAbilityEnabledStore.loadOrEmpty(playerId)));

        return progress;
    }

    private static void appendPurchasablePowers(JsonObject progress, JsonObject row, String lineId, int classTier) {
        // Nothing is added at tier 0, so purchasable powers never show before a class tier exists.
        if (classTier <= 0) {
            return;
        }
        // If the block above added no class_abilities array, for example when the line id is
        // blank, a new one is created and stored.
        JsonArray abilitiesJson = progress.has("class_abilities") && progress.get("class_abilities").isJsonArray()
                ? progress.getAsJsonArray("class_abilities")
                : new JsonArray();
        for (ClassPurchasablePowerCatalog.Definition definition : ClassPurchasablePowerCatalog.forLine(lineId)) {
            // Each definition from the line catalog must also pass the row-based eligibility
            // check.
            if (!ClassPurchasablePowerCatalog.eligibleForLine(row, definition.lineId())) {
                continue;
            }
            boolean owned = ClassPurchasedPowerStore.owns(row, definition.id());
            JsonObject abilityJson = new JsonObject();
            abilityJson.addProperty("id", definition.id());
            abilityJson.addProperty("name", definition.name());
            abilityJson.addProperty("description", definition.description());
            abilityJson.addProperty("icon", definition.iconItem());
            // Purchased powers cost no mana, need no level, are always passive, and stay locked
            // until owned.
            abilityJson.addProperty("mana_cost", 0);
            abilityJson.addProperty("locked", !owned);
            abilityJson.addProperty("purchasable", true);
            abilityJson.addProperty("owned", owned);
            abilityJson.addProperty("purchase_cost", definition.cost());
            abilityJson.addProperty("required_level", 0);
            abilityJson.addProperty("passive", true);
            abilitiesJson.add(abilityJson);
        }
        progress.add("class_abilities", abilitiesJson);
    }

    /**
     * Bonus da classe ativa do catalogo; vazio quando raca, linhagem ou classe nao estao definidas.
     */
    public static Map<String, Double> activeBonuses(JsonObject row) {
        String raceId = stringVal(row, "class_race_id");
        String lineId = stringVal(row, "class_line_id");
        String classKey = stringVal(row, "class_key");
        // If any id is blank, or the catalog has no such class, the result is an empty map, so
        // callers can apply the bonuses without null checks.
        if (raceId.isBlank() || lineId.isBlank() || classKey.isBlank()) {
            return Map.of();
        }
        return ClassTreeRegistry.classEntry(raceId, lineId, classKey)
                .map(ClassTreeRegistry.ClassEntry::bonuses)
                .orElse(Map.of());
    }

    // ---- helpers ----

    private static String resolveRaceState(String id, String selectedRace, int level, ClassTreeRegistry.Requirements req) {
        // Before a race is chosen, every race is AVAILABLE at or above the race level and LOCKED
        // below it. After the choice, only the chosen race is ACTIVE and the rest are LOCKED.
        if (selectedRace.isBlank()) {
            return level >= req.race() ? "AVAILABLE" : "LOCKED";
        }
        return id.equals(selectedRace) ? "ACTIVE" : "LOCKED";
    }

    /**
     * Same rule as races, but using the line level requirement and the chosen line.
     */
    private static String resolveLineState(String id, String selectedLine, int level, ClassTreeRegistry.Requirements req) {
        if (selectedLine.isBlank()) {
            return level >= req.line() ? "AVAILABLE" : "LOCKED";
        }
        return id.equals(selectedLine) ? "ACTIVE" : "LOCKED";
    }

    /**
     * With an active tier, the active key is ACTIVE, lower tiers are UNLOCKED, and only the next
     * tier can be AVAILABLE. Example: active tier 2 gives tier-1 nodes UNLOCKED, other tier-2
     * nodes LOCKED, tier-3 nodes AVAILABLE once the level reaches tierLevel(3), and tier 4 LOCKED.
     * Without a tier, only tier-1 nodes can become available.
     */
    private static String resolveNodeState(ClassTreeRegistry.ClassEntry entry, String activeKey, int activeTier, int playerLevel) {
        int required = ClassTreeRegistry.requirements().tierLevel(entry.tier());
        if (activeTier > 0) {
            if (entry.key().equals(activeKey)) {
                return "ACTIVE";
            }
            if (entry.tier() < activeTier) {
                return "UNLOCKED";
            }
            if (entry.tier() == activeTier + 1) {
                return playerLevel >= required ? "AVAILABLE" : "LOCKED";
            }
            return "LOCKED";
        }
        if (entry.tier() == 1) {
            return playerLevel >= required ? "AVAILABLE" : "LOCKED";
        }
        return "LOCKED";
    }

    private static JsonObject toClassJson(ClassTreeRegistry.ClassEntry entry, String state) {
        JsonObject json = new JsonObject();
        json.addProperty("key", entry.key());
        json.addProperty("name", entry.name());
        json.addProperty("tier", entry.tier());
        json.addProperty("description", entry.description());
        json.addProperty("focus", entry.focus());
        // The required level is derived from the node's tier through the registry, not stored on
        // the entry.
        json.addProperty("required_level", ClassTreeRegistry.requirements().tierLevel(entry.tier()));
        json.addProperty("state", state);
        JsonObject bonuses = new JsonObject();
        for (Map.Entry<String, Double> bonus : entry.bonuses().entrySet()) {
            bonuses.addProperty(bonus.getKey(), bonus.getValue());
        }
        json.add("bonuses", bonuses);
        // The power key is omitted when the class has no power.
        if (entry.power() != null) {
            json.add("power", ClassPowerRegistry.toJson(entry.power()));
        }
        return json;
    }

    private static JsonArray toStringArray(List<String> values) {
        JsonArray array = new JsonArray();
        for (String value : values) {
            array.add(value);
        }
        return array;
    }

    private static JsonObject loadRow(UUID uuid) throws SQLException {
        return PlayerRpgLocalStore.loadRowForClass(uuid);
    }

    /**
     * The database write comes first; if it throws, the row cache and chat formatting are left
     * unchanged.
     */
    private static void saveRow(UUID uuid, JsonObject row) throws SQLException {
        GameSqliteStore.upsertPlayerRow(dbPath(), row);
        PlayerRpgRowCache.put(uuid, row);
        ClassChatFormatting.invalidateCache(uuid);
    }

    private static Path dbPath() {
        return TrupeServerPaths.gameDatabasePath();
    }

    /**
     * Every rule failure in this class has this shape: ok=false plus a readable message.
     */
    private static JsonObject error(String message) {
        JsonObject response = new JsonObject();
        response.addProperty("ok", false);
        response.addProperty("error", message);
        return response;
    }

    private static String normalize(String value) {
        return value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * A missing key and a JSON null both read as "", which is why the checks above use isBlank.
     */
    private static String stringVal(JsonObject row, String key) {
        return row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsString() : "";
    }

    private static int intVal(JsonObject row, String key, int fallback) {
        // A missing or JSON-null value yields the fallback; callers here pass 0 for class_tier.
        return row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsInt() : fallback;
    }
}
