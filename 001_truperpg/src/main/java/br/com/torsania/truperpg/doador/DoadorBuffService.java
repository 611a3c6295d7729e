/*
 * Scales RPG XP, tool XP and tool attribute bonuses by the percentages in a player's Doador entry,
 * which is used only when the player service reports it as active. Each public method returns its
 * input unchanged for a null player, and the XP methods also do so for amounts of zero or less.
 */
package br.com.torsania.truperpg.doador;

import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.api.TrupeApiClient;
import br.com.torsania.truperpg.toollevel.ToolLevelBonuses;

import net.minecraft.server.level.ServerPlayer;

/**
 * Multiplicadores de buff in-game para conta vinculada + plano Doador ativo.
 */
public final class DoadorBuffService {
    /**
     * Returned by resolve when the player service is missing or the player has no active Doador
     * entry, so callers never have to handle null.
     */
    private static final TrupeApiClient.DoadorInfo EMPTY =
            new TrupeApiClient.DoadorInfo("", "", "", "", "", "", 0, 0, 0);

    private DoadorBuffService() {}

    public static int scaleRpgXp(ServerPlayer player, int baseXp) {
        if (player == null || baseXp <= 0) {
            return baseXp;
        }
        int bonusPct = resolve(player).rpgXpBonusPct();
        if (bonusPct <= 0) {
            return baseXp;
        }
        // Example: baseXp 7 with a 25% bonus gives round(7 × 1.25) = round(8.75) = 9, and the
        // result is never below 1.
        return Math.max(1, Math.round(baseXp * (1.0f + bonusPct / 100.0f)));
    }

    public static int scaleToolXp(ServerPlayer player, int baseXp) {
        if (player == null || baseXp <= 0) {
            return baseXp;
        }
        int bonusPct = resolve(player).toolXpBonusPct();
        if (bonusPct <= 0) {
            return baseXp;
        }
        return Math.max(1, Math.round(baseXp * (1.0f + bonusPct / 100.0f)));
    }

    public static ToolLevelBonuses scaleToolBonuses(ServerPlayer player, ToolLevelBonuses base) {
        if (player == null || base == null) {
            // A null base becomes ToolLevelBonuses.none(). A null player with a non-null base gets
            // that base back unscaled.
            return base == null ? ToolLevelBonuses.none() : base;
        }
        int bonusPct = resolve(player).toolAttrBonusPct();
        return base.withDonorBonusPct(bonusPct);
    }

    private static TrupeApiClient.DoadorInfo resolve(ServerPlayer player) {
        DoadorPlayerService service = TrupeRpg.getDoadorPlayerService();
        if (service == null) {
            return EMPTY;
        }
        var doador = service.getDoador(player);
        if (doador != null && doador.active()) {
            return doador;
        }
        return EMPTY;
    }
}
