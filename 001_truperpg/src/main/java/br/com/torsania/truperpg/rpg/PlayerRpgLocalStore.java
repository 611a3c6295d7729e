/*
 * Keeps each player's RPG progression in a local SQLite game database and exposes the operations
 * that change it: XP and level grants, stat allocation, specialization choice, evolution node
 * unlock, refund and reset, and full resets. Each operation loads the player's row as a JsonObject
 * through loadOrCreatePlayer, which uses PlayerRpgRowCache, creates missing rows, and re-derives
 * level and class tier. It then changes row properties and writes them back through savePlayer,
 * which upserts the row and refreshes the row and level caches. Settings come from
 * readConfigForApi, which holds the last good config in static fields for ten seconds and falls
 * back to built-in defaults. Results are JSON objects: failures carry ok false and a message, and
 * successes embed the config and a player payload of stats, totals, evolution state, external
 * attributes and class progress.
 */
package br.com.torsania.truperpg.rpg;

import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.api.TrupeApiClient;
import br.com.torsania.truperpg.evolution.EquipmentEvolutionAggregator;
import br.com.torsania.truperpg.evolution.EvolutionAttributeAccumulator;
import br.com.torsania.truperpg.evolution.EvolutionAttributeApplier;
import br.com.torsania.truperpg.evolution.EvolutionBonusReader;
import br.com.torsania.truperpg.evolution.EvolutionNode;
import br.com.torsania.truperpg.evolution.EvolutionTreeBulkOps;
import br.com.torsania.truperpg.evolution.EvolutionTreeRegistry;
import br.com.torsania.truperpg.evolution.ExternalAttributeDefinitions;
import br.com.torsania.truperpg.evolution.TrupeEvolutionBonusType;
import br.com.torsania.truperpg.playerclass.ClassChatFormatting;
import br.com.torsania.truperpg.playerclass.ClassManaService;
import br.com.torsania.truperpg.playerclass.ClassTierRules;
import br.com.torsania.truperpg.playerclass.ClassTreeRegistry;
import br.com.torsania.truperpg.playerclass.PlayerClassLocalStore;
import br.com.torsania.truperpg.storage.GameSqliteStore;
import br.com.torsania.truperpg.storage.TrupeServerPaths;
import br.com.torsania.truperpg.toollevel.ToolLevelKind;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Path;
import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * Holds only static members and has a private constructor, so it is never instantiated; the only
 * shared state is the config cache below.
 */
public final class PlayerRpgLocalStore {
    /**
     * Last config read from the database, or null before the first successful read. It is volatile
     * so a reference written by one thread is seen by others, and it is always handed out as a
     * deep copy so callers cannot change the cached object.
     */
    private static volatile JsonObject cachedConfig;
    /**
     * Epoch milliseconds after which cachedConfig is considered stale; zero forces the next read
     * to go to the database.
     */
    private static volatile long configCacheExpiry;
    /**
     * Ten seconds: a config change written to the database shows up here at most this long after
     * the last cached read, unless invalidateConfigCache is called.
     */
    private static final long CONFIG_CACHE_TTL_MS = 10_000L;

    private PlayerRpgLocalStore() {}

    /**
     * Only the expiry is reset and cachedConfig is kept, so the next readConfigForApi reloads but
     * can still fall back to the old copy if that database read fails.
     */
    public static void invalidateConfigCache() {
        configCacheExpiry = 0L;
    }

    /**
     * Pushes the stored evolution nodes and the equipment-derived bonuses onto the live player's
     * attributes; a null player is ignored.
     */
    public static void syncEvolutionAttributes(ServerPlayer player) {
        if (player == null) {
            return;
        }

        try {
            JsonObject row = loadOrCreatePlayer(player.getUUID());
            // normalizeKind can yield null when no specialization is stored, and that null is
            // passed to parseStore as it stands.
            ToolLevelKind kind = PlayerRpgEvolutionStore.normalizeKind(stringVal(row, "rpg_kind"));
            Map<ToolLevelKind, Set<String>> store = PlayerRpgEvolutionStore.parseStore(stringVal(row, "evolution_nodes"), kind);
            EvolutionAttributeApplier.applyRpgEvolution(player, store);
            // Equipment bonuses are applied after the RPG evolution bonuses, both from the same
            // freshly loaded row.
            EvolutionAttributeApplier.applyAllEquipment(player);
        } catch (SQLException error) {
            // On a database failure both kinds of evolution modifiers are removed, so the player
            // is not left with bonuses from a row that could not be read.
            EvolutionAttributeApplier.clearRpgEvolution(player);
            EvolutionAttributeApplier.clearEquipmentEvolution(player);
            TrupeRpg.LOGGER.warn(
                "Falha ao aplicar atributos de evolucao RPG para {}: {}",
                player.getGameProfile().name(),
                error.getMessage()
            );
        }
    }

    /**
     * Builds the profile JSON string for a player, with a short unlinked form and a full form that
     * also syncs attributes and the coin balance; it returns null when the database fails, which
     * buildProfileJsonWithCoins passes through.
     */
    public static String buildProfileJson(ServerPlayer player, TrupeApiClient.PlayerProfile link) {
        JsonObject root = new JsonObject();
        root.addProperty("ok", true);

        // Unlinked or missing link: the response carries linked false, a null player and the
        // config, and no player row is read or created.
        if (link == null || !link.linked()) {
            root.addProperty("linked", false);
            root.addProperty("site_username", "");
            // player may be null only on this branch; the linked branch below calls player methods
            // directly.
            root.addProperty("minecraft_username", player == null ? "" : player.getGameProfile().name());
            root.add("config", readConfigForApi());
            root.add("player", null);
            return root.toString();
        }

        try {
            JsonObject config = readConfigForApi();
            // A config without an enabled key counts as disabled, so live attributes are not
            // synced.
            boolean enabled = config.has("enabled") && config.get("enabled").getAsBoolean();
            if (enabled) {
                syncEvolutionAttributes(player);
            }
            // The row is loaded after syncEvolutionAttributes; both calls go through
            // loadOrCreatePlayer, so the second normally comes from the row cache.
            JsonObject row = loadOrCreatePlayer(player.getUUID());
            // Passing the live player lets the payload merge equipment bonuses into display_totals
            // and add effective_total values to the external attributes.
            JsonObject playerPayload = buildPlayerPayload(row, config, player.getUUID(), true, player);

            root.addProperty("linked", true);
            root.addProperty("site_username", link.siteUsername() == null ? "" : link.siteUsername());
            root.addProperty("minecraft_username", link.minecraftUsername() == null ? player.getGameProfile().name() : link.minecraftUsername());
            root.add("config", config);
            root.add("player", playerPayload);
            root.addProperty("enabled", enabled);

            if (link.linked()) {
                // The API balance is written into the wallet first, and the row is then loaded
                // again so effectiveBalance is computed from the row as it stands after that sync.
                PlayerWalletStore.syncFromApi(player.getUUID(), link.coins());
                row = loadOrCreatePlayer(player.getUUID());
                root.addProperty("coins", PlayerWalletStore.effectiveBalance(row, link.coins()));
            } else {
                root.addProperty("coins", PlayerWalletStore.effectiveBalance(row, 0.0D));
            }
            return root.toString();
        } catch (SQLException error) {
            TrupeRpg.LOGGER.warn("Falha ao montar perfil RPG para {}: {}", player.getGameProfile().name(), error.getMessage());
            return null;
        }
    }

