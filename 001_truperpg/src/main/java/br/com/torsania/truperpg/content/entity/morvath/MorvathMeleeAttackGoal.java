/*
 * Vanilla melee chase at speed 1.0 that keeps following an unseen target, yielding whenever an
 * action runs. Each landed hit swings, deals damage on the server and may trigger STOMP, which
 * sets busy and so ends this goal on its next check.
 */
package br.com.torsania.truperpg.content.entity.morvath;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;

public class MorvathMeleeAttackGoal extends MeleeAttackGoal {
    private final AbstractGeckoMorvath morvath;

    public MorvathMeleeAttackGoal(AbstractGeckoMorvath morvath) {
        // true keeps chasing the target even when it is out of sight.
        super(morvath, 1.0D, true);
        this.morvath = morvath;
    }

    @Override
    public boolean canUse() {
        if (morvath.isActionBusy()) {
            return false;
        }
        return super.canUse();
    }

    @Override
    public boolean canContinueToUse() {
        if (morvath.isActionBusy()) {
            return false;
        }
        return super.canContinueToUse();
    }

    @Override
    protected void checkAndPerformAttack(LivingEntity target) {
        if (!canPerformAttack(target)) {
            return;
        }
        // Resets the attack cooldown before the hit, as the vanilla goal does.
        resetAttackCooldown();
        mob.swing(InteractionHand.MAIN_HAND);
        if (mob.level() instanceof ServerLevel serverLevel) {
            mob.doHurtTarget(serverLevel, target);
        }
        // 25% chance of STOMP after a hit, only when no action is running, so nothing in progress
        // is cut off.
        if (mob.getRandom().nextFloat() < 0.25F && !morvath.isActionBusy()) {
            morvath.triggerAction(MorvathAction.STOMP);
        }
    }
}
