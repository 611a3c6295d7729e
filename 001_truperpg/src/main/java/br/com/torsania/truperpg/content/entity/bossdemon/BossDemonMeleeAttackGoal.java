/*
 * Vanilla melee chase-and-hit for the demon that stays idle during an intermission or another
 * action, and has a 25% chance to add the FEL_STOMP action after each swing.
 */
package br.com.torsania.truperpg.content.entity.bossdemon;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;

public class BossDemonMeleeAttackGoal extends MeleeAttackGoal {

    private final AbstractGeckoBossDemon demon;

    public BossDemonMeleeAttackGoal(AbstractGeckoBossDemon demon) {
        // Chases at 1.15 times its speed, and the true flag keeps it following the target even
        // when the target is out of sight.
        super(demon, 1.15D, true);
        this.demon = demon;
    }

    @Override
    public boolean canUse() {
        if (demon.isInIntermission() || demon.isActionBusy()) {
            return false;
        }
        return super.canUse();
    }

    @Override
    public boolean canContinueToUse() {
        if (demon.isInIntermission() || demon.isActionBusy()) {
            return false;
        }
        return super.canContinueToUse();
    }

    @Override
    protected void checkAndPerformAttack(LivingEntity target) {
        if (!canPerformAttack(target)) {
            return;
        }
        resetAttackCooldown();
        mob.swing(InteractionHand.MAIN_HAND);
        // doHurtTarget takes a ServerLevel, so damage is only applied on the server side.
        if (mob.level() instanceof ServerLevel serverLevel) {
            mob.doHurtTarget(serverLevel, target);
        }
        if (mob.getRandom().nextFloat() < 0.25F && !demon.isActionBusy()) {
            demon.triggerAction(BossDemonAction.FEL_STOMP);
        }
    }
}
