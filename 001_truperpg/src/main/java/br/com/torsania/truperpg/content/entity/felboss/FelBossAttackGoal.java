/*
 * Picks and starts the fel boss's ranged and special actions. canUse requires a live target within
 * 24 blocks, no running action and an expired cooldown, and passes only 40% of checks under 4
 * blocks. start either teleports toward a target beyond 20 blocks on a 35% roll or triggers a
 * random COMBAT_ACTIONS entry. The goal lasts while the boss is busy with that action, and the
 * cooldown drains by elapsed tickCount in canUse and tick alike.
 */
package br.com.torsania.truperpg.content.entity.felboss;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

public class FelBossAttackGoal extends Goal {

    private static final double MIN_SPELL_RANGE_SQR = 4.0 * 4.0;
    private static final double MAX_SPELL_RANGE_SQR = 20.0 * 20.0;
    /**
     * Squared: 16, 400 and 576 for 4, 20 and 24 blocks.
     */
    private static final double TELEPORT_RANGE_SQR = 24.0 * 24.0;

    private final AbstractGeckoFelBoss boss;
    private int cooldown;
    private int lastCountTick;

    public FelBossAttackGoal(AbstractGeckoFelBoss boss) {
        this.boss = boss;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity target = boss.getTarget();
        if (target == null || !target.isAlive()) {
            return false;
        }
        if (boss.isActionBusy()) {
            return false;
        }
        if (cooldown > 0) {
            // tick() only runs while the goal is active, so the cooldown also has to run down here
            countDownCooldown();
            return false;
        }
        double distance = boss.distanceToSqr(target);
        if (distance > TELEPORT_RANGE_SQR) {
            return false;
        }
        if (distance < MIN_SPELL_RANGE_SQR) {
            return boss.getRandom().nextFloat() < 0.4F;
        }
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        return boss.isActionBusy();
    }

    @Override
    public void start() {
        lastCountTick = boss.tickCount;
        LivingEntity target = boss.getTarget();
        if (target == null) {
            return;
        }
        double distance = boss.distanceToSqr(target);
        // Between 20 and 24 blocks, a failed roll falls through to an ordinary combat action at
        // that range.
        if (distance > MAX_SPELL_RANGE_SQR && boss.getRandom().nextFloat() < 0.35F) {
            boss.triggerAction(FelBossAction.ENTER_ARENA);
            boss.teleportTowards(target);
            // ENTER_ARENA lasts 18 ticks, so about 32 of these 50 remain when the goal ends.
            cooldown = 50;
            return;
        }
        FelBossAction action = FelBossAnimations.COMBAT_ACTIONS[boss.getRandom()
                .nextInt(FelBossAnimations.COMBAT_ACTIONS.length)];
        boss.triggerAction(action);
        // Example: EYE_BEAM at 54 ticks gives 69, so after the action ends 15 ticks remain before
        // the next pick.
        cooldown = action.durationTicks() + 15;
    }

    @Override
    public void tick() {
        countDownCooldown();
        LivingEntity target = boss.getTarget();
        if (target != null) {
            boss.getLookControl().setLookAt(target, 30.0F, 30.0F);
        }
    }

    @Override
    public void stop() {
        // Keeps at least a 10-tick gap even when the cooldown has already run out.
        if (cooldown <= 0) {
            cooldown = 10;
        }
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    private void countDownCooldown() {
        int elapsed = boss.tickCount - lastCountTick;
        lastCountTick = boss.tickCount;
        if (cooldown > 0) {
            cooldown = Math.max(0, cooldown - elapsed);
        }
    }
}
