/*
 * Records player deaths, and kills by another player, in the SQLite game store whenever a living
 * entity dies. onPlayerDeath picks out the victim and any killing player on the server thread. A
 * virtual thread then writes the death before the kill through record, which also asks the tab
 * list service to refresh that player's stats. Only after a kill is stored does work go back to
 * the server thread to update the killer's scoreboard score.
 */
package br.com.torsania.truperpg.tablist;

import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.storage.GameSqliteStore;
import br.com.torsania.truperpg.storage.TrupeServerPaths;

import java.sql.SQLException;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * Conta mortes e abates entre jogadores no SQLite e atualiza o rodape da tab list.
 */
public final class PlayerCombatStatsHandler {

    @SubscribeEvent
    public void onPlayerDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer victim)) {
            return;
        }
        MinecraftServer server = victim.level().getServer();
        UUID victimId = victim.getUUID();
        // Killer is null when the damage source is not a player or the victim killed themselves,
        // so only a death is counted.
        UUID killerId = event.getSource().getEntity() instanceof ServerPlayer killer && killer != victim
                ? killer.getUUID()
                : null;
        // SQLite fora da thread do servidor; refreshCombatStats volta para ela sozinho.
        Thread.startVirtualThread(() -> {
            record(victimId, false);
            if (killerId != null && record(killerId, true)) {
                // O placar do slot LIST (mundo solo) mostra os abates.
                server.execute(() -> {
                    // Looked up again by id because the killer may have left while the write ran;
                    // an offline killer is skipped.
                    ServerPlayer killer = server.getPlayerList().getPlayer(killerId);
                    if (killer != null) {
                        TabListScoreboardHelper.syncPlayerScore(server, killer);
                    }
                });
            }
        });
    }

    private static boolean record(UUID playerId, boolean kill) {
        // Stored ids drop the dashes and are lower case, so 123E4567-E89B-12D3-A456-426614174000
        // becomes 123e4567e89b12d3a456426614174000.
        String compact = playerId.toString().replace("-", "").toLowerCase();
        try {
            if (kill) {
                GameSqliteStore.incrementPlayerKill(TrupeServerPaths.gameDatabasePath(), compact);
            } else {
                GameSqliteStore.incrementPlayerDeath(TrupeServerPaths.gameDatabasePath(), compact);
            }
        } catch (SQLException error) {
            TrupeRpg.LOGGER.warn("Falha ao registrar {} de {}: {}", kill ? "abate" : "morte", playerId, error.getMessage());
            // A failed write skips the tab list refresh and, for a kill, the scoreboard sync.
            return false;
        }
        TabListService tabList = TrupeRpg.getTabListService();
        if (tabList != null) {
            tabList.refreshCombatStats(playerId);
        }
        return true;
    }
}
