package br.com.torsania.truperpg.tablist;

import java.sql.SQLException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

/**
 * No mundo solo o cliente so mostra a tab list (Tab) com um objetivo no slot LIST; este objetivo
 * mostra os abates de cada jogador.
 */
public final class TabListScoreboardHelper {
    private static final String OBJECTIVE_NAME = "trupe_tab";

    private TabListScoreboardHelper() {
    }

    /** Servidor dedicado: nada muda (a tab list ja aparece). */
    public static void enableSingleplayerTabList(MinecraftServer server) {
        if (server.isDedicatedServer()) {
            return;
        }
        ServerScoreboard scoreboard = server.getScoreboard();
        Objective objective = scoreboard.getObjective(OBJECTIVE_NAME);
        if (objective == null) {
            objective = scoreboard.addObjective(OBJECTIVE_NAME, ObjectiveCriteria.DUMMY,
                    Component.literal("Abates"), ObjectiveCriteria.RenderType.INTEGER, false, null);
        }
        scoreboard.setDisplayObjective(DisplaySlot.LIST, objective);
    }

    /** Sem o objetivo (servidor dedicado ou tab list desligada) nao faz nada. */
    public static void syncPlayerScore(MinecraftServer server, ServerPlayer player) {
        ServerScoreboard scoreboard = server.getScoreboard();
        Objective objective = scoreboard.getObjective(OBJECTIVE_NAME);
        if (objective == null) {
            return;
        }
        PlayerCombatStatsStore.CombatStats stats;
        try {
            stats = PlayerCombatStatsStore.read(player.getUUID());
        } catch (SQLException ignored) {
            stats = PlayerCombatStatsStore.CombatStats.EMPTY;
        }
        scoreboard.getOrCreatePlayerScore(player, objective).set(stats.kills());
    }
}
