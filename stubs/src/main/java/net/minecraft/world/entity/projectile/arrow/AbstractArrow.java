// Stand-in for Minecraft's AbstractArrow (net.minecraft.world.entity.projectile.arrow): a projectile fired from a weapon.
// It flies as the host's arrow over its ticks (its motion, then drag and gravity), hits the first living entity or block
// on each tick's path (ProjectileImpactEvent first, which may let it pass), hurts an entity it hits and sticks in a block.
package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;

public class AbstractArrow extends Projectile {
    private ItemStack weapon = ItemStack.EMPTY;
    private ItemStack pickup = ItemStack.EMPTY;
    private boolean inGround;
    private boolean leftOwner;
    private int life;

    public AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    // Fired by owner: from just below its eyes, carrying the ammunition and (a copy of) the weapon it left.
    public AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity owner, Level level, ItemStack pickup, ItemStack weapon) {
        this(type, level);
        setOwner(owner);
        setPos(owner.getX(), owner.getEyePosition().y - 0.1, owner.getZ());
        this.pickup = pickup.copy();
        this.weapon = weapon == null ? ItemStack.EMPTY : weapon.copy();
    }

    public ItemStack getWeaponItem() {
        return weapon;
    }

    protected ItemStack getPickupItemStackOrigin() {
        return pickup;
    }

    protected boolean isInGround() {
        return inGround;
    }

    @Override
    public void tick() {
        super.tick();
        Entity owner = getOwner();
        leftOwner |= owner == null || !getBoundingBox().inflate(1.0).intersects(owner.getBoundingBox());
        if (inGround) {
            // Stuck in a block for a minute, the arrow despawns.
            if (++life >= 1200) {
                discard();
            }
            return;
        }
        Vec3 from = position();
        Vec3 to = from.add(getDeltaMovement());
        HitResult hit = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.getType() != HitResult.Type.MISS) {
            to = hit.getLocation();
        }
        EntityHitResult entityHit = findHitEntity(from, to);
        if (entityHit != null) {
            hit = entityHit;
        }
        if (hit.getType() != HitResult.Type.MISS && !NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(this, hit)).isCanceled()) {
            if (hit instanceof EntityHitResult target) {
                onHitEntity(target);
            } else {
                setPos(hit.getLocation().x, hit.getLocation().y, hit.getLocation().z);
                setDeltaMovement(Vec3.ZERO);
                inGround = true;
            }
            if (isRemoved() || inGround) {
                return;
            }
        }
        setPos(from.x + getDeltaMovement().x, from.y + getDeltaMovement().y, from.z + getDeltaMovement().z);
        setDeltaMovement(getDeltaMovement().scale(0.99).add(0.0, -0.05, 0.0));
        if (getY() < level().getMinY() - 64) {
            discard();
        }
    }

    // The nearest living entity whose box (grown by 0.3) the path crosses; not the owner before the arrow has left it.
    protected EntityHitResult findHitEntity(Vec3 from, Vec3 to) {
        EntityHitResult nearest = null;
        for (Entity entity : level().getAllEntities()) {
            if (!(entity instanceof LivingEntity) || !entity.isAlive() || entity.isSpectator() || entity == getOwner() && !leftOwner) {
                continue;
            }
            Vec3 at = entity.getBoundingBox().inflate(0.3).clip(from, to).orElse(null);
            if (at != null && (nearest == null || from.distanceToSqr(at) < from.distanceToSqr(nearest.getLocation()))) {
                nearest = new EntityHitResult(entity, at);
            }
        }
        return nearest;
    }

    // An arrow deals 2 damage a block per tick of its speed (rounded up) and is gone; one that does not hurt bounces back.
    protected void onHitEntity(EntityHitResult result) {
        Entity target = result.getEntity();
        int damage = (int) Math.ceil(getDeltaMovement().length() * 2.0);
        if (level() instanceof ServerLevel level && target.hurtServer(level, damageSource(), damage)) {
            discard();
        } else {
            setDeltaMovement(getDeltaMovement().scale(-0.1));
        }
    }

    protected DamageSource damageSource() {
        return damageSources().arrow(this, getOwner() != null ? getOwner() : this);
    }
}
