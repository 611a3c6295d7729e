/*
 * Chooses and starts the demon's ranged or special combat actions against its current target.
 * canUse requires a live target, no running action or intermission, an expired cooldown and a
 * distance check. start then either teleports toward a far target or fires a random entry of
 * BossDemonAnimations.COMBAT_ACTIONS with a cooldown based on its duration. The goal stays active
 * only while the demon reports an action in progress. The cooldown drains by tickCount differences
 * in both canUse and tick, so it tracks real elapsed ticks however often either one runs.
 */
package br.com.torsania.truperpg.content.entity.bossdemon;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

public class BossDemonAttackGoal extends Goal {

    /**
     * Squared so they compare directly with distanceToSqr: 4 blocks gives 16 and 20 blocks gives
     * 400.
     */
    private static final double MIN_SPELL_RANGE_SQR = 4.0 * 4.0;
    private static final double MAX_SPELL_RANGE_SQR = 20.0 * 20.0;

    private final AbstractGeckoBossDemon demon;
    private int cooldown;
    /**
     * tickCount at the last countdown; start resets it so time spent before the goal began is not
     * taken off the new cooldown.
     */
    private int lastCountTick;

    public BossDemonAttackGoal(AbstractGeckoBossDemon demon) {
        this.demon = demon;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity target = demon.getTarget();
        if (target == null || !target.isAlive()) {
            return false;
        }
        if (demon.isActionBusy() || demon.isInIntermission()) {
            return false;
        }
        if (cooldown > 0) {
            // tick() only runs while the goal is active, so the cooldown also has to run down here
            countDownCooldown();
            return false;
        }
        double distance = demon.distanceToSqr(target);
        if (distance > MAX_SPELL_RANGE_SQR) {
            // Beyond spell range only about 35% of checks pass; start() then teleports toward the target.
            return demon.getRandom().nextFloat() < 0.35F;
        }
        // Under 4 blocks the same 35% roll applies; between 4 and 20 blocks every check passes
        // once the cooldown is clear.
        if (distance < MIN_SPELL_RANGE_SQR) {
            return demon.getRandom().nextFloat() < 0.35F;
        }
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        return demon.isActionBusy();
    }

    @Override
    public void start() {
        lastCountTick = demon.tickCount;
        LivingEntity target = demon.getTarget();
        if (target == null) {
            return;
        }
        double distance = demon.distanceToSqr(target);
        if (distance > MAX_SPELL_RANGE_SQR) {
            demon.triggerAction(BossDemonAction.VANISH_TELEPORT);
            demon.teleportTowards(target);
            cooldown = 50;
            return;
        }
        BossDemonAction action = BossDemonAnimations.COMBAT_ACTIONS[demon.getRandom().nextInt(BossDemonAnimations.COMBAT_ACTIONS.length)];
        demon.triggerAction(action);
        // The 15 extra ticks keep a gap after the action's own duration: an action of 40 ticks
        // gives a cooldown of 55.
        cooldown = action.durationTicks() + 15;
    }

    @Override
    public void tick() {
        countDownCooldown();
        LivingEntity target = demon.getTarget();
        if (target != null) {
            demon.getLookControl().setLookAt(target, 30.0F, 30.0F);
        }
    }

    @Override
    public void stop() {
        if (cooldown <= 0) {
            cooldown = 10;
        }
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    private void countDownCooldown() {
        int elapsed = demon.tickCount - lastCountTick;
        lastCountTick = demon.tickCount;
        if (cooldown > 0) {
            cooldown = Math.max(0, cooldown - elapsed);
        }
    }
}
