/*
 * Turns arrow impacts into enchantment effects, but only for arrows whose owner is a server
 * player. Levels are read at impact time from the shooter's main-hand item, not from the arrow. An
 * entity hit on a living target goes to applyArrowEffects. A block hit places a torch when flare
 * is present.
 */
package br.com.torsania.truperpg.enchant.trupe.handler;

import br.com.torsania.truperpg.enchant.trupe.TrupeEnchantmentHelper;
import br.com.torsania.truperpg.enchant.trupe.TrupeEnchantments;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;

public final class TrupeBowEnchantmentHandler {

    @SubscribeEvent
    public void onProjectileImpact(ProjectileImpactEvent event) {
        if (!(event.getProjectile() instanceof AbstractArrow)) {
            return;
        }
        if (!(event.getProjectile().getOwner() instanceof ServerPlayer shooter)) {
            return;
        }

        // Because the bow is read when the arrow lands, switching items while the arrow is in
        // flight changes which enchantments apply.
        ItemStack bow = shooter.getMainHandItem();
        if (event.getRayTraceResult() instanceof EntityHitResult entityHit
                && entityHit.getEntity() instanceof LivingEntity target) {
            applyArrowEffects(shooter, bow, target);
        }

        if (event.getRayTraceResult() instanceof BlockHitResult blockHit) {
            int flare = TrupeEnchantmentHelper.getLevel(bow, TrupeEnchantments.FLARE);
            if (flare > 0) {
                Level level = shooter.level();
                // The torch goes in the block next to the face that was hit, and only when that
                // spot is air, so no block is replaced.
                BlockPos pos = blockHit.getBlockPos().relative(blockHit.getDirection());
                if (level.getBlockState(pos).isAir()) {
                    level.setBlockAndUpdate(pos, Blocks.TORCH.defaultBlockState());
                }
            }
        }
    }

    private static void applyArrowEffects(ServerPlayer shooter, ItemStack bow, LivingEntity target) {
        int poison = TrupeEnchantmentHelper.getLevel(bow, TrupeEnchantments.POISONED_ARROWS);
        if (poison > 0) {
            // Each status effect lasts 60 ticks (3 seconds) per level at amplifier 0; for example,
            // level 3 gives 180 ticks of Poison.
            target.addEffect(new MobEffectInstance(MobEffects.POISON, 60 * poison, 0));
        }

        int wither = TrupeEnchantmentHelper.getLevel(bow, TrupeEnchantments.WITHERED_ARROWS);
        if (wither > 0) {
            target.addEffect(new MobEffectInstance(MobEffects.WITHER, 60 * wither, 0));
        }

        int confusion = TrupeEnchantmentHelper.getLevel(bow, TrupeEnchantments.CONFUSING_ARROWS);
        if (confusion > 0) {
            target.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 60 * confusion, 0));
        }

        int darkness = TrupeEnchantmentHelper.getLevel(bow, TrupeEnchantments.DARKNESS_ARROWS);
        if (darkness > 0) {
            target.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 60 * darkness, 0));
        }

        int hover = TrupeEnchantmentHelper.getLevel(bow, TrupeEnchantments.HOVER);
        if (hover > 0) {
            // Levitation is shorter, at 20 ticks per level.
            target.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 20 * hover, 0));
        }

        int vampiric = TrupeEnchantmentHelper.getLevel(bow, TrupeEnchantments.VAMPIRIC_ARROWS);
        if (vampiric > 0) {
            // Heals the shooter 0.75 per level on each hit, for example 1.5 health at level 2.
            shooter.heal(0.75F * vampiric);
        }

        int explosive = TrupeEnchantmentHelper.getLevel(bow, TrupeEnchantments.EXPLOSIVE_ARROWS);
        // The chance is 20% per level, so level 5 or higher always explodes. Power is 1 plus the
        // level, and ExplosionInteraction.NONE leaves blocks intact.
        if (explosive > 0 && shooter.getRandom().nextFloat() < 0.2F * explosive) {
            shooter.level().explode(shooter, target.getX(), target.getY(), target.getZ(),
                    1.0F + explosive, Level.ExplosionInteraction.NONE);
        }

        int electrified = TrupeEnchantmentHelper.getLevel(bow, TrupeEnchantments.ELECTRIFIED_ARROWS);
        if (electrified > 0 && shooter.level() instanceof ServerLevel serverLevel) {
            // There is no chance roll, so every hit strikes. create may return null, so the bolt
            // is moved to the target and added only when it exists.
            LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(serverLevel, EntitySpawnReason.TRIGGERED);
            if (bolt != null) {
                bolt.snapTo(target.getX(), target.getY(), target.getZ(), 0.0F, 0.0F);
                serverLevel.addFreshEntity(bolt);
            }
        }
    }
}
