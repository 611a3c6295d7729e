/*
 * Applies the fire-themed class rules to players whose cached RPG row has the class key
 * "MonarcaDaChamas", compared case-insensitively. Incoming damage is scaled: reduced in the
 * Nether, cancelled for fire and lava elsewhere, and raised while in water. A per-tick check keeps
 * weakness, slowness and mining fatigue on the player while in water. Players without a cached row
 * are treated as not having the class.
 */
package br.com.torsania.truperpg.playerclass;

import br.com.torsania.truperpg.combat.CombatSafety;
import br.com.torsania.truperpg.rpg.PlayerRpgRowCache;

import com.google.gson.JsonObject;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class FlameMonarchHandler {
    private static final String CLASS_KEY = "MonarcaDaChamas";
    /**
     * Damage in the Nether is multiplied by 0.2, and damage while in water by 2.5.
     */
    private static final float NETHER_DAMAGE_MULTIPLIER = 0.2f;
    private static final float WATER_DAMAGE_MULTIPLIER = 2.5f;
    /**
     * The water debuffs are renewed every 20 ticks.
     */
    private static final int WATER_DEBUFF_INTERVAL = 20;

    private FlameMonarchHandler() {}

    /**
     * HIGH priority runs this before listeners at normal priority, so they see the adjusted
     * amount.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Creative and spectator players get neither the reduction nor the extra damage.
        if (player.isCreative() || player.isSpectator()) {
            return;
        }
        if (!isFlameMonarch(player)) {
            return;
        }

        DamageSource source = event.getSource();
        float amount = event.getAmount();

        // In the Nether all damage, including fire, is scaled to 20%; full fire immunity only
        // applies in other dimensions. For example, 10 fire damage in the Nether becomes 2, and in
        // the Overworld it becomes 0.
        if (player.level().dimension() == Level.NETHER) {
            amount *= NETHER_DAMAGE_MULTIPLIER;
        } else if (isLavaOrFireDamage(source)) {
            amount = 0f;
        }

        // The water multiplier comes after the others, so 10 damage in Nether water becomes 10 ×
        // 0.2 × 2.5 = 5, while cancelled fire damage stays 0.
        if (isInWater(player)) {
            amount *= WATER_DAMAGE_MULTIPLIER;
        }

        // The final amount goes through CombatSafety.sanitizeDamage before it is set back on the
        // event.
        event.setAmount(CombatSafety.sanitizeDamage(amount));
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!isFlameMonarch(player)) {
            return;
        }
        if (!isInWater(player)) {
            return;
        }
        // The effects last 45 ticks and are renewed every 20, so they stay on without a gap while
        // the player remains in water.
        if ((player.tickCount % WATER_DEBUFF_INTERVAL) != 0) {
            return;
        }
        // Amplifier 1 gives level II. The flags turn off ambient and particles but show the icon.
        // Mining fatigue uses amplifier 0, which is level I.
        player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 45, 1, false, false, true));
        player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 45, 1, false, false, true));
        player.addEffect(new MobEffectInstance(MobEffects.MINING_FATIGUE, 45, 0, false, false, true));
    }

    private static boolean isFlameMonarch(ServerPlayer player) {
        JsonObject row = PlayerRpgRowCache.get(player.getUUID());
        if (row == null) {
            return false;
        }
        return CLASS_KEY.equalsIgnoreCase(stringVal(row, "class_key"));
    }

    private static boolean isInWater(ServerPlayer player) {
        return player.isInWater() || player.isUnderWater();
    }

    private static boolean isLavaOrFireDamage(DamageSource source) {
        return source.is(DamageTypes.LAVA)
                || source.is(DamageTypes.IN_FIRE)
                || source.is(DamageTypes.ON_FIRE)
                || source.is(DamageTypes.HOT_FLOOR)
                || source.is(DamageTypeTags.IS_FIRE);
    }

    private static String stringVal(JsonObject row, String key) {
        if (row == null || !row.has(key) || row.get(key).isJsonNull()) {
            return "";
        }
        return row.get(key).getAsString();
    }
}
