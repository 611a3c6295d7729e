// Stand-in for Minecraft's ThrownTrident (net.minecraft.world.entity.projectile.arrow): a thrown trident, whose weapon is
// the trident itself; it hurts the first entity it hits for 8 and then drops, hitting no other.
package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Unlike Minecraft's trident, loyalty never brings it back and enchantments never change its 8
 * damage.
 */
public class ThrownTrident extends AbstractArrow {
    private boolean dealtDamage;

    public ThrownTrident(EntityType<? extends ThrownTrident> type, Level level) {
        super(type, level);
    }

    public ThrownTrident(Level level, LivingEntity owner, ItemStack trident) {
        super(EntityType.TRIDENT, owner, level, trident, null);
    }

    @Override
    public ItemStack getWeaponItem() {
        return getPickupItemStackOrigin();
    }

    @Override
    protected EntityHitResult findHitEntity(Vec3 from, Vec3 to) {
        return dealtDamage ? null : super.findHitEntity(from, to);
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        dealtDamage = true;
        if (level() instanceof ServerLevel level) {
            result.getEntity().hurtServer(level, damageSources().trident(this, getOwner() != null ? getOwner() : this), 8.0F);
        }
        Vec3 motion = getDeltaMovement();
        setDeltaMovement(motion.x * -0.01, motion.y * -0.1, motion.z * -0.01);
    }
}
