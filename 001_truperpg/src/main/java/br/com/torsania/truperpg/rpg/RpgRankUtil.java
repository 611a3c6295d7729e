/*
 * Turns an RPG level into a rank tag, its colour and a styled chat label, and keeps a shared
 * per-player level cache. getPlayerLevel tries three sources in turn: this cache, then
 * PlayerRpgRowCache, then the game SQLite database, and it stores whatever level it finds.
 * invalidateCache, cacheLevel and clearCache let other code drop or overwrite entries, so that the
 * next lookup sees a fresh level.
 */
package br.com.torsania.truperpg.rpg;

import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.storage.GameSqliteStore;
import br.com.torsania.truperpg.storage.TrupeServerPaths;

import com.google.gson.JsonObject;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

/**
 * Utilitário de rank RPG: tag, cor e cache de nível por jogador.
 */
public final class RpgRankUtil {

    /**
     * Entries last until invalidateCache or clearCache removes them or cacheLevel overwrites them;
     * a stale entry wins over both other sources.
     */
    private static final ConcurrentHashMap<UUID, Integer> LEVEL_CACHE = new ConcurrentHashMap<>();

    private RpgRankUtil() {
    }

    /**
     * Thresholds are checked from highest down, so the first match wins: 100 is E, 101 is D, 1000
     * is C, 1001 is A and 5001 is S+.
     */
    public static String getRankTag(int level) {
        if (level >= 5001) return "S+";
        if (level >= 1501) return "S";
        if (level >= 1001) return "A";
        if (level >= 501)  return "C";
        if (level >= 101)  return "D";
        return "E";
    }

    public static TextColor getRankColor(String rank) {
        return switch (rank) {
            case "S+" -> TextColor.fromRgb(0xFF8C00);
            case "S"  -> TextColor.fromRgb(0xFF3333);
            case "A"  -> TextColor.fromRgb(0xFFD700);
            case "C"  -> TextColor.fromRgb(0x5555FF);
            case "D"  -> TextColor.fromRgb(0x55FF55);
            // Any other string, including E, gets grey.
            default   -> TextColor.fromRgb(0xAAAAAA); // E
        };
    }

    public static MutableComponent buildRankComponent(int level) {
        String rank = getRankTag(level);
        TextColor color = getRankColor(rank);
        Style style = Style.EMPTY.withColor(color);
        // Only S+ is also drawn in bold.
        if ("S+".equals(rank)) {
            style = style.withBold(true);
        }
        return Component.literal("[" + rank + "]").withStyle(style);
    }

    public static int getPlayerLevel(UUID uuid) {
        Integer cached = LEVEL_CACHE.get(uuid);
        if (cached != null) {
            return cached;
        }

        JsonObject row = PlayerRpgRowCache.get(uuid);
        if (row != null && row.has("level")) {
            int level = row.get("level").getAsInt();
            LEVEL_CACHE.put(uuid, level);
            return level;
        }

        try {
            // The database key is the UUID without dashes, in lower case.
            String compact = uuid.toString().replace("-", "").toLowerCase();
            JsonObject dbRow = GameSqliteStore.readPlayerRow(TrupeServerPaths.gameDatabasePath(), compact);
            // A missing row or missing level field gives level 1, and that default is cached as
            // well.
            int level = (dbRow != null && dbRow.has("level")) ? dbRow.get("level").getAsInt() : 1;
            LEVEL_CACHE.put(uuid, level);
            return level;
        } catch (Exception e) {
            TrupeRpg.LOGGER.debug("Falha ao ler level RPG para rank: {}", e.getMessage());
            return 1;
        }
    }

    /**
     * Invalida o nível em cache do jogador.
     */
    public static void invalidateCache(UUID uuid) {
        LEVEL_CACHE.remove(uuid);
    }

    /**
     * Salva level no cache.
     */
    public static void cacheLevel(UUID uuid, int level) {
        if (uuid != null) {
            LEVEL_CACHE.put(uuid, level);
        }
    }

    public static void clearCache() {
        LEVEL_CACHE.clear();
    }
}
