package br.com.torsania.truperpg.combat;

import br.com.torsania.truperpg.evolution.EvolutionBonusReader;
import br.com.torsania.truperpg.playerclass.ClassPower;
import br.com.torsania.truperpg.playerclass.ClassPowerCache;
import br.com.torsania.truperpg.toollevel.ToolLevelBonuses;
import br.com.torsania.truperpg.toollevel.ToolLevelCatalog;
import br.com.torsania.truperpg.toollevel.ToolLevelConfig;
import br.com.torsania.truperpg.toollevel.ToolLevelKind;
import br.com.torsania.truperpg.toollevel.ToolLevelStorage;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Handler de roubo de vida por ataque de jogador. Opera em modo passivo: so soma a cura em fila
 * via {@link LifestealCombatHelper}, nunca modifica o dano aplicado ao alvo.
 *
 * <p>Restricoes:
 * <ul>
 *   <li>Atacante precisa ser ServerPlayer</li>
 *   <li>Alvo precisa estar vivo e ser diferente do atacante</li>
 *   <li>Fonte do dano precisa ser um ataque de jogador</li>
 *   <li>Depende de {@link CombatSafety#sanitizeDamage} para filtrar NaN/Infinito</li>
 *   <li>Aplicacao sempre via {@code scheduleHeal} (deferred)</li>
 * </ul>
 */
public final class LifestealHandler {
    private LifestealHandler() {
    }

    /**
     * LOWEST priority reads the amount after other listeners have changed it; by default cancelled
     * events are not delivered here.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        DamageSource source = event.getSource();
        // Only damage attributed to a server player counts.
        if (!(source.getEntity() instanceof ServerPlayer attacker)) {
            return;
        }
        LivingEntity victim = event.getEntity();
        if (victim == attacker) {
            return;
        }
        if (!victim.isAlive()) {
            return;
        }
        if (!source.is(DamageTypeTags.IS_PLAYER_ATTACK)) {
            return;
        }
        // The heal is computed from the incoming amount at this event, not from the health the
        // victim actually loses.
        float damage = CombatSafety.sanitizeDamage(event.getAmount());
        if (damage <= 0.05F) {
            return;
        }

        // The sources are summed here; for example 0.05 attribute + 0.08 passive + 0.10 tool =
        // 0.23. The 2.0 cap is applied in applySteal.
        float ratio = EvolutionBonusReader.lifeStealRatio(attacker);

        ClassPower power = ClassPowerCache.activePower(attacker);
        if (power != null && power.hasPassive()
                && "lifesteal".equals(power.passive())) {
            ratio += LifestealCombatHelper.passiveRatio(true);
        }

        // The tool-level ratio counts only while the tool level system is enabled.
        if (ToolLevelConfig.enabled()) {
            ratio += evolutionLifestealRatio(attacker);
        }

        LifestealCombatHelper.applySteal(attacker, damage, ratio);
    }

    private static float evolutionLifestealRatio(ServerPlayer attacker) {
        // Only the main-hand item is checked; an off-hand weapon never adds lifesteal.
        ItemStack tool = attacker.getMainHandItem();
        if (!ToolLevelCatalog.isLevelable(tool)) {
            return 0.0F;
        }
        ToolLevelKind kind = ToolLevelCatalog.kindOf(tool);
        // Only COMBAT or HYBRID tools contribute; other kinds add 0.
        if (kind != ToolLevelKind.COMBAT && kind != ToolLevelKind.HYBRID) {
            return 0.0F;
        }
        ToolLevelBonuses bonuses = ToolLevelStorage.bonusesOf(tool, attacker);
        return LifestealCombatHelper.evolutionRatio(bonuses.lifesteal());
    }
}
