/*
 * Tracks which Tuatha passives each player has engaged and keeps their effects in sync. Every
 * server player tick calls refreshActiveState. That starts or stops Sombra stealth and the Shadow
 * Combo attack-damage modifier based on the player's class row, tier and ability toggle. A
 * server-tick loop re-applies stealth and clears nearby mob aggro for every tracked Sombra player.
 * A targeting listener cancels mobs choosing a Sombra player as their target. The two tracked sets
 * record who has the effect applied, so removal and clean-up happen once when a passive turns off
 * or the player logs out.
 */
package br.com.torsania.truperpg.playerclass;

import br.com.torsania.truperpg.rpg.PlayerRpgLocalStore;
import br.com.torsania.truperpg.rpg.PlayerRpgRowCache;

import com.google.gson.JsonObject;

import java.sql.SQLException;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class TuathaAssassinPassiveHandler {
   static final String LINE_ID = "elfos-tuatha";
   static final String SOMBRA_ID = "elfos-tuatha_sombra";
   static final String LAMINA_ID = "elfos-tuatha_lamina_efemera";
   static final String COMBO_ID = "elfos-tuatha_combo_da_sombra";
   private static final double MOB_CLEAR_RADIUS = 48.0;
   /**
    * Flat attack-damage bonus added while Shadow Combo is engaged.
    */
   private static final double COMBO_ATTACK_DAMAGE = 500.0;
   private static final Identifier COMBO_DAMAGE_MODIFIER = Identifier.fromNamespaceAndPath("truperpg", "tuatha_shadow_combo_damage");
   /**
    * Players whose stealth is currently applied. Leaving this set is what triggers clearing the
    * effect.
    */
   private static final Set<UUID> SOMBRA_TRACKED = ConcurrentHashMap.newKeySet();
   /**
    * Players who have the combo modifier. Adding to this set is what guards against applying the
    * modifier twice.
    */
   private static final Set<UUID> COMBO_TRACKED = ConcurrentHashMap.newKeySet();

   private TuathaAssassinPassiveHandler() {
   }

   public static void refreshActiveState(ServerPlayer player) {
      if (player != null && !player.level().isClientSide()) {
         UUID id = player.getUUID();
         refreshSombra(player, id);
         refreshComboDamage(player, id);
      }
   }

   public static boolean isSombraEngaged(ServerPlayer player) {
      // Sombra needs tier 1, Ephemeral Blade tier 3 and Shadow Combo tier 4.
      return passiveEngaged(player, "elfos-tuatha_sombra", 1);
   }

   public static void clearActive(UUID uuid) {
      if (uuid != null) {
         SOMBRA_TRACKED.remove(uuid);
         COMBO_TRACKED.remove(uuid);
      }
   }

   public static boolean isEphemeralBladeEngaged(ServerPlayer player) {
      return passiveEngaged(player, "elfos-tuatha_lamina_efemera", 3);
   }

   public static boolean isShadowComboEngaged(ServerPlayer player) {
      return passiveEngaged(player, "elfos-tuatha_combo_da_sombra", 4);
   }

   @SubscribeEvent
   public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
      if (event.getEntity() instanceof ServerPlayer player) {
         UUID id = player.getUUID();
         clearActive(id);
         TuathaSombraStealth.clear(player);
         // The modifier is cleared by id prefix, so it is removed even if the player was no longer
         // in COMBO_TRACKED.
         clearComboDamage(player);
      }
   }

   @SubscribeEvent
   public static void onPlayerTickPost(PlayerTickEvent.Post event) {
      if (event.getEntity() instanceof ServerPlayer player && !player.level().isClientSide()) {
         refreshActiveState(player);
      }
   }

   @SubscribeEvent
   public static void onServerTick(ServerTickEvent.Post event) {
      if (!SOMBRA_TRACKED.isEmpty()) {
         PlayerList playerList = event.getServer().getPlayerList();

         // ConcurrentHashMap key sets allow removal while iterating, so entries can be dropped
         // inside this loop.
         for (UUID uuid : SOMBRA_TRACKED) {
            ServerPlayer player = playerList.getPlayer(uuid);
            if (player == null) {
               // Offline players are only dropped from the set. Stealth is not cleared because
               // there is no player object here.
               SOMBRA_TRACKED.remove(uuid);
            } else if (!isSombraEngaged(player)) {
               SOMBRA_TRACKED.remove(uuid);
               TuathaSombraStealth.clear(player);
            } else {
               TuathaSombraStealth.apply(player);
               if (player.level() instanceof ServerLevel level) {
                  clearMobAggro(player, level);
               }
            }
         }
      }
   }

   @SubscribeEvent
   public static void onMobTarget(LivingChangeTargetEvent event) {
      if (!event.getEntity().level().isClientSide()) {
         LivingEntity newTarget = event.getNewAboutToBeSetTarget();
         if (newTarget instanceof ServerPlayer player && isSombraEngaged(player)) {
            // Cancelling the event stops mobs from choosing the player. clearMobAggro handles mobs
            // that already had the player as their target.
            event.setCanceled(true);
         }
      }
   }

   private static void refreshSombra(ServerPlayer player, UUID id) {
      if (isSombraEngaged(player)) {
         SOMBRA_TRACKED.add(id);
         TuathaSombraStealth.apply(player);
         if (player.level() instanceof ServerLevel level) {
            clearMobAggro(player, level);
         }
      } else if (SOMBRA_TRACKED.remove(id)) {
         TuathaSombraStealth.clear(player);
      }
   }

   private static void refreshComboDamage(ServerPlayer player, UUID id) {
      if (passiveEngaged(player, "elfos-tuatha_combo_da_sombra", 4)) {
         // add returns true only the first time, so the +500 modifier is applied once per
         // engagement rather than every tick.
         if (COMBO_TRACKED.add(id)) {
            ModAttributeBridge.applyTransientModifier(
               player, "minecraft:attack_damage", COMBO_DAMAGE_MODIFIER, 500.0, AttributeModifier.Operation.ADD_VALUE
            );
         }
      } else if (COMBO_TRACKED.remove(id)) {
         clearComboDamage(player);
      }
   }

   private static void clearComboDamage(ServerPlayer player) {
      ModAttributeBridge.clearModifiersWithPrefix(player, "truperpg:tuatha_shadow_combo");
   }

   private static void clearMobAggro(ServerPlayer player, ServerLevel level) {
      // Clears aggro within a box reaching 48 blocks on each axis around the player.
      AABB area = player.getBoundingBox().inflate(48.0);

      for (Mob mob : level.getEntitiesOfClass(Mob.class, area)) {
         if (mob.getTarget() == player) {
            mob.setTarget(null);
         }

         // Clearing the last attacker as well stops mobs from retaliating against the stealthed
         // player.
         if (mob.getLastHurtByMob() == player) {
            mob.setLastHurtByMob(null);
         }
      }
   }

   private static boolean passiveEngaged(ServerPlayer player, String abilityId, int requiredTier) {
      if (player != null && player.isAlive() && !player.isSpectator()) {
         JsonObject row = rowOf(player);
         if (row == null) {
            return false;
         } else if (!"elfos-tuatha".equalsIgnoreCase(stringVal(row, "class_line_id"))) {
            return false;
         } else {
            // A missing tier reads as 0, which is below every required tier.
            int tier = intVal(row, "class_tier", 0);
            // A player must pass the tier threshold, the catalog unlock and the player's own
            // toggle.
            if (tier >= requiredTier && ClassAbilityCatalog.isUnlockedForTier("elfos-tuatha", abilityId, tier)) {
               return ClassAbilityEnabledService.isEngaged(player, abilityId);
            }

            return false;
         }
      } else {
         return false;
      }
   }

   private static JsonObject rowOf(ServerPlayer player) {
      // The in-memory cache is checked first. If the player has no cached row, the local store is
      // queried, and an SQL failure is treated as having no row.
      JsonObject row = PlayerRpgRowCache.get(player.getUUID());
      if (row != null) {
         return row;
      } else {
         try {
            return PlayerRpgLocalStore.loadRowForClass(player.getUUID());
         } catch (SQLException ignored) {
            return null;
         }
      }
   }

   private static String stringVal(JsonObject row, String key) {
      return row != null && row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsString() : "";
   }

   private static int intVal(JsonObject row, String key, int fallback) {
      return row != null && row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsInt() : fallback;
   }
}
