// Stand-in for Minecraft's WaterAvoidingRandomStrollGoal (net.minecraft.world.entity.ai.goal): no pathfinding here, so it never starts.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.PathfinderMob;

public class WaterAvoidingRandomStrollGoal extends Goal {
    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier) {
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        return false;
    }
}
