/*
 * When a server player with "lamina_necrotica" eligible, owned and engaged lands a player-attack
 * hit with a sword on another living entity, the hit is multiplied by 1.5 and sanitized. The same
 * boosted amount is then scheduled as splash damage around the target. The scheduled task looks up
 * the attacker again by UUID and checks the power again. It gathers living entities in a box
 * around the target's position at hit time, other than the target and the attacker. It hurts each
 * through CombatSafety's damage-chain guard.
 */
package br.com.torsania.truperpg.playerclass;

import br.com.torsania.truperpg.combat.CombatSafety;
import br.com.torsania.truperpg.rpg.PlayerRpgRowCache;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Lâmina necrótica — dano com espada ampliado e splash em área.
 */
public final class DeadPathNecroticBladeHandler {
    /**
     * With 8 base sword damage, the target takes 12. Every other living entity within 5 blocks of
     * it also takes 12, once: the splash is a mob attack, so it is neither boosted nor splashes again.
     */
    private static final double RADIUS = 5.0D;
    private static final float BONUS_MULTIPLIER = 1.5F;

    private DeadPathNecroticBladeHandler() {
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getSource().getEntity() instanceof ServerPlayer attacker)) {
            return;
        }
        // Self-damage and non-living targets are ignored.
        if (!(event.getEntity() instanceof LivingEntity primary) || primary == attacker) {
            return;
        }
        // Only damage tagged as a player attack passes this check.
        if (!event.getSource().is(DamageTypeTags.IS_PLAYER_ATTACK)) {
            return;
        }
        if (!isActive(attacker)) {
            return;
        }
        // The main-hand item must be in the swords tag.
        if (attacker.getMainHandItem().isEmpty() || !attacker.getMainHandItem().is(ItemTags.SWORDS)) {
            return;
        }
        // The product is passed through sanitizeDamage. A result at or below 0.05 leaves the event
        // untouched and schedules no splash.
        float boosted = CombatSafety.sanitizeDamage(event.getAmount() * BONUS_MULTIPLIER);
        if (boosted <= 0.05F) {
            return;
        }
        event.setAmount(boosted);
        // The splash reuses the boosted amount, not the original hit.
        scheduleAreaDamage(attacker, primary, boosted);
    }

    static boolean isActive(ServerPlayer player) {
        if (player == null || !player.isAlive()) {
            return false;
        }
        JsonObject row = PlayerRpgRowCache.get(player.getUUID());
        if (row == null) {
            return false;
        }
        ClassPurchasablePowerCatalog.Definition power = ClassPurchasablePowerCatalog.laminaNecrotica();
        if (!ClassPurchasablePowerCatalog.eligible(row, power)) {
            return false;
        }
        if (!ClassPurchasedPowerStore.owns(row, "lamina_necrotica")) {
            return false;
        }
        return ClassAbilityEnabledService.isEngaged(player, "lamina_necrotica");
    }

    private static void scheduleAreaDamage(ServerPlayer attacker, LivingEntity primary, float damage) {
        if (!(attacker.level() instanceof ServerLevel level)) {
            return;
        }
        MinecraftServer server = level.getServer();
        if (server == null) {
            return;
        }
        UUID attackerId = attacker.getUUID();
        // The task captures ids and a position instead of entity references. The center stays
        // where the target stood when hit, even if it moves before the task runs.
        int primaryId = primary.getId();
        Vec3 center = primary.position();
        // The splash runs later through server.schedule, so its hurt calls do not nest inside the
        // damage event currently being handled.
        server.schedule(new TickTask(server.getTickCount(), () -> applyAreaDamage(server, attackerId, primaryId, center, RADIUS, damage)));
    }

    private static void applyAreaDamage(
            MinecraftServer server,
            UUID attackerId,
            int primaryId,
            Vec3 center,
            double radius,
            float damage
    ) {
        // The attacker is looked up again by UUID. If the attacker logged out, was removed or died
        // in the meantime, there is no splash.
        ServerPlayer attacker = server.getPlayerList().getPlayer(attackerId);
        if (attacker == null || attacker.isRemoved() || !attacker.isAlive()) {
            return;
        }
        if (!(attacker.level() instanceof ServerLevel level)) {
            return;
        }
        // The power is checked again, so disengaging before the task runs cancels the splash.
        if (!isActive(attacker)) {
            return;
        }
        // A box reaching radius blocks along each axis from the center, tested against entity
        // bounding boxes rather than measured distance.
        AABB area = new AABB(center, center).inflate(radius);
        List<LivingEntity> splashTargets = new ArrayList<>();
        // The primary target is excluded by its numeric id, and only living entities are
        // collected.
        for (LivingEntity entity : level.getEntitiesOfClass(
                LivingEntity.class,
                area,
                e -> e.isAlive() && e.getId() != primaryId
        )) {
            if (entity == attacker) {
                continue;
            }
            // Players with Impenetrável active are skipped, since their incoming damage is
            // canceled anyway.
            if (entity instanceof ServerPlayer otherPlayer
                    && DeadPathImpenetrableHandler.isActive(otherPlayer)) {
                continue;
            }
            splashTargets.add(entity);
        }
        if (splashTargets.isEmpty()) {
            return;
        }
        // The source names the attacker as the causing mob.
        DamageSource source = attacker.damageSources().mobAttack(attacker);
        for (LivingEntity target : splashTargets) {
            // Targets killed earlier in this loop are skipped. So is any target for which
            // enterDamageChain returns false.
            if (target.isDeadOrDying() || !CombatSafety.enterDamageChain()) {
                continue;
            }
            try {
                target.hurt(source, damage);
            } finally {
                CombatSafety.exitDamageChain();
            }
        }
    }
}
