// Stand-in for Minecraft's TamableAnimal (net.minecraft.world.entity): an animal with a tame flag and an owner.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class TamableAnimal extends PathfinderMob {
    private boolean tame;
    private EntityReference<LivingEntity> owner;

    public TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    public void setTame(boolean tame, boolean applyTamingSideEffects) {
        this.tame = tame;
    }

    public void setOwnerReference(EntityReference<LivingEntity> owner) {
        this.owner = owner;
    }
}
