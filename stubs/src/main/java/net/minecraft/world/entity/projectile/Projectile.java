// Stand-in for Minecraft's Projectile (net.minecraft.world.entity.projectile): an entity with an owner, shot from a shooter.
package net.minecraft.world.entity.projectile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Projectile extends Entity {
    private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public Entity getOwner() {
        return owner;
    }

    public void setOwner(Entity owner) {
        this.owner = owner;
    }

    // Sent off along the shooter's look at the given speed in blocks a tick.
    public void shootFromRotation(Entity shooter, float xRot, float yRot, float zRot, float velocity, float inaccuracy) {
        setDeltaMovement(shooter.getLookAngle().scale(velocity));
    }

    // As the host's: the owner's projectile made from the stack is shot along its look and joins the level.
    public static <T extends Projectile> T spawnProjectileFromRotation(ProjectileFactory<T> factory, ServerLevel level, ItemStack spawnedFrom,
            LivingEntity owner, float z, float velocity, float inaccuracy) {
        T projectile = factory.create(level, owner, spawnedFrom);
        projectile.shootFromRotation(owner, owner.getXRot(), owner.getYRot(), z, velocity, inaccuracy);
        level.addFreshEntity(projectile);
        return projectile;
    }

    public interface ProjectileFactory<T extends Projectile> {
        T create(ServerLevel level, LivingEntity owner, ItemStack spawnedFrom);
    }
}
