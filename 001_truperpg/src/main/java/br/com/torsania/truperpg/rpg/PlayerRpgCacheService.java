/*
 * Loads a player's RPG row into memory at login and on demand, and drops the caches derived from
 * that row. resolveRow serves the row from PlayerRpgRowCache. On a miss it goes to
 * PlayerRpgLocalStore only on throttled ticks, so a missing row does not hit the database every
 * tick. clearOnLogout clears mana runtime, the row cache and then the derived caches.
 */
package br.com.torsania.truperpg.rpg;

import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.playerclass.ClassChatFormatting;
import br.com.torsania.truperpg.playerclass.ClassManaService;
import br.com.torsania.truperpg.playerclass.ClassPowerCache;

import com.google.gson.JsonObject;

import java.sql.SQLException;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * Aquece e limpa caches RPG em memoria. As linhas sao carregadas por
 * {@link PlayerRpgLocalStore}.
 */
public final class PlayerRpgCacheService {

    private static final int ROW_LOAD_INTERVAL_TICKS = 40;

    private PlayerRpgCacheService() {
    }

    /**
     * The loaded row is discarded here; the call is made only for its loading side effect. A SQL
     * failure is logged as a warning and does not block login.
     */
    public static void warmOnLogin(ServerPlayer player) {
        if (player == null) {
            return;
        }
        try {
            PlayerRpgLocalStore.loadRowForClass(player.getUUID());
        } catch (SQLException error) {
            TrupeRpg.LOGGER.warn("Falha ao aquecer cache RPG de {}: {}", player.getGameProfile().name(), error.getMessage());
        }
    }

    public static JsonObject resolveRow(ServerPlayer player) {
        if (player == null) {
            return null;
        }
        UUID uuid = player.getUUID();
        JsonObject cached = PlayerRpgRowCache.get(uuid);
        if (cached != null) {
            return cached;
        }

        // Database loads are allowed on ticks 0 and 1 and on every multiple of 40. For example,
        // tick 41 returns null, while tick 80 queries the store.
        if (player.tickCount % ROW_LOAD_INTERVAL_TICKS != 0 && player.tickCount > 1) {
            return null;
        }

        try {
            return PlayerRpgLocalStore.loadRowForClass(uuid);
        } catch (SQLException error) {
            // A load failure is logged at debug level and treated like a throttled miss, returning
            // null.
            TrupeRpg.LOGGER.debug("Cache miss RPG para {}: {}", player.getGameProfile().name(), error.getMessage());
            return null;
        }
    }

    /**
     * Clears the per-player caches built from the row: resolved class power, chat formatting, rank
     * and effective stats. Call it after the row changes so these are recomputed.
     */
    public static void clearDerivedCaches(UUID uuid) {
        if (uuid == null) {
            return;
        }
        ClassPowerCache.invalidateResolved(uuid);
        ClassChatFormatting.invalidateCache(uuid);
        RpgRankUtil.invalidateCache(uuid);
        EffectiveStatCache.invalidate(uuid);
    }

    public static void clearOnLogout(UUID uuid) {
        if (uuid == null) {
            return;
        }
        ClassManaService.clearRuntime(uuid);
        PlayerRpgRowCache.invalidate(uuid);
        clearDerivedCaches(uuid);
    }
}
