/*
 * Tracks which class abilities a player has switched on and keeps four passive-effect handlers in
 * step with that state. Storage is in ClassAbilityEnabledStore keyed by the player's UUID.
 * applyEnabled filters the requested ids against the player's RPG row, saves them, then refreshes
 * every handler. hydrate loads state and refreshes, while clear drops the stored entry and clears
 * each handler's active state without refreshing. parsePayload turns a JSON array from the client
 * into normalized ids for applyEnabled.
 */
package br.com.torsania.truperpg.playerclass;

import br.com.torsania.truperpg.rpg.PlayerRpgLocalStore;
import br.com.torsania.truperpg.rpg.PlayerRpgRowCache;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;

/**
 * Habilidades que o jogador liga/desliga, e atualizacao dos handlers que dependem delas.
 */
public final class ClassAbilityEnabledService {

    /**
     * The private constructor keeps this class from being instantiated; every member is static.
     */
    private ClassAbilityEnabledService() {
    }

    /**
     * The id is passed to the store as given, without normalizing.
     */
    public static boolean isEnabled(ServerPlayer player, String abilityId) {
        if (player == null || abilityId == null || abilityId.isBlank()) {
            return false;
        }
        return ClassAbilityEnabledStore.isEnabled(player.getUUID(), abilityId);
    }

    /**
     * Equipado = ativado OU atualmente selecionado.
     */
    public static boolean isEngaged(ServerPlayer player, String abilityId) {
        // An ability counts as engaged when it is enabled or when it is the selected one. Both
        // sides are trimmed and lower-cased before comparing.
        if (player == null || abilityId == null || abilityId.isBlank()) {
            return false;
        }
        String normalized = normalizeId(abilityId);
        if (isEnabled(player, normalized)) {
            return true;
        }
        // A null selection normalizes to "", which can never equal the non-blank id checked above.
        return normalized.equals(normalizeId(ClassAbilitySelectionService.selectedAbilityId(player)));
    }

    static String normalizeId(String abilityId) {
        return abilityId == null ? "" : abilityId.trim().toLowerCase(Locale.ROOT);
    }

    public static Set<String> enabledIds(ServerPlayer player) {
        if (player == null) {
            return Set.of();
        }
        // A null player gives an immutable empty set.
        return ClassAbilityEnabledStore.loadOrEmpty(player.getUUID());
    }

    public static void applyEnabled(ServerPlayer player, Set<String> requested) throws SQLException {
        if (player == null) {
            return;
        }
        // Prefers the cached row and reads the local store only on a cache miss. Any SQLException
        // propagates, and the save and handler refresh after it do not run.
        JsonObject row = PlayerRpgRowCache.get(player.getUUID());
        if (row == null) {
            row = PlayerRpgLocalStore.loadRowForClass(player.getUUID());
        }
        // The requested set is sanitized against the row before saving, so sanitizeEnabled decides
        // which ids are kept.
        Set<String> sanitized = ClassAbilityEnabledStore.sanitizeEnabled(row, requested);
        ClassAbilityEnabledStore.save(player.getUUID(), sanitized);
        refreshHandlers(player);
    }

    public static void hydrate(ServerPlayer player) {
        if (player == null) {
            return;
        }
        // The loaded set is discarded. The call runs before the refresh so the handlers are
        // refreshed after the load.
        ClassAbilityEnabledStore.loadOrEmpty(player.getUUID());
        refreshHandlers(player);
    }

    public static void clear(ServerPlayer player) {
        if (player != null) {
            ClassAbilityEnabledStore.invalidate(player.getUUID());
            MonarchDomainHandler.clearActive(player.getUUID());
            IceMonarchStealthHandler.clearActive(player.getUUID());
            DeadPathIntangibleHandler.clearActive(player.getUUID());
            TuathaAssassinPassiveHandler.clearActive(player.getUUID());
        }
    }

    /**
     * Returns a mutable, insertion-ordered set. Duplicates collapse after normalization: ["A", " a
     * "] gives {"a"}.
     */
    public static Set<String> parsePayload(String json) {
        Set<String> ids = new LinkedHashSet<>();
        if (json == null || json.isBlank()) {
            return ids;
        }
        try {
            JsonElement parsed = JsonParser.parseString(json);
            // A valid JSON value that is not an array, such as an object, gives an empty set.
            if (!parsed.isJsonArray()) {
                return ids;
            }
            JsonArray array = parsed.getAsJsonArray();
            for (JsonElement element : array) {
                // Objects, nested arrays and JSON null are skipped. Numbers and booleans are
                // primitives, so [1, true] gives {"1", "true"}.
                if (!element.isJsonPrimitive()) {
                    continue;
                }
                String id = element.getAsString();
                if (id != null && !id.isBlank()) {
                    ids.add(id.trim().toLowerCase(java.util.Locale.ROOT));
                }
            }
        } catch (Exception ignored) {
        }
        return ids;
    }

    /**
     * Each handler re-reads the player's state on its own. The same four handlers are cleared in
     * clear, so a new handler belongs in both lists.
     */
    public static void refreshHandlers(ServerPlayer player) {
        if (player == null) {
            return;
        }
        MonarchDomainHandler.refreshActiveState(player);
        IceMonarchStealthHandler.refreshActiveState(player);
        DeadPathIntangibleHandler.refreshActiveState(player);
        TuathaAssassinPassiveHandler.refreshActiveState(player);
    }
}