    /**
     * Adds XP and advances the level while XP reaches the next threshold, granting
     * points_per_level unspent points for each level gained; amounts of zero or less are rejected,
     * and a disabled system returns the full profile without changes.
     */
    public static JsonObject grantXp(UUID uuid, int amount) throws SQLException {
        if (amount <= 0) {
            return error("Quantidade invalida.");
        }

        JsonObject config = readConfigObject();
        if (!config.get("enabled").getAsBoolean()) {
            return successProfile(uuid, false);
        }

        JsonObject row = loadOrCreatePlayer(uuid);
        int oldLevel = row.get("level").getAsInt();
        // The sum is taken in a long, so a large stored XP plus an int amount does not wrap as an
        // int would.
        long xp = row.get("xp").getAsLong() + amount;
        int level = oldLevel;
        int unspent = row.get("unspent_points").getAsInt();
        int xpBase = config.get("xp_base").getAsInt();
        int pointsPerLevel = config.get("points_per_level").getAsInt();
        int maxLevel = config.has("max_level") ? config.get("max_level").getAsInt() : 0;

        int levelUps = 0;
        // Each pass checks the level cap and whether total XP covers the threshold of level + 1.
        // The levelUps counter stops the loop after 1000 levels in one call, even if enough XP
        // remains.
        while (RpgLevelRules.canAdvanceLevel(level, maxLevel)
                && xp >= xpRequiredForLevel(level + 1, xpBase) && levelUps < 1000) {
            int nextLevel = level + 1;
            // level + 1 can only fail to exceed level when level is Integer.MAX_VALUE and the
            // addition wraps to a negative value; this stops the loop in that case.
            if (nextLevel <= level) {
                break;
            }
            level = nextLevel;
            unspent = RpgLevelRules.addUnspentPoints(unspent, pointsPerLevel, 1);
            levelUps++;
        }

        // When the cap is finite and reached, the level is pinned to maxLevel and XP is cut down
        // to that level's threshold, so XP does not keep piling up past the cap.
        if (!RpgLevelRules.isUnlimited(maxLevel) && level >= maxLevel) {
            level = maxLevel;
            xp = Math.min(xp, xpRequiredForLevel(maxLevel, xpBase));
        }

        row.addProperty("level", level);
        row.addProperty("xp", xp);
        row.addProperty("unspent_points", unspent);
        if (level > oldLevel) {
            // Called only when the level went up, and before savePlayer with the same row object,
            // so anything ClassManaService writes onto the row goes into the same save.
            ClassManaService.onLevelChanged(uuid, row, oldLevel, level);
        }
        savePlayer(row);

        // The lite profile skips the class catalog; leveled_up tells the caller whether at least
        // one level was gained.
        JsonObject response = successProfileLite(uuid, true);
        response.addProperty("leveled_up", level > oldLevel);
        return response;
    }

    /**
     * Moves unspent points into one stat column. The checks run in order: known key, positive
     * amount, enabled system, enough points, then the per-stat cap. For example, with 5 unspent,
     * stat at 8 and a cap of 10, amount 3 fails (11 > 10), while amount 2 leaves 3 unspent and the
     * stat at 10.
     */
    public static JsonObject allocate(UUID uuid, String statKey, int amount) throws SQLException {
        if (!RpgStatDefinitions.keys().contains(statKey)) {
            return error("Atributo invalido.");
        }
        if (amount < 1) {
            return error("Quantidade invalida.");
        }

        JsonObject config = readConfigObject();
        if (!config.get("enabled").getAsBoolean()) {
            return error("Sistema RPG desativado.");
        }

        JsonObject row = loadOrCreatePlayer(uuid);
        int unspent = row.get("unspent_points").getAsInt();
        if (unspent < amount) {
            return error("Pontos insuficientes.");
        }

        // Stat points live in columns named stat_ plus the key; a missing column counts as zero
        // points.
        String column = "stat_" + statKey;
        int current = row.has(column) ? row.get(column).getAsInt() : 0;
        int maxPerStat = config.get("max_points_per_stat").getAsInt();
        if (current + amount > maxPerStat) {
            return error("Limite maximo do atributo atingido.");
        }

        row.addProperty("unspent_points", unspent - amount);
        row.addProperty(column, current + amount);
        savePlayer(row);
        return successProfileLite(uuid, true);
    }

    /**
     * Sets the player's specialization. The stored nodes are parsed under the previous kind and
     * written back unchanged, so nodes unlocked under any kind are kept when switching. This
     * method does not check whether the system is enabled.
     */
    public static JsonObject selectKind(UUID uuid, String kindRaw) throws SQLException {
        ToolLevelKind kind = PlayerRpgEvolutionStore.normalizeKind(kindRaw);
        if (kind == null) {
            return error("Especializacao invalida.");
        }

        JsonObject row = loadOrCreatePlayer(uuid);
        Map<ToolLevelKind, Set<String>> store = PlayerRpgEvolutionStore.parseStore(
            stringVal(row, "evolution_nodes"),
            PlayerRpgEvolutionStore.normalizeKind(stringVal(row, "rpg_kind"))
        );
        row.addProperty("rpg_kind", kind.name());
        row.addProperty("evolution_nodes", PlayerRpgEvolutionStore.serializeStore(store));
        savePlayer(row);
        return successProfileLite(uuid, true);
    }

