/*
 * Drives the class mana pool from player lifecycle events. Login warms the RPG row cache. The tick
 * handler checks once every 20 ticks that the player has a class tier, then seeds and regenerates
 * mana through ClassManaService and pushes a HUD update. Logout copies the in-memory mana into the
 * row, saves it and drops the cached data.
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
    private ClassManaHandler() {}

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            PlayerRpgCacheService.warmOnLogin(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide()) {
            return;
        }
        // At 20 ticks per second this runs about once a second, so each regen step in
        // ClassManaService applies per second and not per game tick.
        if (player.tickCount % 20 != 0) {
            return;
        }
        try {
            JsonObject row = PlayerRpgCacheService.resolveRow(player);
            if (row == null || intVal(row, "class_tier", 0) <= 0) {
                return;
            }
            ClassManaService.initializeIfMissing(player, row);
            boolean changed = ClassManaService.regenerate(player, row);
            // Syncs when mana moved, and otherwise on every fifth run (tick counts divisible by
            // 100) so the HUD still refreshes at full mana.
            if (changed || player.tickCount % 100 == 0) {
                ClassManaSync.send(player, row);
            }
        } catch (Exception e) {
            TrupeRpg.LOGGER.warn("Falha ao regenerar mana de {}: {}", player.getGameProfile().name(), e.getMessage());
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
                // The runtime value is the freshest mana; without one, the row's own class_mana is
                // saved as it is.
                Integer runtime = ClassManaService.runtimeMana(uuid);
                if (runtime != null) {
                    row.addProperty("class_mana", runtime);
                }
                ClassManaService.persist(row);
            }
        } catch (SQLException e) {
            TrupeRpg.LOGGER.warn("Falha ao persistir mana no logout de {}: {}", player.getGameProfile().name(), e.getMessage());
        } finally {
            // Runs even when saving fails, so the cache is cleared on that path too.
            PlayerRpgCacheService.clearOnLogout(uuid);
        }
    }

    private static int intVal(JsonObject row, String key, int fallback) {
        return row != null && row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsInt() : fallback;
    }
}
