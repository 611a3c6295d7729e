/*
 * Works out and performs the Ghost Path teleport. resolve aims up to 48 blocks ahead, picks either
 * the targeted entity's position or a point just short of the hit location, and prices the jump in
 * mana. teleport then moves the player there and plays shadow effects.
 */
package br.com.torsania.truperpg.playerclass;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public final class TuathaGhostPathHelper {
   private static final double MAX_REACH = 48.0;
   private static final double BLOCKS_PER_MANA_UNIT = 10.0;
   private static final int MANA_PER_UNIT = 5;

   private TuathaGhostPathHelper() {
   }

   public static TuathaGhostPathHelper.PathResult resolve(ServerPlayer player) {
      if (player == null) {
         // A null player gives an invalid result with zero distance and cost.
         return new TuathaGhostPathHelper.PathResult(Vec3.ZERO, 0.0, 0, false);
      } else {
         AbilityTargeting.AimResult aim = AbilityTargeting.resolve(player, 48.0);
         Vec3 dest = aim.point();
         if (aim.entity() != null) {
            dest = aim.entity().position();
         }

         Vec3 start = player.position();
         double distance = start.distanceTo(dest);
         // Targets less than half a block away are marked invalid and cost nothing.
         if (distance < 0.5) {
            return new TuathaGhostPathHelper.PathResult(dest, distance, 0, false);
         } else {
            Vec3 look = player.getLookAngle().normalize();
            if (aim.entity() == null) {
               // Only block or air aim points are pulled back 0.35 blocks toward the player. An
               // entity target is teleported onto exactly.
               dest = dest.subtract(look.scale(0.35));
            }

            // The cost is 5 mana for each started 10 blocks of the distance, measured before the
            // pull-back, with a minimum of 5. For example, 23 blocks gives ceil(2.3) = 3, so 3 × 5
            // = 15 mana.
            int manaCost = Math.max(5, (int)Math.ceil(distance / 10.0) * 5);
            return new TuathaGhostPathHelper.PathResult(dest, distance, manaCost, true);
         }
      }
   }

   public static boolean teleport(ServerPlayer player, ServerLevel level, Vec3 dest) {
      if (player != null && dest != null) {
         player.teleportTo(dest.x, dest.y, dest.z);
         // Resetting fall distance prevents fall damage built up before the teleport from hitting
         // at the destination.
         player.resetFallDistance();
         ClassAbilityFx.casterPulse(player, level, ClassAbilityFx.Theme.SHADOW);
         ClassAbilityFx.impact(level, player.position(), ClassAbilityFx.Theme.SHADOW, 6.0F);
         return true;
      } else {
         return false;
      }
   }

   public record PathResult(Vec3 destination, double distance, int manaCost, boolean valid) {
   }
}
