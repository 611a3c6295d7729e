package br.com.torsania.truperpg.combat;

import br.com.torsania.truperpg.evolution.EvolutionBonusReader;

import net.minecraft.server.level.ServerPlayer;

/**
 * Centraliza a formula de roubo de vida por hit, somando as fontes (passiva de classe,
 * lifeSteal do nivel da ferramenta etc.) e limitando via {@link CombatSafety}.
 *
 * <p>A aplicacao roda em fila via {@link DeferredCombatHelper} para nao chamar
 * {@code heal} aninhado enquanto o dano original ainda esta sendo processado.
 */
public final class LifestealCombatHelper {
    /** Maximo agregado de roubo de vida (200%). */
    private static final float MAX_RATIO = 2.0F;

    private LifestealCombatHelper() {
    }

    /** Retorna a frac de roubo vinda do nivel da ferramenta. */
    public static float evolutionRatio(float evolutionBonus) {
        // Negative bonuses become 0.
        return Math.max(0.0F, evolutionBonus);
    }

    /** Retorna a frac da passiva de classe {@code lifesteal}. */
    public static float passiveRatio(boolean hasLifestealPassive) {
        // A fixed 8% of damage dealt while the passive is active.
        return hasLifestealPassive ? 0.08F : 0.0F;
    }

    /** Retorna a frac de roubo vinda dos atributos do jogador. */
    public static float attributeRatio(ServerPlayer player) {
        return EvolutionBonusReader.lifeStealRatio(player);
    }

    /**
     * Calcula e enfileira a cura de vida roubada para um hit.
     *
     * @param attacker atacante; precisa ser ServerPlayer no servidor
     * @param damageDealt dano aplicado ao alvo
     * @param ratio soma das fontes de lifesteal (sera clampada por {@link #MAX_RATIO}
     *              e sanitizada por {@link CombatSafety})
     */
    public static void applySteal(ServerPlayer attacker, float damageDealt, float ratio) {
        if (attacker == null || attacker.level().isClientSide()) {
            return;
        }
        // The summed ratio is clamped to 0..2; for example 0.08 + 2.5 becomes 2.0.
        float clampedRatio = Math.min(MAX_RATIO, Math.max(0.0F, ratio));
        if (clampedRatio <= 0.001F || damageDealt <= 0.05F) {
            return;
        }
        // For example 10 damage at 0.08 heals 0.8. A NaN ratio passes the clamp but becomes 0 here
        // and is dropped by the next check.
        float stolen = CombatSafety.sanitizeDamage(damageDealt * clampedRatio);
        if (stolen <= 0.05F) {
            return;
        }
        DeferredCombatHelper.scheduleHeal(attacker, stolen);
    }
}
