// Stand-in for Minecraft's Sensing (net.minecraft.world.entity.ai.sensing): line of sight as a block ray between eyes.
package net.minecraft.world.entity.ai.sensing;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;

public class Sensing {
    private final Mob mob;

    public Sensing(Mob mob) {
        this.mob = mob;
    }

    public boolean hasLineOfSight(Entity other) {
        return other.level() == mob.level() && mob.level().clip(new ClipContext(mob.getEyePosition(), other.getEyePosition(),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mob)).getType() == HitResult.Type.MISS;
    }
}
