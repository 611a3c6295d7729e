// Stand-in for Minecraft's TargetingConditions (net.minecraft.world.entity.ai.targeting): only its target filter type.
package net.minecraft.world.entity.ai.targeting;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

public class TargetingConditions {
    @FunctionalInterface
    public interface Selector {
        boolean test(LivingEntity target, ServerLevel level);
    }
}
