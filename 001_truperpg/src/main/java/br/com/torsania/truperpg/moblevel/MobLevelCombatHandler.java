/*
 * Makes arrows shot by high-level skeleton-family mobs ignore part of a player's armor.
 * onProjectileJoin tags each qualifying arrow in its persistent data when it enters the world, and
 * both damage handlers recognise the arrow by that tag through isPiercingArrowDamage. The
 * high-priority handler scales down the armor reduction. The lowest-priority handler then sets the
 * amount back to the sanitized original amount, which overrides any amount changes made by earlier
 * listeners.
 */
package br.com.torsania.truperpg.moblevel;

import br.com.torsania.truperpg.combat.CombatSafety;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Skeleton-family pierce: arrows fired by high-level skeletons gain armor pierce.
 */
public final class MobLevelCombatHandler {
    /**
     * Persistent-data key, written once when the arrow joins and read when it hits.
     */
    static final String PIERCE_ARROW_TAG = "truperpg_pierce_arrow";

    private MobLevelCombatHandler() {}

    @SubscribeEvent
    public static void onProjectileJoin(EntityJoinLevelEvent event) {
        // Server side only, and only for projectiles.
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof Projectile projectile)) {
            return;
        }
        if (!isArrowEntity(projectile)) {
            return;
        }
        Entity owner = projectile.getOwner();
        // The owner must be an eligible mob of one of the four skeleton types, so summoned
        // skeletons are left out.
        if (!(owner instanceof Mob skeleton) || !isSkeletonMob(skeleton)) {
            return;
        }
        if (!skeleton.hasData(MobLevelAttachments.MOB_LEVEL)) {
            return;
        }
        MobLevelState state = skeleton.getData(MobLevelAttachments.MOB_LEVEL);
        // Example: level 17 gives no tag, level 18 tags the arrow. Uninitialized state never tags.
        if (!state.initialized() || state.level() < MobLevelConstants.SKELETON_PIERCE_MIN_LEVEL) {
            return;
        }
        projectile.getPersistentData().putBoolean(PIERCE_ARROW_TAG, true);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onIncomingDamageEarly(LivingIncomingDamageEvent event) {
        // Only player targets are affected.
        if (!(event.getEntity() instanceof Player)) {
            return;
        }
        if (!isPiercingArrowDamage(event.getSource())) {
            return;
        }
        float pierce = MobLevelConstants.SKELETON_ARMOR_PIERCE_FRACTION;
        // With 0.2, armorKept is 0.8, so armor that would absorb 5 damage absorbs 4.
        float armorKept = 1f - pierce;
        event.addReductionModifier(
                DamageContainer.Reduction.ARMOR,
                (container, reduction) -> reduction * armorKept);
    }

    /**
     * Runs after listeners of all other priorities.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onIncomingDamageLate(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof Player)) {
            return;
        }
        if (!isPiercingArrowDamage(event.getSource())) {
            return;
        }
        // getOriginalAmount is the damage as it came in, before any listener changed it.
        event.setAmount(CombatSafety.sanitizeDamage(event.getOriginalAmount()));
    }

    /**
     * The direct entity, meaning the arrow itself and not the shooter, must carry the tag. A
     * missing tag reads as false.
     */
    static boolean isPiercingArrowDamage(DamageSource source) {
        Entity direct = source.getDirectEntity();
        if (!isArrowEntity(direct)) {
            return false;
        }
        return direct.getPersistentData().getBoolean(PIERCE_ARROW_TAG).orElse(false);
    }

    private static boolean isArrowEntity(Entity entity) {
        if (entity == null) {
            return false;
        }
        EntityType<?> type = entity.getType();
        // Only the ARROW and SPECTRAL_ARROW types count, for both tagging and detection.
        return type == EntityType.ARROW || type == EntityType.SPECTRAL_ARROW;
    }

    /**
     * Eligibility is checked first, so mobs with an owner never count.
     */
    private static boolean isSkeletonMob(Mob mob) {
        if (!MobLevelHandler.isEligible(mob)) {
            return false;
        }
        EntityType<?> type = mob.getType();
        return type == EntityType.SKELETON
                || type == EntityType.STRAY
                || type == EntityType.BOGGED
                || type == EntityType.WITHER_SKELETON;
    }
}
