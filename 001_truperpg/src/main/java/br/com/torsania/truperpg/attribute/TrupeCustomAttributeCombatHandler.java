/*
 * Makes a player's melee hits hurt the attacker, scaled by a hit combo. Each qualifying hit is
 * registered with TrupeStrikeComboTracker and schedules self damage equal to the combo count times
 * the STRIKE_SELF_DAMAGE attribute through DeferredCombatHelper. The combo state is dropped on
 * logout and on respawn, so each new session or life starts again at one hit.
 */
package br.com.torsania.truperpg.attribute;

import br.com.torsania.truperpg.combat.CombatSafety;
import br.com.torsania.truperpg.combat.DeferredCombatHelper;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

@EventBusSubscriber(modid = "truperpg")
public final class TrupeCustomAttributeCombatHandler {
    private TrupeCustomAttributeCombatHandler() {
    }

    /**
     * LOW priority runs after normal-priority listeners, so the amount read here includes their
     * changes. Only IS_PLAYER_ATTACK hits from a server player on another living entity count, and
     * only when that player is in neither creative nor spectator mode. Hits that sanitize to 0.05
     * or less, or an attribute value under 0.001, return before the combo is touched.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onOutgoingPlayerAttack(LivingIncomingDamageEvent event) {
        if (!(event.getSource().getEntity() instanceof ServerPlayer attacker)) {
            return;
        }
        if (!(event.getEntity() instanceof LivingEntity target) || target == attacker) {
            return;
        }
        if (!event.getSource().is(DamageTypeTags.IS_PLAYER_ATTACK)) {
            return;
        }
        if (attacker.isCreative() || attacker.isSpectator()) {
            return;
        }

        float outgoingDamage = CombatSafety.sanitizeDamage(event.getAmount());
        if (outgoingDamage <= 0.05F) {
            return;
        }

        double selfDamagePerHit = TrupeCustomAttributeReader.value(attacker, TrupeCustomAttributeType.STRIKE_SELF_DAMAGE);
        if (selfDamagePerHit < 1.0E-3D) {
            return;
        }

        ServerLevel level = attacker.level();
        int combo = TrupeStrikeComboTracker.registerHit(attacker.getUUID(), level.getGameTime());
        // The damage grows with each hit. At 2 per hit, the third hit within the combo window
        // schedules 6 damage.
        float selfDamage = CombatSafety.sanitizeDamage((float) (combo * selfDamagePerHit));
        if (selfDamage > 0.05F) {
            DeferredCombatHelper.scheduleSelfDamage(attacker, selfDamage);
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() != null) {
            TrupeStrikeComboTracker.clear(event.getEntity().getUUID());
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        TrupeStrikeComboTracker.clear(event.getEntity().getUUID());
    }
}
