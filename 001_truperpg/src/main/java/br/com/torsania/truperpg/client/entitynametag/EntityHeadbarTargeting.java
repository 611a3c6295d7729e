/*
 * Chooses the living entity the headbar targets and projects world points into GUI coordinates.
 * resolve tries the crosshair first: the player's own pick, then Minecraft's crosshairPickEntity.
 * Only if both fail does it scan entities around the player for the one closest to the view centre
 * within a cone, after a block line-of-sight check. Every path applies the same eligibility rules
 * and a range derived from the player's interaction reach.
 */
package br.com.torsania.truperpg.client.entitynametag;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Mira estilo MMO: prioriza o centro da tela (crosshair), com fallback por
 * direção do olhar para entidades ligeiramente fora do centro exato.
 */
public final class EntityHeadbarTargeting {

    /**
     * Upper clamp for maxRange.
     */
    public static final double MAX_RANGE = 32.0;

    private static final double MIN_RANGE = 1.0;
    /**
     * Fraction of half the FOV used as the look cone. Example: FOV 70 gives 35 × 0.72 = 25.2°, a
     * dot threshold of cos ≈ 0.905.
     */
    private static final double LOOK_CONE_RATIO = 0.72;

    private EntityHeadbarTargeting() {
    }

    /**
     * The larger of the entity and block interaction ranges plus 12, clamped to 12..32, e.g.
     * reaches of 3 and 4.5 give 16.5. Without a player it returns 16.
     */
    public static double maxRange(Minecraft minecraft) {
        if (minecraft.player == null) {
            return 16.0;
        }
        double interaction = Math.max(minecraft.player.entityInteractionRange(),
                minecraft.player.blockInteractionRange());
        return Mth.clamp(interaction + 12.0, 12.0, MAX_RANGE);
    }

    public static @Nullable LivingEntity resolve(Minecraft minecraft, float partialTick) {
        // No target while there is no player or level, or while the GUI is hidden.
        if (minecraft.player == null || minecraft.level == null || minecraft.options.hideGui) {
            return null;
        }

        double range = maxRange(minecraft);
        LivingEntity direct = fromCrosshair(minecraft, range, partialTick);
        if (direct != null) {
            return direct;
        }
        return findLookTarget(minecraft, range, partialTick);
    }

    /**
     * Projeta coordenadas de mundo para a GUI escalada do Minecraft.
     * Se o resultado vier em pixels físicos da janela, divide pela escala da GUI.
     */
    public static @Nullable Vec3 projectToGui(Minecraft minecraft, Vec3 worldPos) {
        // Returns null when the projection fails, and keeps z as projected.
        Vec3 screen = minecraft.gameRenderer.projectPointToScreen(worldPos);
        if (screen == null) {
            return null;
        }
        double x = screen.x;
        double y = screen.y;
        int guiW = minecraft.getWindow().getGuiScaledWidth();
        int guiH = minecraft.getWindow().getGuiScaledHeight();
        // Coordenadas em pixels físicos?
        if (x > guiW + 2 || y > guiH + 2) {
            double scale = minecraft.getWindow().getGuiScale();
            if (scale > 0.0) {
                x /= scale;
                y /= scale;
            }
        }
        return new Vec3(x, y, screen.z);
    }

    private static @Nullable LivingEntity fromCrosshair(Minecraft minecraft, double range, float partialTick) {
        // Fluids are ignored; a block hit falls through to the check below.
        HitResult hit = minecraft.player.pick(range, partialTick, false);
        if (hit instanceof EntityHitResult entityHit
                && entityHit.getEntity() instanceof LivingEntity living
                && isEligible(minecraft, living, range)) {
            return living;
        }

        Entity crosshairEntity = minecraft.crosshairPickEntity;
        if (crosshairEntity instanceof LivingEntity crosshairLiving
                && isEligible(minecraft, crosshairLiving, range)) {
            return crosshairLiving;
        }
        return null;
    }

    private static @Nullable LivingEntity findLookTarget(Minecraft minecraft, double range, float partialTick) {
        double dotMin = lookDotThreshold(minecraft);
        // The inflated box is a cube, and isEligible's distance check trims it to range.
        // getEntities excludes the player itself, so this scan never returns the local player.
        AABB search = minecraft.player.getBoundingBox().inflate(range);
        LivingEntity best = null;
        // Starting bestDot at the threshold means only candidates inside the cone can win, and the
        // strict > keeps the earlier of two equal dots.
        double bestDot = dotMin;

        for (Entity entity : minecraft.level.getEntities(minecraft.player, search)) {
            if (!(entity instanceof LivingEntity living) || !isEligible(minecraft, living, range)) {
                continue;
            }
            Vec3 target = aimPoint(living, partialTick);
            if (!hasLineOfSight(minecraft, target, partialTick)) {
                continue;
            }
            double dot = lookDot(minecraft, target, partialTick);
            if (dot >= dotMin && dot > bestDot) {
                bestDot = dot;
                best = living;
            }
        }
        return best;
    }

    private static double lookDot(Minecraft minecraft, Vec3 target, float partialTick) {
        Vec3 eye = minecraft.player.getEyePosition(partialTick);
        Vec3 look = minecraft.player.getViewVector(partialTick);
        Vec3 toTarget = target.subtract(eye);
        // Targets within 1 block of the eye return -1, which lies below the cone threshold, so
        // they never win the scan.
        if (toTarget.lengthSqr() < 1.0) {
            return -1.0;
        }
        return look.dot(toTarget.normalize());
    }

    private static boolean hasLineOfSight(Minecraft minecraft, Vec3 target, float partialTick) {
        Vec3 eye = minecraft.player.getEyePosition(partialTick);
        HitResult blockHit = minecraft.level.clip(new ClipContext(
                eye,
                target,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                minecraft.player));
        // With no block in the way the target counts as visible. A block hit still counts if it
        // lands within √1.5 ≈ 1.22 blocks of the aim point.
        if (blockHit.getType() != HitResult.Type.BLOCK) {
            return true;
        }
        return blockHit.getLocation().distanceToSqr(target) < 1.5;
    }

    private static Vec3 aimPoint(LivingEntity living, float partialTick) {
        double x = Mth.lerp(partialTick, living.xOld, living.getX());
        // Aims at 55% of the bounding-box height above the interpolated feet position.
        double y = Mth.lerp(partialTick, living.yOld, living.getY()) + living.getBbHeight() * 0.55;
        double z = Mth.lerp(partialTick, living.zOld, living.getZ());
        return new Vec3(x, y, z);
    }

    private static double lookDotThreshold(Minecraft minecraft) {
        double halfFov = minecraft.options.fov().get() * 0.5 * LOOK_CONE_RATIO;
        return Math.cos(Math.toRadians(halfFov));
    }

    private static boolean isEligible(Minecraft minecraft, LivingEntity living, double range) {
        if (!living.isAlive() || living.isInvisible()) {
            return false;
        }
        // The local player is excluded only in first person, matching EntityHeadbarRenderer.
        if (living == minecraft.player && minecraft.options.getCameraType().isFirstPerson()) {
            return false;
        }
        return minecraft.player.distanceTo(living) <= range;
    }
}