    public static JsonObject unlock(UUID uuid, String nodeIdRaw) throws SQLException {
        // Node ids are trimmed and lower-cased with Locale.ROOT before migrateNodeId maps them, so
        // case and surrounding spaces in the request do not matter; a null id becomes the empty
        // string and is rejected below.
        String nodeId = EvolutionTreeRegistry.migrateNodeId(nodeIdRaw == null ? "" : nodeIdRaw.trim().toLowerCase(java.util.Locale.ROOT));
        if (nodeId.isBlank()) {
            return error("No invalido.");
        }

        JsonObject row = loadOrCreatePlayer(uuid);
        ToolLevelKind kind = PlayerRpgEvolutionStore.normalizeKind(stringVal(row, "rpg_kind"));
        if (kind == null) {
            return error("Escolha uma especializacao primeiro.");
        }

        // Checks run cheapest first: the id must belong to the kind's tree, must not already be
        // unlocked, and its prerequisites must be met before the node's cost is looked up.
        if (!PlayerRpgEvolutionStore.isValidNode(kind, nodeId)) {
            return error("Atributo invalido.");
        }

        Map<ToolLevelKind, Set<String>> store = PlayerRpgEvolutionStore.parseStore(stringVal(row, "evolution_nodes"), kind);
        // A copy is taken so the set returned by unlockedForKind is not changed in place;
        // LinkedHashSet keeps the order in which nodes were unlocked.
        Set<String> unlocked = new LinkedHashSet<>(PlayerRpgEvolutionStore.unlockedForKind(store, kind));
        if (unlocked.contains(nodeId)) {
            return error("Atributo ja desbloqueado.");
        }

        if (!PlayerRpgEvolutionStore.prerequisitesMet(unlocked, kind, nodeId)) {
            return error("Desbloqueie os pre-requisitos primeiro.");
        }

        EvolutionNode node = EvolutionTreeRegistry.node(kind, nodeId);
        if (node == null) {
            return error("Atributo invalido.");
        }

        // Tree points are derived from unspent_points and what the store already holds, and
        // unspent_points is never decremented here. Unlocking only adds to evolution_nodes, and
        // the spent amount follows from the nodes stored.
        int treeUnspent = PlayerRpgEvolutionStore.treeUnspentForKind(row.get("unspent_points").getAsInt(), store, kind);
        if (treeUnspent < node.cost()) {
            return error("Pontos insuficientes.");
        }

        unlocked.add(nodeId);
        // The kind's set is replaced with the grown copy and the whole store is serialized back,
        // leaving other kinds' entries as they were.
        store.put(kind, unlocked);
        row.addProperty("evolution_nodes", PlayerRpgEvolutionStore.serializeStore(store));
        savePlayer(row);

        JsonObject response = successProfileLite(uuid, true);
        response.addProperty("node_id", nodeId);
        return response;
    }

    /**
     * Unlocks several nodes along a branch in one request, all or nothing. The step count is
     * clamped to 1..10: 0 becomes 1 and 25 becomes 10.
     */
    public static JsonObject unlockBulk(UUID uuid, String nodeIdRaw, int maxSteps) throws SQLException {
        int steps = Math.min(Math.max(1, maxSteps), 10);
        String nodeId = EvolutionTreeRegistry.migrateNodeId(nodeIdRaw == null ? "" : nodeIdRaw.trim().toLowerCase(java.util.Locale.ROOT));
        if (nodeId.isBlank()) {
            return error("No invalido.");
        }

        JsonObject row = loadOrCreatePlayer(uuid);
        ToolLevelKind kind = PlayerRpgEvolutionStore.normalizeKind(stringVal(row, "rpg_kind"));
        if (kind == null) {
            return error("Escolha uma especializacao primeiro.");
        }

        Map<ToolLevelKind, Set<String>> store = PlayerRpgEvolutionStore.parseStore(stringVal(row, "evolution_nodes"), kind);
        Set<String> unlocked = new LinkedHashSet<>(PlayerRpgEvolutionStore.unlockedForKind(store, kind));
        int treeUnspent = PlayerRpgEvolutionStore.treeUnspentForKind(row.get("unspent_points").getAsInt(), store, kind);

        EvolutionTreeBulkOps.Plan plan = EvolutionTreeBulkOps.planUnlock(kind, nodeId, unlocked, treeUnspent, steps);
        // The plan must reach the full requested step count. If points run out after 3 of 5 steps,
        // nothing is unlocked and the error names the 5 requested levels.
        if (plan.count() < steps) {
            return error("Pontos insuficientes para +" + steps + " niveis.");
        }

        // Planned ids are validated and added to the copied set only. An invalid id returns before
        // anything is saved, so the stored row stays unchanged.
        for (String plannedId : plan.nodeIds()) {
            if (!PlayerRpgEvolutionStore.isValidNode(kind, plannedId)) {
                return error("Atributo invalido.");
            }
            unlocked.add(plannedId);
        }

        store.put(kind, unlocked);
        row.addProperty("evolution_nodes", PlayerRpgEvolutionStore.serializeStore(store));
        savePlayer(row);

        JsonObject response = successProfileLite(uuid, true);
        // The response reports the last id of the plan as node_id, together with how many nodes
        // were unlocked.
        response.addProperty("node_id", plan.nodeIds().get(plan.nodeIds().size() - 1));
        response.addProperty("bulk_count", plan.count());
        return response;
    }

    /**
     * Removes up to the requested number of nodes from a branch. Any step count of 1 or less means
     * one step, and counts above 10 are cut to 10. Unlike unlockBulk, a plan shorter than
     * requested is accepted as long as it removes at least one node.
     */
    public static JsonObject refund(UUID uuid, String nodeIdRaw, int maxSteps) throws SQLException {
        int steps = maxSteps <= 1 ? 1 : Math.min(maxSteps, 10);
        String nodeId = EvolutionTreeRegistry.migrateNodeId(nodeIdRaw == null ? "" : nodeIdRaw.trim().toLowerCase(java.util.Locale.ROOT));
        if (nodeId.isBlank()) {
            return error("No invalido.");
        }

        JsonObject row = loadOrCreatePlayer(uuid);
        ToolLevelKind kind = PlayerRpgEvolutionStore.normalizeKind(stringVal(row, "rpg_kind"));
        if (kind == null) {
            return error("Escolha uma especializacao primeiro.");
        }

        Map<ToolLevelKind, Set<String>> store = PlayerRpgEvolutionStore.parseStore(stringVal(row, "evolution_nodes"), kind);
        Set<String> unlocked = new LinkedHashSet<>(PlayerRpgEvolutionStore.unlockedForKind(store, kind));
        EvolutionTreeBulkOps.Plan plan = EvolutionTreeBulkOps.planRefund(kind, nodeId, unlocked, steps);
        if (plan.count() == 0) {
            return error("Nada para remover neste ramo.");
        }

        // Nodes are removed from a fresh copy. As with unlock, unspent_points is not touched,
        // because tree points are derived from the stored nodes; refund_points only reports the
        // plan's total cost.
        Set<String> newUnlocked = new LinkedHashSet<>(unlocked);
        for (String plannedId : plan.nodeIds()) {
            newUnlocked.remove(plannedId);
        }

        store.put(kind, newUnlocked);
        row.addProperty("evolution_nodes", PlayerRpgEvolutionStore.serializeStore(store));
        savePlayer(row);

        JsonObject response = successProfileLite(uuid, true);
        response.addProperty("refund_points", plan.totalCost());
        response.addProperty("bulk_count", plan.count());
        return response;
    }

