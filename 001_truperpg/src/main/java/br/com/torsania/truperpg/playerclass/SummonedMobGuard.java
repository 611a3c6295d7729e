/*
 * Enforces rules on mobs that SummonedMobHelper ties to an owner. The tick handler removes expired
 * summons and gives idle ones a hostile target. The target-change handler vetoes targets canAttack
 * rejects and picks another one. Summons drop no loot, and damage they deal to their owner or to
 * other summons of the same owner is cancelled. Each handler first resolves the owner through
 * ownerOf and does nothing when there is none.
 */
package br.com.torsania.truperpg.playerclass;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Regras server-side para mobs invocados: expiracao, escolha de alvo,
 * dono e aliados imunes a dano do invocado e sem loot ao morrer.
 */
public final class SummonedMobGuard {
    private SummonedMobGuard() {
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Pre event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        // verifica apenas a cada 8 ticks
        if (event.getEntity().tickCount % 8 != 0) {
            return;
        }
        if (!(event.getEntity() instanceof Mob mob)) {
            return;
        }
        UUID ownerId = SummonedMobHelper.ownerOf(mob);
        if (ownerId == null) {
            return;
        }
        // Expiry is checked before targeting, so a discarded mob is never retargeted.
        if (SummonedMobHelper.isExpired(mob)) {
            mob.discard();
            return;
        }
        if (!SummonedMobHelper.hasValidTarget(mob, ownerId)) {
            SummonedMobHelper.assignNearestHostileTarget(mob, ownerId);
        }
    }

    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        LivingEntity entity = event.getEntity();
        UUID ownerId = SummonedMobHelper.ownerOf(entity);
        if (ownerId == null) {
            return;
        }
        LivingEntity newTarget = event.getNewAboutToBeSetTarget();
        if (newTarget == null) {
            return;
        }
        // Non-Mob summons can only have the target vetoed, since retargeting needs a Mob.
        Mob mob = entity instanceof Mob m ? m : null;
        if (!SummonedMobHelper.canAttack(newTarget, ownerId, mob)) {
            event.setCanceled(true);
            if (mob != null) {
                SummonedMobHelper.assignNearestHostileTarget(mob, ownerId);
            }
        }
    }

    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        if (SummonedMobHelper.ownerOf(event.getEntity()) != null) {
            // Emptying the collected drops list stops every item drop for a summoned entity.
            event.getDrops().clear();
        }
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getSource().getEntity() instanceof Mob attacker)) {
            return;
        }
        UUID ownerId = SummonedMobHelper.ownerOf(attacker);
        if (ownerId == null) {
            return;
        }
        LivingEntity victim = event.getEntity();
        // Covers both the owner (matched by UUID) and fellow summons of the same owner; damage to
        // anything else goes through.
        if (ownerId.equals(victim.getUUID()) || SummonedMobHelper.isSummonedBy(victim, ownerId)) {
            event.setCanceled(true);
        }
    }
}
