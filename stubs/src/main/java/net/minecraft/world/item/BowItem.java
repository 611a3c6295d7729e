// Stand-in for Minecraft's BowItem (net.minecraft.world.item): drawn while used (with arrows, or in creative), it shoots an
// arrow that carries the bow when released, faster the longer it was drawn.
package net.minecraft.world.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.level.Level;

public class BowItem extends Item {
    public BowItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        boolean armed = player.isCreative() || !player.getProjectile(player.getItemInHand(hand)).isEmpty();
        if (armed) {
            player.startUsingItem(hand);
        }
        return armed ? InteractionResult.CONSUME : InteractionResult.FAIL;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 72000;
    }

    // Drawn 20 ticks or more, the arrow leaves at full power (3 blocks a tick); under a tenth of that, none leaves.
    @Override
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        if (!(entity instanceof Player player) || player.getProjectile(stack).isEmpty()) {
            return false;
        }
        float charge = (getUseDuration(stack, entity) - timeLeft) / 20.0F;
        float power = Math.min(1.0F, (charge * charge + charge * 2.0F) / 3.0F);
        if (power < 0.1F) {
            return false;
        }
        if (level instanceof ServerLevel serverLevel) {
            ItemStack ammo = player.getProjectile(stack);
            Projectile.spawnProjectileFromRotation((l, owner, arrow) -> new AbstractArrow(EntityType.ARROW, owner, l, arrow, stack),
                    serverLevel, ammo.copyWithCount(1), player, 0.0F, power * 3.0F, 1.0F);
            if (!player.isCreative()) {
                ammo.shrink(1);
            }
            stack.hurtAndBreak(1, player, player.getUsedItemHand().asEquipmentSlot());
        }
        return true;
    }
}