    /**
     * Puts the player back to level 1 with no XP, points, specialization, evolution nodes or
     * class. It runs whether or not the system is enabled, and the returned sync_row is a deep
     * copy of the saved row.
     */
    public static JsonObject resetPlayer(UUID uuid) throws SQLException {
        JsonObject row = loadOrCreatePlayer(uuid);
        row.addProperty("level", 1);
        row.addProperty("xp", 0);
        row.addProperty("unspent_points", 0);
        // The eight stat columns are zeroed by name here rather than through
        // RpgStatDefinitions.keys().
        row.addProperty("stat_vida", 0);
        row.addProperty("stat_forca", 0);
        row.addProperty("stat_destreza", 0);
        row.addProperty("stat_agilidade", 0);
        row.addProperty("stat_sorte", 0);
        row.addProperty("stat_inteligencia", 0);
        row.addProperty("stat_resistencia", 0);
        row.addProperty("stat_arcano", 0);
        row.remove("rpg_kind");
        // The empty JSON object string stands for a store with no unlocked nodes for any kind.
        row.addProperty("evolution_nodes", "{}");
        row.remove("class_race_id");
        row.remove("class_line_id");
        row.remove("class_key");
        // class_tier is set to 0 rather than removed, while the other class fields and class_mana
        // are dropped from the row.
        row.addProperty("class_tier", 0);
        row.remove("class_mana");
        savePlayer(row);
        // Derived caches and mana runtime state are cleared only after the save succeeds; a failed
        // save throws before these run.
        PlayerRpgCacheService.clearDerivedCaches(uuid);

        ClassManaService.clearRuntime(uuid);
        JsonObject response = successProfileLite(uuid, true);
        response.addProperty("reset", true);
        response.add("sync_row", row.deepCopy());
        return response;
    }

    /**
     * Clears every node of the current specialization without charging coins. The reset cost is
     * read here only to decide whether resets are enabled; resetEvolutionTreeWithWallet is the
     * variant that charges it.
     */
    public static JsonObject resetEvolutionTree(UUID uuid) throws SQLException {
        JsonObject config = readConfigObject();
        if (!config.get("enabled").getAsBoolean()) {
            return error("Sistema RPG desativado.");
        }

        // A missing or JSON-null evolution_reset_cost means 500, so resets stay allowed. A stored
        // value of zero or less turns resets off.
        double cost = config.has("evolution_reset_cost")
            && !config.get("evolution_reset_cost").isJsonNull()
            ? config.get("evolution_reset_cost").getAsDouble()
            : 500.0;
        if (cost <= 0) {
            return error("Reset da arvore desativado no servidor.");
        }

        JsonObject row = loadOrCreatePlayer(uuid);
        ToolLevelKind kind = PlayerRpgEvolutionStore.normalizeKind(stringVal(row, "rpg_kind"));
        if (kind == null) {
            return error("Escolha uma especializacao primeiro.");
        }

        Map<ToolLevelKind, Set<String>> store = PlayerRpgEvolutionStore.parseStore(stringVal(row, "evolution_nodes"), kind);
        Set<String> unlocked = PlayerRpgEvolutionStore.unlockedForKind(store, kind);
        // A tree that has cost nothing so far is refused, so a reset never runs when there is
        // nothing to clear.
        int spentBefore = EvolutionTreeRegistry.spentPoints(kind, unlocked);
        if (spentBefore <= 0) {
            return error("Nenhum no desbloqueado nesta especializacao.");
        }

        // Only the current kind's set is emptied; nodes stored under other kinds are serialized
        // back untouched.
        store.put(kind, new LinkedHashSet<>());
        row.addProperty("evolution_nodes", PlayerRpgEvolutionStore.serializeStore(store));
        savePlayer(row);

        JsonObject response = successProfileLite(uuid, true);
        response.addProperty("evolution_reset", true);
        response.addProperty("kind_reset", kind.name());
        return response;
    }

    /**
     * Same reset as resetEvolutionTree, but it first syncs the wallet from the API balance and
     * then charges the reset cost against the row. All validation happens before trySpendOnRow, so
     * an invalid request never reaches the charge.
     */
    public static JsonObject resetEvolutionTreeWithWallet(UUID uuid, double apiCoinBalance) throws SQLException {
        JsonObject config = readConfigObject();
        if (!config.get("enabled").getAsBoolean()) {
            return error("Sistema RPG desativado.");
        }

        double cost = config.has("evolution_reset_cost")
            && !config.get("evolution_reset_cost").isJsonNull()
            ? config.get("evolution_reset_cost").getAsDouble()
            : 500.0;
        if (cost <= 0) {
            return error("Reset da arvore desativado no servidor.");
        }

        PlayerWalletStore.syncFromApi(uuid, apiCoinBalance);
        JsonObject row = loadOrCreatePlayer(uuid);
        ToolLevelKind kind = PlayerRpgEvolutionStore.normalizeKind(stringVal(row, "rpg_kind"));
        if (kind == null) {
            return error("Escolha uma especializacao primeiro.");
        }

        Map<ToolLevelKind, Set<String>> store = PlayerRpgEvolutionStore.parseStore(stringVal(row, "evolution_nodes"), kind);
        Set<String> unlocked = PlayerRpgEvolutionStore.unlockedForKind(store, kind);
        int spentBefore = EvolutionTreeRegistry.spentPoints(kind, unlocked);
        if (spentBefore <= 0) {
            return error("Nenhum no desbloqueado nesta especializacao.");
        }

        // trySpendOnRow works on the loaded row, so the deduction and the cleared nodes are stored
        // together by the single savePlayer below.
        if (!PlayerWalletStore.trySpendOnRow(row, cost, apiCoinBalance)) {
            return error("Moedas insuficientes. Necessario " + formatCoins(cost) + " moedas.");
        }

        store.put(kind, new LinkedHashSet<>());
        row.addProperty("evolution_nodes", PlayerRpgEvolutionStore.serializeStore(store));
        savePlayer(row);

        JsonObject response = successProfileLite(uuid, true);
        response.addProperty("evolution_reset", true);
        response.addProperty("kind_reset", kind.name());
        response.addProperty("charged", cost);
        // The balance reported is computed from the row after the charge, with the same API
        // balance used for the charge.
        response.addProperty("coins", PlayerWalletStore.effectiveBalance(row, apiCoinBalance));
        return response;
    }

    /**
     * Formats a coin amount for messages. Values within 0.001 of a whole number print as integers
     * (500.0 and 499.9996 both give "500"); others use two decimals with a dot under Locale.ROOT
     * (12.5 gives "12.50").
     */
    private static String formatCoins(double value) {
        if (Math.abs(value - Math.rint(value)) < 0.001) {
            return String.valueOf((long) Math.rint(value));
        }
        return String.format(java.util.Locale.ROOT, "%.2f", value);
    }

