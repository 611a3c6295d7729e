/*
 * Ranged goal that fires a random combat action once these hold: the target is alive, the Leathern
 * is not busy, the cooldown is zero and the target is within 16 blocks. It then runs only while
 * the busy flag stays set. The cooldown shrinks by ticks elapsed since lastCountTick, so canUse
 * (while idle) and tick (while running) both advance it without counting any tick twice.
 */
package br.com.torsania.truperpg.content.entity.leathern;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Ranged action goal. Triggers a random {@link LeathernAction} animation while the
 * target is inside its preferred spell range.
 */
public class LeathernAttackGoal extends Goal {

    /**
     * Ranges are squared to compare directly with distanceToSqr.
     */
    private static final double MIN_SPELL_RANGE_SQR = 3.0D * 3.0D;
    private static final double MAX_SPELL_RANGE_SQR = 16.0D * 16.0D;

    private final AbstractGeckoLeathern leathern;
    private int cooldown;
    private int lastCountTick;

    public LeathernAttackGoal(AbstractGeckoLeathern leathern) {
        this.leathern = leathern;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity target = leathern.getTarget();
        if (target == null || !target.isAlive()) {
            return false;
        }
        if (leathern.isActionBusy()) {
            return false;
        }
        // canUse is polled while the goal is idle, so this is where an idle cooldown keeps
        // draining.
        if (cooldown > 0) {
            // Keep counting down while the goal is idle.
            countDownCooldown();
            return false;
        }
        double distance = leathern.distanceToSqr(target);
        if (distance > MAX_SPELL_RANGE_SQR) {
            return false;
        }
        // Close targets only sometimes trigger an action.
        if (distance < MIN_SPELL_RANGE_SQR) {
            // Inside 3 blocks it starts only 35% of the time.
            return leathern.getRandom().nextFloat() < 0.35F;
        }
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        return leathern.isActionBusy();
    }

    @Override
    public void start() {
        // The count restarts at start, so ticks from before the goal began are not charged against
        // the new cooldown.
        lastCountTick = leathern.tickCount;
        LeathernAction action = LeathernAnimations.COMBAT_ACTIONS[
                leathern.getRandom().nextInt(LeathernAnimations.COMBAT_ACTIONS.length)];
        leathern.triggerAction(action);
        // Example: BREATHFIRE (90 ticks) gives 102. It drains during the action, leaving about 12
        // ticks after the busy flag clears.
        cooldown = action.durationTicks() + 12;
    }

    @Override
    public void tick() {
        countDownCooldown();
        LivingEntity target = leathern.getTarget();
        if (target != null) {
            leathern.getLookControl().setLookAt(target, 30.0F, 30.0F);
        }
    }

    @Override
    public void stop() {
        // A minimum 8-tick cooldown is applied when the goal ends with none left.
        if (cooldown <= 0) {
            cooldown = 8;
        }
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    private void countDownCooldown() {
        // Example: polled at tick 100 and again at 104, the cooldown drops by 4.
        int elapsed = leathern.tickCount - lastCountTick;
        lastCountTick = leathern.tickCount;
        if (cooldown > 0) {
            cooldown = Math.max(0, cooldown - elapsed);
        }
    }
}
