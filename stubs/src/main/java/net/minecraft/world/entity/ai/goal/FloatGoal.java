// Stand-in for Minecraft's FloatGoal (net.minecraft.world.entity.ai.goal): a mob in water keeps jumping.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.Mob;

public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) {
        this.mob = mob;
        setFlags(EnumSet.of(Flag.JUMP));
    }

    @Override
    public boolean canUse() {
        return mob.isInWater();
    }

    @Override
    public void tick() {
        mob.setJumping(true);
    }
}