    /**
     * Adds whole levels directly, clamped to the level cap, and sets XP to the new level's
     * threshold. For example, level 8 plus 5 with a cap of 10 gives newLevel 10 and 2 levels
     * gained, which are then passed through capLevelsGained and used for the unspent-point grant.
     * A disabled system returns the lite profile unchanged, not an error.
     */
    public static JsonObject grantLevels(UUID uuid, int levelsToAdd) throws SQLException {
        if (levelsToAdd <= 0) {
            return error("Quantidade invalida.");
        }

        JsonObject config = readConfigObject();
        if (!config.get("enabled").getAsBoolean()) {
            return successProfileLite(uuid, true);
        }

        JsonObject row = loadOrCreatePlayer(uuid);
        int oldLevel = row.get("level").getAsInt();
        int maxLevel = config.has("max_level") ? config.get("max_level").getAsInt() : 0;
        int newLevel = oldLevel + levelsToAdd;
        if (!RpgLevelRules.isUnlimited(maxLevel)) {
            newLevel = Math.min(maxLevel, newLevel);
        }
        // The gain is never negative, and capLevelsGained may shrink it further. newLevel is then
        // recomputed from the possibly reduced gain, so level, points and XP all use the same
        // count.
        int levelsGained = RpgLevelRules.capLevelsGained(Math.max(0, newLevel - oldLevel));
        newLevel = oldLevel + levelsGained;
        int unspent = RpgLevelRules.addUnspentPoints(
            row.get("unspent_points").getAsInt(),
            config.get("points_per_level").getAsInt(),
            levelsGained
        );
        int xpBase = config.get("xp_base").getAsInt();

        row.addProperty("level", newLevel);
        // XP is set to exactly the new level's threshold because loadOrCreatePlayer re-derives
        // level from XP on each uncached load; any progress within the old level is replaced.
        row.addProperty("xp", xpRequiredForLevel(newLevel, xpBase));
        row.addProperty("unspent_points", unspent);
        if (newLevel > oldLevel) {
            ClassManaService.onLevelChanged(uuid, row, oldLevel, newLevel);
        }
        savePlayer(row);

        JsonObject response = successProfileLite(uuid, true);
        response.addProperty("leveled_up", levelsGained > 0);
        response.addProperty("levels_added", levelsGained);
        return response;
    }

    /**
     * The full profile includes the class catalog in class_progress; successProfileLite below
     * leaves it out and is used after most changes.
     */
    public static JsonObject successProfile(UUID uuid, boolean includeEnabled) throws SQLException {
        return successProfile(uuid, includeEnabled, true);
    }

    public static JsonObject successProfileLite(UUID uuid, boolean includeEnabled) throws SQLException {
        return successProfile(uuid, includeEnabled, false);
    }

    /**
     * Shared body of both profile variants. linked is always true here, and enabled is added only
     * when asked for, read from the same config copy that is embedded.
     */
    private static JsonObject successProfile(UUID uuid, boolean includeEnabled, boolean includeClassCatalog)
        throws SQLException {
        JsonObject config = readConfigForApi();
        JsonObject row = loadOrCreatePlayer(uuid);

        JsonObject response = new JsonObject();
        response.addProperty("ok", true);
        response.addProperty("linked", true);
        response.add("config", config);
        response.add("player", buildPlayerPayload(row, config, uuid, includeClassCatalog));
        if (includeEnabled) {
            response.addProperty("enabled", config.get("enabled").getAsBoolean());
        }
        return response;
    }

    /**
     * Reuses buildProfileJson and then overwrites coins with the given value; a null or blank
     * result is passed back as it stands.
     */
    public static String buildProfileJsonWithCoins(ServerPlayer player, TrupeApiClient.PlayerProfile link, double coins) {
        String json = buildProfileJson(player, link);
        if (json == null || json.isBlank()) {
            return json;
        }
        // The string is parsed back into a tree only so coins can be replaced; any coins value
        // written by buildProfileJson is overwritten.
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        root.addProperty("coins", coins);
        return root.toString();
    }

    /**
     * Every failure in this class has the same shape: ok false and an error message, with no
     * profile attached.
     */
    private static JsonObject error(String message) {
        JsonObject response = new JsonObject();
        response.addProperty("ok", false);
        response.addProperty("error", message);
        return response;
    }

    /**
     * Gives callers outside this class the same cached, created-if-missing and reconciled row as
     * the operations above.
     */
    public static JsonObject loadRowForClass(UUID uuid) throws SQLException {
        return loadOrCreatePlayer(uuid);
    }

    /**
     * Base totals come only from allocated stat points and the config; evolution, equipment and
     * class bonuses are not included. A null row gives empty totals.
     */
    public static RpgCatalog.Totals computeEffectiveTotals(JsonObject row) {
        if (row == null) {
            return RpgCatalog.Totals.empty();
        }
        JsonObject config = readConfigObject();
        JsonObject totalsJson = buildBaseTotalsJson(row, config);
        return totalsFromJson(totalsJson);
    }

    /**
     * Starts from the magic damage derived from inteligencia points and adds the class bonus keyed
     * inteligencia when the class tree is loaded. The result never drops below zero: 1.5 with a -3
     * bonus gives 0.
     */
    public static double effectiveIntelligence(JsonObject row) {
        if (row == null) {
            return 0.0D;
        }
        double intelligence = computeEffectiveTotals(row).magicDamage();
        if (ClassTreeRegistry.isLoaded()) {
            intelligence += PlayerClassLocalStore.activeBonuses(row).getOrDefault("inteligencia", 0.0D);
        }
        return Math.max(0.0D, intelligence);
    }

    private static RpgCatalog.Totals totalsFromJson(JsonObject totalsJson) {
        // magic_damage falls back to mining_efficiency when absent; buildBaseTotalsJson writes
        // both from the same inteligencia value.
        double magicDamage = totalsJson.has("magic_damage")
            ? totalsJson.get("magic_damage").getAsDouble()
            : totalsJson.get("mining_efficiency").getAsDouble();
        return new RpgCatalog.Totals(
            totalsJson.get("max_hp").getAsDouble(),
            totalsJson.get("attack_damage").getAsDouble(),
            totalsJson.get("attack_speed").getAsDouble(),
            totalsJson.get("movement_speed").getAsDouble(),
            totalsJson.get("luck").getAsDouble(),
            totalsJson.get("mining_efficiency").getAsDouble(),
            magicDamage,
            totalsJson.get("armor").getAsDouble(),
            totalsJson.get("max_absorption").getAsDouble()
        );
    }

