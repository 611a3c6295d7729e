// Stand-in for Minecraft's MeleeAttackGoal (net.minecraft.world.entity.ai.goal): hits the target when in reach and off cooldown.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

/**
 * Swings when the target is in reach and sight and 20 ticks have passed; unlike Minecraft, it
 * never paths toward it, ignoring speedModifier and followingTargetEvenIfNotSeen.
 */
public class MeleeAttackGoal extends Goal {
    protected final PathfinderMob mob;
    private int ticksUntilNextAttack;

    public MeleeAttackGoal(PathfinderMob mob, double speedModifier, boolean followingTargetEvenIfNotSeen) {
        this.mob = mob;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity target = mob.getTarget();
        return target != null && target.isAlive();
    }

    @Override
    public void start() {
        mob.setAggressive(true);
        ticksUntilNextAttack = 0;
    }

    @Override
    public void stop() {
        mob.setAggressive(false);
        mob.getNavigation().stop();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        LivingEntity target = mob.getTarget();
        if (target == null) {
            return;
        }
        mob.getLookControl().setLookAt(target, 30.0F, 30.0F);
        ticksUntilNextAttack = Math.max(ticksUntilNextAttack - 1, 0);
        checkAndPerformAttack(target);
    }

    protected void checkAndPerformAttack(LivingEntity target) {
        if (canPerformAttack(target)) {
            resetAttackCooldown();
            mob.swing(InteractionHand.MAIN_HAND);
            if (mob.level() instanceof ServerLevel level) {
                mob.doHurtTarget(level, target);
            }
        }
    }

    protected void resetAttackCooldown() {
        ticksUntilNextAttack = 20;
    }

    protected boolean canPerformAttack(LivingEntity target) {
        return ticksUntilNextAttack <= 0 && mob.isWithinMeleeAttackRange(target) && mob.getSensing().hasLineOfSight(target);
    }
}
