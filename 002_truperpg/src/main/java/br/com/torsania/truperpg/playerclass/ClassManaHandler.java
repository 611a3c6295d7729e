/*
 * Drives class mana from NeoForge player events on the server. Login warms the RPG row cache. On
 * every 20th tick of a player's tick count, the handler resolves the cached row, skips players
 * whose class_tier is missing or not positive, seeds and regenerates mana, and syncs it to the
 * client. It writes the row to storage every 600 ticks. Logout copies the runtime value into the
 * cached row, persists it and then clears the cache whatever the outcome.
 */
package br.com.torsania.truperpg.playerclass;

import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.rpg.PlayerRpgCacheService;
import br.com.torsania.truperpg.rpg.PlayerRpgRowCache;

import com.google.gson.JsonObject;

import java.sql.SQLException;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class ClassManaHandler {

    /**
     * This must be a multiple of 20, because the tick handler returns early on all other ticks.
     * 600 ticks is 30 seconds at the standard 20 ticks per second.
     */
    private static final int PERSIST_INTERVAL_TICKS = 600;

    private ClassManaHandler() {
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        PlayerRpgCacheService.warmOnLogin(player);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide()) {
            return;
        }

        // The work runs once per 20 ticks, so the amount added by ClassManaService.regenerate acts
        // as a per-second rate.
        if (player.tickCount % 20 != 0) {
            return;
        }

        try {
            JsonObject row = PlayerRpgCacheService.resolveRow(player);
            if (row == null || intVal(row, "class_tier", 0) <= 0) {
                return;
            }

            // This runs on every pass. It re-clamps class_mana to the level's maximum and
            // overwrites the runtime map with the row's value before regenerating.
            ClassManaService.initializeIfMissing(player, row);
            boolean changed = ClassManaService.regenerate(player, row);

            // Example: at tickCount 300 with full mana, changed is false but 300 % 100 is 0, so a
            // periodic resync is still sent.
            if (changed || player.tickCount % 100 == 0) {
                ClassManaSync.send(player, row);
            }

            // A failure here only reaches the catch below and logs a warning. The in-memory row
            // keeps its value until the next interval or logout.
            if (player.tickCount % PERSIST_INTERVAL_TICKS == 0) {
                ClassManaService.persist(row);
            }
        } catch (Exception error) {
            TrupeRpg.LOGGER.warn("Falha ao regenerar mana de {}: {}", player.getGameProfile().name(), error.getMessage());
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        UUID uuid = player.getUUID();
        try {
            JsonObject row = PlayerRpgRowCache.get(uuid);
            if (row != null) {
                // Prefers the runtime map, and falls back to whatever class_mana the cached row
                // already holds.
                Integer runtime = ClassManaService.runtimeMana(uuid);
                if (runtime != null) {
                    row.addProperty("class_mana", runtime);
                }
                ClassManaService.persist(row);
            }
        } catch (SQLException error) {
            TrupeRpg.LOGGER.warn("Falha ao persistir mana no logout de {}: {}", player.getGameProfile().name(), error.getMessage());
        } finally {
            // Runs even when persisting throws, so the cached entry for this UUID is dropped on
            // every logout.
            PlayerRpgCacheService.clearOnLogout(uuid);
        }
    }

    private static int intVal(JsonObject row, String key, int fallback) {
        // A null row, an absent key and a JSON null all return the fallback.
        if (row == null || !row.has(key) || row.get(key).isJsonNull()) {
            return fallback;
        }
        return row.get(key).getAsInt();
    }
}