    /**
     * Turns each stat's points into a value and maps the eight stats to totals fields.
     * RpgStatDefinitions.keys() must include vida, forca, destreza, agilidade, sorte,
     * inteligencia, resistencia and arcano, because each is looked up by name below.
     */
    private static JsonObject buildBaseTotalsJson(JsonObject row, JsonObject config) {
        JsonObject stats = new JsonObject();
        for (String statKey : RpgStatDefinitions.keys()) {
            int points = statPoints(row, statKey);
            double value = computeStatValue(config, statKey, points);
            stats.add(statKey, buildStatPayload(statKey, points, value));
        }

        JsonObject totals = new JsonObject();
        totals.addProperty("max_hp", stats.getAsJsonObject("vida").get("value").getAsDouble());
        totals.addProperty("attack_damage", stats.getAsJsonObject("forca").get("value").getAsDouble());
        totals.addProperty("attack_speed", stats.getAsJsonObject("destreza").get("value").getAsDouble());
        totals.addProperty("movement_speed", stats.getAsJsonObject("agilidade").get("value").getAsDouble());
        totals.addProperty("luck", stats.getAsJsonObject("sorte").get("value").getAsDouble());
        // inteligencia feeds two totals at once, mining efficiency and magic damage, with the same
        // value.
        totals.addProperty("mining_efficiency", stats.getAsJsonObject("inteligencia").get("value").getAsDouble());
        totals.addProperty("magic_damage", stats.getAsJsonObject("inteligencia").get("value").getAsDouble());
        totals.addProperty("armor", stats.getAsJsonObject("resistencia").get("value").getAsDouble());
        totals.addProperty("max_absorption", stats.getAsJsonObject("arcano").get("value").getAsDouble());
        return totals;
    }

    /**
     * Display totals start from the base totals and merge the RPG evolution bonuses, plus
     * equipment bonuses when a live player is given; profiles built from a UUID alone show no
     * equipment.
     */
    private static JsonObject buildDisplayTotalsJson(
        JsonObject row,
        JsonObject config,
        Map<ToolLevelKind, Set<String>> store,
        ServerPlayer livePlayer
    ) {
        JsonObject baseTotals = buildBaseTotalsJson(row, config);
        EvolutionAttributeAccumulator accumulator = EvolutionAttributeAccumulator.fromRpgStore(store);
        if (livePlayer != null) {
            EquipmentEvolutionAggregator.mergeInto(accumulator, livePlayer);
        }
        return RpgEvolutionStatusBridge.mergeDisplayTotals(baseTotals, accumulator);
    }

    private static JsonObject buildPlayerPayload(JsonObject row, JsonObject config, UUID playerId, boolean includeClassCatalog) {
        return buildPlayerPayload(row, config, playerId, includeClassCatalog, null);
    }

    /**
     * Builds the player object of a profile. XP progress is the share of the way from the current
     * level's threshold to the next. If those thresholds were 100 and 250 and XP were 175,
     * progress would be 75 / 150 = 0.5.
     */
    private static JsonObject buildPlayerPayload(
        JsonObject row,
        JsonObject config,
        UUID playerId,
        boolean includeClassCatalog,
        ServerPlayer livePlayer
    ) {
        int xpBase = config.get("xp_base").getAsInt();
        int level = row.get("level").getAsInt();
        long xp = row.get("xp").getAsLong();
        // Level 1 or below counts from zero XP rather than from a threshold.
        long xpCurrentLevel = level <= 1 ? 0L : xpRequiredForLevel(level, xpBase);
        long xpNextLevel = xpRequiredForLevel(level + 1, xpBase);
        int maxLevel = config.has("max_level") ? config.get("max_level").getAsInt() : 0;
        // The span is at least 1, so equal thresholds cannot cause a division by zero.
        long xpSpan = Math.max(1L, xpNextLevel - xpCurrentLevel);
        float xpProgress;
        // At a finite cap, progress shows as full whatever the stored XP; otherwise it is clamped
        // to 0..1.
        if (!RpgLevelRules.isUnlimited(maxLevel) && level >= maxLevel) {
            xpProgress = 1.0f;
        } else {
            xpProgress = Math.min(1.0f, Math.max(0.0f, (float) (xp - xpCurrentLevel) / xpSpan));
        }

        JsonObject stats = new JsonObject();
        for (String statKey : RpgStatDefinitions.keys()) {
            int points = statPoints(row, statKey);
            double value = computeStatValue(config, statKey, points);
            stats.add(statKey, buildStatPayload(statKey, points, value));
        }

        JsonObject baseTotals = buildBaseTotalsJson(row, config);
        ToolLevelKind kind = PlayerRpgEvolutionStore.normalizeKind(stringVal(row, "rpg_kind"));
        Map<ToolLevelKind, Set<String>> store = PlayerRpgEvolutionStore.parseStore(stringVal(row, "evolution_nodes"), kind);
        // The store is parsed once and shared by the display totals, the evolution block and the
        // external attributes, so all three describe the same nodes.
        JsonObject displayTotals = buildDisplayTotalsJson(row, config, store, livePlayer);

        JsonObject player = new JsonObject();
        player.addProperty("level", level);
        player.addProperty("xp", xp);
        player.addProperty("xp_current_level", xpCurrentLevel);
        player.addProperty("xp_next_level", xpNextLevel);
        player.addProperty("xp_progress", xpProgress);
        player.addProperty("unspent_points", row.get("unspent_points").getAsInt());
        // max_level is reported as 0 when the config lacks it, matching the default
        // readConfigForApi fills in.
        player.addProperty("max_level", config.has("max_level") ? config.get("max_level").getAsInt() : 0);
        player.add("stats", stats);
        player.add("totals", baseTotals);
        player.add("display_totals", displayTotals);
        player.add("evolution", buildEvolutionPayload(row, kind, store));
        player.add("external_attributes", buildExternalAttributesPayload(store, livePlayer));
        player.add("class_progress", PlayerClassLocalStore.buildClassProgress(row, playerId, includeClassCatalog));
        return player;
    }

