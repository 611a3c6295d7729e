// Stand-in for Minecraft's NearestAttackableTargetGoal (net.minecraft.world.entity.ai.goal.target): targets the nearest entity of a class in follow range.
package net.minecraft.world.entity.ai.goal.target;

import java.util.Comparator;
import java.util.EnumSet;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

/**
 * Targets the nearest live entity of the type in follow range; unlike Minecraft, it ignores
 * mustReach.
 */
public class NearestAttackableTargetGoal<T extends LivingEntity> extends Goal {
    private final Mob mob;
    private final Class<T> targetType;
    private final int randomInterval;
    private final boolean mustSee;
    private final TargetingConditions.Selector selector;
    private T candidate;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee, boolean mustReach,
            TargetingConditions.Selector selector) {
        this.mob = mob;
        this.targetType = targetType;
        this.randomInterval = randomInterval;
        this.mustSee = mustSee;
        this.selector = selector;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        if (mob.getTarget() != null || !(mob.level() instanceof ServerLevel level)
                || (randomInterval > 0 && mob.getRandom().nextInt(randomInterval) != 0)) {
            return false;
        }
        double range = mob.getAttributeValue(Attributes.FOLLOW_RANGE);
        candidate = mob.level().getEntitiesOfClass(targetType, mob.getBoundingBox().inflate(range)).stream()
                .filter(e -> e != mob && e.isAlive() && mob.distanceToSqr(e) <= range * range)
                .filter(e -> !mustSee || mob.getSensing().hasLineOfSight(e))
                .filter(e -> selector == null || selector.test(e, level))
                .min(Comparator.comparingDouble(mob::distanceToSqr))
                .orElse(null);
        return candidate != null;
    }

    @Override
    public boolean canContinueToUse() {
        // Minecraft keeps target goals running while the target stays valid; this one ends at
        // once.
        return false;
    }

    @Override
    public void start() {
        mob.setTarget(candidate);
    }
}
