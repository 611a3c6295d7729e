/*
 * Vanilla melee chase-and-hit for the fel boss at 1.1 times speed, idle while any action runs.
 * After each swing it has a 25% chance to add one of the three swing actions, picked evenly.
 */
package br.com.torsania.truperpg.content.entity.felboss;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;

public class FelBossMeleeAttackGoal extends MeleeAttackGoal {

    private final AbstractGeckoFelBoss boss;

    public FelBossMeleeAttackGoal(AbstractGeckoFelBoss boss) {
        super(boss, 1.1D, true);
        this.boss = boss;
    }

    @Override
    public boolean canUse() {
        if (boss.isActionBusy()) {
            return false;
        }
        return super.canUse();
    }

    @Override
    public boolean canContinueToUse() {
        if (boss.isActionBusy()) {
            return false;
        }
        return super.canContinueToUse();
    }

    @Override
    protected void checkAndPerformAttack(LivingEntity target) {
        if (!canPerformAttack(target)) {
            return;
        }
        // Restarts the vanilla attack interval before swinging, so the next hit has to wait for
        // it.
        resetAttackCooldown();
        mob.swing(InteractionHand.MAIN_HAND);
        if (mob.level() instanceof ServerLevel serverLevel) {
            mob.doHurtTarget(serverLevel, target);
        }
        if (mob.getRandom().nextFloat() < 0.25F && !boss.isActionBusy()) {
            FelBossAction[] swings = {
                    FelBossAction.ATTACK_SWING,
                    FelBossAction.ATTACK_SWING_2,
                    FelBossAction.ATTACK_SWING_3
            };
            // Triggering a swing makes the boss busy and stops its navigation, so canContinueToUse
            // turns false and the goal yields until the action ends.
            boss.triggerAction(swings[mob.getRandom().nextInt(swings.length)]);
        }
    }
}