    /**
     * Lists the bonuses from evolution nodes, and from equipment when a live player is given, in
     * two passes. The first pass covers the known bonus types in their display order; the second
     * covers accumulated attribute ids that no known bonus type claims.
     */
    private static JsonArray buildExternalAttributesPayload(
        Map<ToolLevelKind, Set<String>> store,
        ServerPlayer livePlayer
    ) {
        EvolutionAttributeAccumulator accumulator = EvolutionAttributeAccumulator.fromRpgStore(store);
        if (livePlayer != null) {
            EquipmentEvolutionAggregator.mergeInto(accumulator, livePlayer);
        }

        JsonArray array = new JsonArray();
        for (TrupeEvolutionBonusType bonusType : TrupeEvolutionBonusType.statusDisplayOrder()) {
            // A known type is listed only when some accumulated total matches it; types with no
            // bonus are skipped.
            EvolutionAttributeAccumulator.ModifierTotal total = findModifierTotal(accumulator, bonusType);
            if (total == null) {
                continue;
            }
            ExternalAttributeDefinitions.Entry definition = ExternalAttributeDefinitions.get(total.attributeId());
            JsonObject entry = new JsonObject();
            entry.addProperty("id", total.attributeId());
            entry.addProperty("label", definition.label());
            entry.addProperty("bonus", total.amount());
            entry.addProperty("operation", total.operation().name());
            entry.addProperty("bonus_label", definition.formatBonus(total.amount(), total.operation()));
            if (livePlayer != null) {
                // With a live player, effective_total is the attribute value read from the player,
                // next to the accumulated bonus.
                entry.addProperty("effective_total", EvolutionBonusReader.value(livePlayer, bonusType));
            }
            array.add(entry);
        }

        for (EvolutionAttributeAccumulator.ModifierTotal total : accumulator.totals()) {
            // Totals whose attribute id resolves to a known bonus type are skipped here, since the
            // first pass already handled those types.
            if (TrupeEvolutionBonusType.byAttributeId(total.attributeId()) != null) {
                continue;
            }
            ExternalAttributeDefinitions.Entry definition = ExternalAttributeDefinitions.get(total.attributeId());
            JsonObject entry = new JsonObject();
            entry.addProperty("id", total.attributeId());
            entry.addProperty("label", definition.label());
            entry.addProperty("bonus", total.amount());
            entry.addProperty("operation", total.operation().name());
            entry.addProperty("bonus_label", definition.formatBonus(total.amount(), total.operation()));
            if (livePlayer != null) {
                TrupeEvolutionBonusType type = TrupeEvolutionBonusType.byAttributeId(total.attributeId());
                entry.addProperty("effective_total", type == null ? 0.0D : EvolutionBonusReader.value(livePlayer, type));
            }
            array.add(entry);
        }
        return array;
    }

    /**
     * Returns the first accumulated total whose id equals either the type's custom attribute id or
     * its applied attribute id, or null when nothing matches or an argument is null.
     */
    private static EvolutionAttributeAccumulator.ModifierTotal findModifierTotal(
        EvolutionAttributeAccumulator accumulator,
        TrupeEvolutionBonusType bonusType
    ) {
        if (accumulator == null || bonusType == null) {
            return null;
        }
        String customId = bonusType.attributeId();
        String appliedId = bonusType.applyAttributeId();
        for (EvolutionAttributeAccumulator.ModifierTotal total : accumulator.totals()) {
            if (total.attributeId().equals(customId) || total.attributeId().equals(appliedId)) {
                return total;
            }
        }
        return null;
    }

    /**
     * Describes the evolution tree state. Without a kind, unlocked is empty, spent_points is 0 and
     * kind is an empty string. tree_unspent is computed across all kinds with globalTreeUnspent,
     * while total_spent sums the whole store.
     */
    private static JsonObject buildEvolutionPayload(
        JsonObject row,
        ToolLevelKind kind,
        Map<ToolLevelKind, Set<String>> store
    ) {
        JsonObject evolution = new JsonObject();
        int playerUnspent = row.get("unspent_points").getAsInt();
        Set<String> unlocked = kind == null ? Set.of() : PlayerRpgEvolutionStore.unlockedForKind(store, kind);
        int spent = kind == null ? 0 : EvolutionTreeRegistry.spentPoints(kind, unlocked);
        int treeUnspent = PlayerRpgEvolutionStore.globalTreeUnspent(playerUnspent, store);
        evolution.addProperty("kind", kind == null ? "" : kind.name());

        JsonArray unlockedJson = new JsonArray();
        for (String nodeId : unlocked) {
            unlockedJson.add(nodeId);
        }
        evolution.add("unlocked", unlockedJson);
        evolution.addProperty("total_spent", PlayerRpgEvolutionStore.totalSpentPoints(store));
        evolution.addProperty("spent_points", spent);
        evolution.addProperty("tree_unspent", treeUnspent);

        JsonArray kindsAvailable = new JsonArray();
        // The offered specializations are this fixed list of four, always in this order,
        // independent of the registry.
        for (ToolLevelKind available : List.of(
            ToolLevelKind.MINING,
            ToolLevelKind.COMBAT,
            ToolLevelKind.ARMOR,
            ToolLevelKind.HYBRID
        )) {
            kindsAvailable.add(available.name());
        }
        evolution.add("kinds_available", kindsAvailable);
        return evolution;
    }

    /**
     * RpgStatDefinitions.get must return a definition for every key passed in; label, description
     * and the formatted effect come from it.
     */
    private static JsonObject buildStatPayload(String statKey, int points, double value) {
        RpgStatDefinitions.Definition def = RpgStatDefinitions.get(statKey);
        JsonObject stat = new JsonObject();
        stat.addProperty("key", statKey);
        stat.addProperty("label", def.label());
        stat.addProperty("description", def.description());
        stat.addProperty("game_effect", def.gameEffect());
        stat.addProperty("effect_label", def.formatEffectLabel(value));
        stat.addProperty("points", points);
        stat.addProperty("value", value);
        return stat;
    }

    /**
     * A missing stat column counts as zero points, so rows without every stat column still load.
     */
    private static int statPoints(JsonObject row, String statKey) {
        String column = "stat_" + statKey;
        return row.has(column) ? row.get(column).getAsInt() : 0;
    }

    /**
     * Computes base plus points times per-point from keys named base_<stat> and <stat>_per_point;
     * a missing key counts as 0. With the default inteligencia_per_point of 0.05 and a base of 0,
     * 10 points give 0.5.
     */
    private static double computeStatValue(JsonObject config, String statKey, int points) {
        double base = config.has("base_" + statKey) ? config.get("base_" + statKey).getAsDouble() : 0.0D;
        String perKey = statKey + "_per_point";
        double perPoint = config.has(perKey) ? config.get(perKey).getAsDouble() : 0.0D;
        return base + points * perPoint;
    }

    private static long xpRequiredForLevel(int level, int xpBase) {
        return RpgLevelRules.xpRequiredForLevel(level, xpBase);
    }

    /**
     * Re-derives level from XP when the system is enabled and reports whether the row changed, so
     * the caller knows to save. Only level is rewritten; unspent points are not adjusted to match.
     */
    private static boolean reconcileLevelFromXp(JsonObject row) throws SQLException {
        JsonObject config = readConfigObject();
        if (!config.get("enabled").getAsBoolean()) {
            return false;
        }
        int xpBase = config.get("xp_base").getAsInt();
        int maxLevel = config.has("max_level") ? config.get("max_level").getAsInt() : 0;
        long xp = row.get("xp").getAsLong();
        int storedLevel = row.get("level").getAsInt();
        int derivedLevel = RpgLevelRules.levelFromXp(xp, xpBase, maxLevel);
        if (derivedLevel == storedLevel) {
            return false;
        }
        row.addProperty("level", derivedLevel);
        return true;
    }

