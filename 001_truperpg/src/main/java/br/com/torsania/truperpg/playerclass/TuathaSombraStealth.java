/*
 * Applies and removes the Sombra stealth effect. The effect is invisibility at amplifier 40, and
 * that amplifier marks it as this passive's, so other invisibility sources are left alone.
 */
package br.com.torsania.truperpg.playerclass;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class TuathaSombraStealth {
   /**
    * The amplifier value is the marker that sets Sombra invisibility apart from potion
    * invisibility.
    */
   public static final int EFFECT_AMPLIFIER = 40;
   private static final int REFRESH_TICKS = 220;

   private TuathaSombraStealth() {
   }

   public static boolean hasActiveSombraEffect(LivingEntity entity) {
      if (entity == null) {
         return false;
      } else {
         MobEffectInstance effect = entity.getEffect(MobEffects.INVISIBILITY);
         return effect != null && effect.getAmplifier() == 40;
      }
   }

   public static void apply(Player player) {
      if (player != null) {
         // Lasts 220 ticks with no particles or icon. It is re-applied every tick while Sombra is
         // engaged, so it does not run out in normal use.
         player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 220, 40, false, false, false));
         // Glowing is removed so that it cannot reveal the invisible player.
         if (player.hasEffect(MobEffects.GLOWING)) {
            player.removeEffect(MobEffects.GLOWING);
         }
      }
   }

   public static void clear(Player player) {
      if (player != null) {
         MobEffectInstance effect = player.getEffect(MobEffects.INVISIBILITY);
         // Only marker-amplifier invisibility is removed, so invisibility from another source
         // survives.
         if (effect != null && effect.getAmplifier() == 40) {
            player.removeEffect(MobEffects.INVISIBILITY);
         }
      }
   }
}
