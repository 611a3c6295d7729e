/*
 * Adds the Tuatha assassin's on-hit effects to player melee damage. Each incoming player-attack
 * hit can be boosted by the Ephemeral Blade passive and can schedule Shadow Combo follow-up hits,
 * depending on which passives TuathaAssassinPassiveHandler reports as engaged. Victims whose
 * follow-up hits are pending or running are kept in a shared set. While a victim is in that set,
 * every extra hit is ignored by this handler. The set is cleared in a finally block once the
 * scheduled task runs.
 */
package br.com.torsania.truperpg.playerclass;

import br.com.torsania.truperpg.combat.CombatSafety;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public final class TuathaAssassinCombatHandler {
   /**
    * Entity ids of victims with combo hits pending or in progress. Concurrent because it is
    * changed both during the damage event and from the scheduled server task.
    */
   private static final Set<Integer> COMBO_FOLLOW_UP = ConcurrentHashMap.newKeySet();

   private TuathaAssassinCombatHandler() {
   }

   @SubscribeEvent
   public static void onIncomingDamage(LivingIncomingDamageEvent event) {
      if (event.getSource().getEntity() instanceof ServerPlayer attacker && event.getEntity() instanceof LivingEntity victim && victim != attacker) {
         // Only direct player attacks qualify, so projectiles and magic caused by the player
         // trigger nothing here.
         if (!event.getSource().is(DamageTypeTags.IS_PLAYER_ATTACK)) {
            return;
         }

         // Combo follow-up hits are themselves player attacks. This check stops them from
         // triggering more combos or the blade bonus, which would otherwise recurse.
         if (COMBO_FOLLOW_UP.contains(victim.getId())) {
            return;
         }

         if (TuathaAssassinPassiveHandler.isEphemeralBladeEngaged(attacker)) {
            applyEphemeralBlade(event, attacker, victim);
         }

         if (TuathaAssassinPassiveHandler.isShadowComboEngaged(attacker)) {
            // Runs after the blade may have raised the amount, so the follow-up damage includes
            // that bonus.
            float followUp = CombatSafety.sanitizeDamage(event.getAmount());
            if (followUp > 0.05F) {
               // Three extra hits, each equal to the sanitized damage of the triggering hit.
               scheduleComboHits(attacker, victim, event.getSource(), followUp, 3);
            }
         }
      }
   }

   @SubscribeEvent
   public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
      // Only drops the tracked passive state. Clearing stealth and the damage modifier is done by
      // TuathaAssassinPassiveHandler's own logout listener.
      if (event.getEntity() != null) {
         TuathaAssassinPassiveHandler.clearActive(event.getEntity().getUUID());
      }
   }

   private static void applyEphemeralBlade(LivingIncomingDamageEvent event, ServerPlayer attacker, LivingEntity victim) {
      float amount = event.getAmount();
      // Adds 35% of the hit plus 5% of the victim's armor. For example, 10 damage against 20 armor
      // gives 10 + 3.5 + 1 = 14.5 before sanitizing.
      float magicBonus = amount * 0.35F;
      float pierceBonus = victim.getArmorValue() * 0.05F;
      event.setAmount(CombatSafety.sanitizeDamage(amount + magicBonus + pierceBonus));
      Holder<MobEffect> bleeding = bleedingEffect();
      // Five seconds (100 ticks) of the effect at level I, with particles and an icon.
      victim.addEffect(new MobEffectInstance(bleeding, 100, 0, false, true, true));
   }

   private static Holder<MobEffect> bleedingEffect() {
      Identifier id = Identifier.parse("apothic_attributes:bleeding");
      if (BuiltInRegistries.MOB_EFFECT.containsKey(id)) {
         MobEffect effect = BuiltInRegistries.MOB_EFFECT.getValue(id);
         if (effect != null) {
            return BuiltInRegistries.MOB_EFFECT.wrapAsHolder(effect);
         }
      }

      // Wither is used when the registry has no effect under that id.
      return MobEffects.WITHER;
   }

   private static void scheduleComboHits(ServerPlayer attacker, LivingEntity victim, DamageSource source, float damage, int extraHits) {
      // The victim is added before the server check, so the no-server branch has to remove it
      // again.
      COMBO_FOLLOW_UP.add(victim.getId());
      MinecraftServer server = attacker.level().getServer();
      if (server == null) {
         COMBO_FOLLOW_UP.remove(victim.getId());
      } else {
         int victimId = victim.getId();
         UUID attackerId = attacker.getUUID();
         // Scheduled with the current tick count, so the hits run as a later server task instead
         // of inside the current damage event. Only ids and the UUID are captured, and they are
         // looked up again when the task runs.
         server.schedule(new TickTask(server.getTickCount(), () -> applyComboHits(server, attackerId, victimId, source, damage, extraHits)));
      }
   }

   private static void applyComboHits(MinecraftServer server, UUID attackerId, int victimId, DamageSource template, float damage, int extraHits) {
      try {
         // The attacker may have logged out or died before the task runs, in which case nothing
         // happens.
         ServerPlayer attacker = server.getPlayerList().getPlayer(attackerId);
         if (attacker == null || attacker.isRemoved() || !attacker.isAlive()) {
            return;
         }

         if (!(attacker.level() instanceof ServerLevel level)) {
            return;
         }

         Entity entity = level.getEntity(victimId);
         if (entity instanceof LivingEntity victim && victim != attacker && !victim.isDeadOrDying()) {
            // When the original source came from a player, a fresh player-attack source is built
            // from the looked-up attacker, so the combo hits still carry the player-attack tag.
            DamageSource source = template.getEntity() instanceof ServerPlayer ? attacker.damageSources().playerAttack(attacker) : template;

            for (int i = 0; i < extraHits && victim.isAlive(); i++) {
               // A hit is skipped when CombatSafety refuses to open a damage chain.
               if (CombatSafety.enterDamageChain()) {
                  try {
                     // Resetting invulnerability before each hit lets all three land within one
                     // tick despite the hurt cooldown.
                     victim.invulnerableTime = 0;
                     victim.hurt(source, damage);
                  } finally {
                     CombatSafety.exitDamageChain();
                  }
               }
            }

            return;
         }
      } finally {
         // Runs on every return path, including an early one, so the victim is never left locked
         // out of future combos.
         COMBO_FOLLOW_UP.remove(victimId);
      }
   }
}