    /**
     * On a cache hit it returns a deep copy. On a miss it reads the rpg config JSON, uses its
     * config object when present and non-empty or the defaults otherwise, adds max_level 0 when
     * missing, caches a deep copy and returns the original. Every caller therefore gets an object
     * it may change.
     */
    private static JsonObject readConfigForApi() {
        long now = System.currentTimeMillis();
        JsonObject cached = cachedConfig;
        if (cached != null && now < configCacheExpiry) {
            return cached.deepCopy();
        }

        JsonObject config;
        try {
            String json = GameSqliteStore.readRpgConfigJson(dbPath());
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            // Before the first sync the store answers an empty config, which takes the defaults too.
            config = root.has("config") && root.get("config").isJsonObject() && !root.getAsJsonObject("config").isEmpty()
                ? root.getAsJsonObject("config")
                : defaultConfigJson();
        } catch (SQLException error) {
            TrupeRpg.LOGGER.warn("Falha ao ler configuracao RPG: {}", error.getMessage());
            // Nothing is cached on a read failure, so the next call tries the database again.
            JsonObject previous = cachedConfig;
            // An expired cached copy is still preferred over the defaults when the database read
            // fails.
            return previous != null ? previous.deepCopy() : defaultConfigJson();
        }

        if (!config.has("max_level")) {
            config.addProperty("max_level", 0);
        }
        cachedConfig = config.deepCopy();
        configCacheExpiry = now + CONFIG_CACHE_TTL_MS;
        return config;
    }

    /**
     * Most defaults come from RpgSettings.defaults(). The inteligencia, resistencia and arcano
     * scaling and the reset cost of 500 are set here directly.
     */
    private static JsonObject defaultConfigJson() {
        JsonObject config = new JsonObject();
        RpgSettings defaults = RpgSettings.defaults();
        config.addProperty("enabled", defaults.enabled());
        config.addProperty("xp_base", defaults.xpBase());
        config.addProperty("xp_mob", defaults.xpMob());
        config.addProperty("xp_block", defaults.xpBlock());
        config.addProperty("points_per_level", defaults.pointsPerLevel());
        config.addProperty("max_level", defaults.maxLevel());
        config.addProperty("max_points_per_stat", defaults.maxPointsPerStat());
        config.addProperty("base_vida", defaults.baseVida());
        config.addProperty("vida_per_point", defaults.vidaPerPoint());
        config.addProperty("base_forca", defaults.baseForca());
        config.addProperty("forca_per_point", defaults.forcaPerPoint());
        config.addProperty("base_destreza", defaults.baseDestreza());
        config.addProperty("destreza_per_point", defaults.destrezaPerPoint());
        config.addProperty("base_agilidade", defaults.baseAgilidade());
        config.addProperty("agilidade_per_point", defaults.agilidadePerPoint());
        config.addProperty("base_sorte", defaults.baseSorte());
        config.addProperty("sorte_per_point", defaults.sortePerPoint());
        config.addProperty("base_inteligencia", 0);
        config.addProperty("inteligencia_per_point", 0.05D);
        config.addProperty("base_resistencia", 0);
        config.addProperty("resistencia_per_point", 0.5D);
        config.addProperty("base_arcano", 0);
        config.addProperty("arcano_per_point", 0.25D);
        config.addProperty("evolution_reset_cost", 500);
        return config;
    }

    /**
     * Alias used by the mutating operations; it shares the same cache and fallback behavior.
     */
    private static JsonObject readConfigObject() {
        return readConfigForApi();
    }

    /**
     * A cached row is returned directly and skips reconciliation. On a miss, the row is read by
     * the compact UUID; a missing row is created and read again, and if it is still absent an
     * SQLException is thrown.
     */
    private static JsonObject loadOrCreatePlayer(UUID uuid) throws SQLException {
        JsonObject cached = PlayerRpgRowCache.get(uuid);
        if (cached != null) {
            return cached;
        }

        Path db = dbPath();
        String compact = compactUuid(uuid);
        JsonObject row = GameSqliteStore.readPlayerRow(db, compact);
        if (row == null) {
            GameSqliteStore.ensurePlayerRow(db, compact);
            row = GameSqliteStore.readPlayerRow(db, compact);
            if (row == null) {
                throw new SQLException("Falha ao criar jogador RPG local.");
            }
        }
        // Level is reconciled first, so the tier sync runs against the row with the updated level.
        boolean levelReconciled = reconcileLevelFromXp(row);
        boolean tierSynced = ClassTierRules.syncTierFromLevel(row);
        if (tierSynced) {
            // A tier change invalidates the player's chat formatting cache.
            ClassChatFormatting.invalidateCache(uuid);
        }
        // The row is written back only when either reconciliation changed it; plain loads do not
        // write.
        if (levelReconciled || tierSynced) {
            savePlayer(row);
        }
        PlayerRpgRowCache.put(uuid, row);
        return row;
    }

    /**
     * Upserts the row and then refreshes PlayerRpgRowCache and the rank level cache under the UUID
     * parsed from the row. If the row's UUID cannot be parsed, the database is still written but
     * neither cache is updated.
     */
    private static void savePlayer(JsonObject row) throws SQLException {
        GameSqliteStore.upsertPlayerRow(dbPath(), row);
        UUID uuid = uuidFromRow(row);
        if (uuid != null) {
            PlayerRpgRowCache.put(uuid, row);
            if (row.has("level")) {
                RpgRankUtil.cacheLevel(uuid, row.get("level").getAsInt());
            }
        }
    }

    /**
     * Accepts minecraft_uuid with or without dashes and in any case. Anything that is not 32
     * characters after removing dashes, including a missing value, gives null. parseUnsignedLong
     * reads each 16-character half as unsigned hex, so halves with the top bit set still parse;
     * non-hex characters make it throw NumberFormatException.
     */
    private static UUID uuidFromRow(JsonObject row) {
        String compact = stringVal(row, "minecraft_uuid").replace("-", "").toLowerCase(java.util.Locale.ROOT);
        if (compact.length() != 32) {
            return null;
        }
        return new UUID(
            Long.parseUnsignedLong(compact.substring(0, 16), 16),
            Long.parseUnsignedLong(compact.substring(16, 32), 16)
        );
    }

    private static Path dbPath() {
        return TrupeServerPaths.gameDatabasePath();
    }

    /**
     * Database keys are the UUID without dashes in lower case, 32 hex characters, the same form
     * uuidFromRow parses back.
     */
    private static String compactUuid(UUID uuid) {
        return uuid.toString().replace("-", "").toLowerCase(java.util.Locale.ROOT);
    }

    /**
     * Missing keys and JSON nulls both read as an empty string, which normalizeKind and parseStore
     * receive for rows without a kind or nodes.
     */
    private static String stringVal(JsonObject row, String key) {
        return row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsString() : "";
    }
}
