// Stand-in for Minecraft's RandomLookAroundGoal (net.minecraft.world.entity.ai.goal): no idle-look engine here, so it never starts.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.Mob;

public class RandomLookAroundGoal extends Goal {
    public RandomLookAroundGoal(Mob mob) {
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        return false;
    }
}
