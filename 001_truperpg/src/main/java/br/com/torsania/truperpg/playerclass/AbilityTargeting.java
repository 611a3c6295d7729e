/*
 * Resolves where a player's aim lands within a reach distance, for abilities. It tries the
 * engine's pick result first, then a scan of living entities along the look ray, then a block
 * clip, and finally the bare end of the ray. An entity counts only if it is valid and no block
 * sits closer along the ray. The result always carries a point, plus the entity when one was hit.
 */
package br.com.torsania.truperpg.playerclass;

import java.util.List;
import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class AbilityTargeting {
    private AbilityTargeting() {}

    /**
     * point is never null; entity is null when the aim stopped on a block or hit nothing.
     */
    public record AimResult(Vec3 point, @Nullable LivingEntity entity) {}

    public static AimResult resolve(ServerPlayer player, double reach) {
        Vec3 start = player.getEyePosition();
        Vec3 end = start.add(player.getLookAngle().scale(reach));
        HitResult pick = player.pick(reach, 0.0F, false);
        // The engine pick is accepted only for a valid living target with no nearer block.
        if (pick instanceof EntityHitResult entityHit && entityHit.getEntity() instanceof LivingEntity living
            && isValidTarget(player, living)
            && !isBlockedByCloserBlock(player, start, entityHit.getLocation())) {
            return new AimResult(entityHit.getLocation(), living);
        }
        // Fallback for entities the pick missed: the nearest valid living entity whose box the ray
        // crosses.
        LivingEntity entity = raycastLiving(player, start, end, reach);
        if (entity != null) {
            Vec3 hit = closestPointOnEntity(start, end, entity);
            if (!isBlockedByCloserBlock(player, start, hit)) {
                return new AimResult(hit, entity);
            }
        }
        BlockHitResult blockHit = player.level().clip(
            new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)
        );
        // A solid block hit ends the aim at that block's surface with no entity.
        if (blockHit.getType() != HitResult.Type.MISS) {
            return new AimResult(blockHit.getLocation(), null);
        }
        // Nothing was hit, so the point is exactly reach blocks ahead of the eyes.
        return new AimResult(end, null);
    }

    public static @Nullable LivingEntity crosshairLiving(ServerPlayer player, double reach) {
        return resolve(player, reach).entity();
    }

    /**
     * Candidates come from the box spanning start to end, grown by 1.25 on each side, and are then
     * filtered to boxes the ray actually enters. bestDistSq starts at reach squared (reach 5 gives
     * 25), so entry points beyond reach are ignored. The comparison is strict, so on a tie the
     * first candidate found wins.
     */
    private static @Nullable LivingEntity raycastLiving(ServerPlayer player, Vec3 start, Vec3 end, double reach) {
        LivingEntity best = null;
        double bestDistSq = reach * reach;
        for (LivingEntity candidate : player.level().getEntitiesOfClass(
            LivingEntity.class,
            new AABB(start, end).inflate(1.25),
            entity -> isValidTarget(player, entity)
        )) {
            Optional<Vec3> optional = candidate.getBoundingBox().clip(start, end);
            if (optional.isEmpty()) {
                continue;
            }
            double distSq = start.distanceToSqr(optional.get());
            if (distSq < bestDistSq) {
                bestDistSq = distSq;
                best = candidate;
            }
        }
        return best;
    }

    private static Vec3 closestPointOnEntity(Vec3 start, Vec3 end, LivingEntity entity) {
        Optional<Vec3> clip = entity.getBoundingBox().clip(start, end);
        // Without a ray entry point, the entity's eye position stands in as the hit point.
        return clip.orElse(entity.getEyePosition());
    }

    /**
     * Blocked when the first collider between start and target is strictly nearer than the target.
     * Example: block at distance 3 and target at 4 gives 9.01 < 16, so it is blocked; a block
     * exactly at the target gives 16.01 < 16, so it is not blocked.
     */
    private static boolean isBlockedByCloserBlock(ServerPlayer player, Vec3 start, Vec3 target) {
        BlockHitResult blockHit = player.level().clip(
            new ClipContext(start, target, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)
        );
        if (blockHit.getType() == HitResult.Type.MISS) {
            return false;
        }
        // Small tolerance so a block hit right at the target does not count as blocking.
        return start.distanceToSqr(blockHit.getLocation()) + 0.01D < start.distanceToSqr(target);
    }

    /**
     * Excludes the player itself, dead entities and spectators.
     */
    private static boolean isValidTarget(ServerPlayer player, LivingEntity entity) {
        return entity != player && entity.isAlive() && !entity.isSpectator();
    }
}
