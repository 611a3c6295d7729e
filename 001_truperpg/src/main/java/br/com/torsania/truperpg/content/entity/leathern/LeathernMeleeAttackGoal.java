/*
 * Melee goal built on vanilla MeleeAttackGoal at speed 1.2, which keeps chasing a target it cannot
 * see. It won't start or continue while a Leathern action is busy. After a landed swing it may
 * trigger JUMPSHORT, which sets the busy flag and so ends this goal on its next check.
 */
package br.com.torsania.truperpg.content.entity.leathern;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;

/**
 * Close-range melee attack. Also occasionally kicks off a quick jump animation.
 */
public class LeathernMeleeAttackGoal extends MeleeAttackGoal {

    private final AbstractGeckoLeathern leathern;

    public LeathernMeleeAttackGoal(AbstractGeckoLeathern leathern) {
        super(leathern, 1.2D, true);
        this.leathern = leathern;
    }

    @Override
    public boolean canUse() {
        if (leathern.isActionBusy()) {
            return false;
        }
        return super.canUse();
    }

    @Override
    public boolean canContinueToUse() {
        if (leathern.isActionBusy()) {
            return false;
        }
        return super.canContinueToUse();
    }

    @Override
    protected void checkAndPerformAttack(LivingEntity target) {
        // This uses the vanilla readiness check (cooldown and reach); isWithinMeleeAttackRange is
        // overridden in the entity.
        if (!canPerformAttack(target)) {
            return;
        }
        resetAttackCooldown();
        mob.swing(InteractionHand.MAIN_HAND);
        // Damage is applied only with a server level available.
        if (mob.level() instanceof ServerLevel serverLevel) {
            mob.doHurtTarget(serverLevel, target);
        }
        // Occasionally hop after a hit.
        if (mob.getRandom().nextFloat() < 0.3F && !leathern.isActionBusy()) {
            leathern.triggerAction(LeathernAction.JUMPSHORT);
        }
    }
}
