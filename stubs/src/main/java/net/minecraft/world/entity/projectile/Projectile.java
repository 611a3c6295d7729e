// Stand-in for Minecraft's Projectile (net.minecraft.world.entity.projectile): an entity with an owner.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class Projectile extends Entity {
    private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public Entity getOwner() {
        return owner;
    }
}
