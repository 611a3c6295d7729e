// Stand-in for Minecraft's TridentItem (net.minecraft.world.item): raised while used, thrown when released after at least
// 10 ticks; the thrown trident leaves the inventory (a creative player keeps it).
package net.minecraft.world.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.ThrownTrident;
import net.minecraft.world.level.Level;

public class TridentItem extends Item {
    public TridentItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Unlike Minecraft, use starts even when the trident is one point from breaking, and
        // riptide is never considered.
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 72000;
    }

    @Override
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        if (!(entity instanceof Player player) || getUseDuration(stack, entity) - timeLeft < 10) {
            return false;
        }
        if (level instanceof ServerLevel serverLevel) {
            stack.hurtAndBreak(1, player, player.getUsedItemHand().asEquipmentSlot());
            ItemStack thrown = player.isCreative() ? stack.copyWithCount(1) : stack.split(1);
            Projectile.spawnProjectileFromRotation(ThrownTrident::new, serverLevel, thrown, player, 0.0F, 2.5F, 1.0F);
        }
        return true;
    }
}
