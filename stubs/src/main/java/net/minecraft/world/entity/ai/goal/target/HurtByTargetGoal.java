// Stand-in for Minecraft's HurtByTargetGoal (net.minecraft.world.entity.ai.goal.target): targets whoever last hurt the mob.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Targets the last attacker; unlike Minecraft, setAlertOthers rallies no nearby mobs here.
 */
public class HurtByTargetGoal extends Goal {
    private final PathfinderMob mob;
    private boolean alertOthers;

    public HurtByTargetGoal(PathfinderMob mob) {
        this.mob = mob;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    public HurtByTargetGoal setAlertOthers() {
        this.alertOthers = true;
        return this;
    }

    @Override
    public boolean canUse() {
        LivingEntity attacker = mob.getLastHurtByMob();
        return attacker != null && attacker.isAlive() && attacker != mob.getTarget();
    }

    @Override
    public void start() {
        mob.setTarget(mob.getLastHurtByMob());
    }
}
