/*
 * Picks and triggers a random combat action against a live target within 24 blocks, holding
 * movement and look control until the busy flag clears. A cooldown spaces out uses, and it is
 * counted down by ticks elapsed on the mob, not by the number of calls.
 */
package br.com.torsania.truperpg.content.entity.morvath;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

public class MorvathAttackGoal extends Goal {
    /**
     * 5 blocks squared; 576 is 24 blocks squared.
     */
    private static final double MIN_SPELL_RANGE_SQR = 25.0D;
    private static final double MAX_SPELL_RANGE_SQR = 576.0D;

    private final AbstractGeckoMorvath morvath;
    private int cooldown;
    /**
     * tickCount when the cooldown was last reduced, so any gaps between calls are still subtracted
     * in full.
     */
    private int lastCountTick;

    public MorvathAttackGoal(AbstractGeckoMorvath morvath) {
        this.morvath = morvath;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity target = morvath.getTarget();
        if (target == null || !target.isAlive()) {
            return false;
        }
        if (morvath.isActionBusy()) {
            return false;
        }
        if (cooldown > 0) {
            // The cooldown also has to run down while the goal is idle
            countDownCooldown();
            return false;
        }
        double distanceSqr = morvath.distanceToSqr(target);
        if (distanceSqr > MAX_SPELL_RANGE_SQR) {
            return false;
        }
        if (distanceSqr < MIN_SPELL_RANGE_SQR) {
            // Within 5 blocks each check passes only 40% of the time.
            return morvath.getRandom().nextFloat() < 0.4F;
        }
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        return morvath.isActionBusy();
    }

    @Override
    public void start() {
        lastCountTick = morvath.tickCount;
        MorvathAction action = MorvathAnimations.COMBAT_ACTIONS[
                morvath.getRandom().nextInt(MorvathAnimations.COMBAT_ACTIONS.length)];
        morvath.triggerAction(action);
        // Counted from the start, so the cooldown also runs while the action plays: SLASH gives 38
        // + 15 = 53, leaving about 15 idle ticks after it ends.
        cooldown = action.durationTicks() + 15;
    }

    @Override
    public void tick() {
        countDownCooldown();
        LivingEntity target = morvath.getTarget();
        if (target != null) {
            morvath.getLookControl().setLookAt(target, 30.0F, 30.0F);
        }
    }

    @Override
    public void stop() {
        // Ensures at least a 10-tick gap before the next use if the cooldown already ran out.
        if (cooldown <= 0) {
            cooldown = 10;
        }
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        // Makes tick run every tick, keeping the look lock and countdown steady.
        return true;
    }

    private void countDownCooldown() {
        int elapsed = morvath.tickCount - lastCountTick;
        lastCountTick = morvath.tickCount;
        if (cooldown > 0) {
            // Clamped at zero, so a long gap cannot drive it negative.
            cooldown = Math.max(0, cooldown - elapsed);
        }
    }
}
