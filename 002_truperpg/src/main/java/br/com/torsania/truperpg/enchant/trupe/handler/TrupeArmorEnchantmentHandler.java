/*
 * Applies armor enchantments to players through two event handlers that share no state. On the
 * server, onPlayerTick runs once per second and refreshes short passive effects, heals or feeds
 * the wearer. onIncomingDamage runs as a player is about to take damage: it punishes a living
 * attacker, scales elemental damage (checked by isElemental) and lowers fall distance. Levels come
 * either from one slot through getLevel or from maxEquippedLevel.
 */
package br.com.torsania.truperpg.enchant.trupe.handler;

import br.com.torsania.truperpg.enchant.trupe.TrupeEnchantmentHelper;
import br.com.torsania.truperpg.enchant.trupe.TrupeEnchantments;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class TrupeArmorEnchantmentHandler {

    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Game time counts ticks, so this body runs once every 20 ticks, about once a second. Each
        // timed effect lasts longer than 20 ticks, so it is renewed before it runs out while its
        // condition holds.
        if (player.level().getGameTime() % 20L != 0L) {
            return;
        }
        int nightVision = TrupeEnchantmentHelper.getLevel(player, EquipmentSlot.HEAD, TrupeEnchantments.NIGHT_VISION);
        if (nightVision > 0) {
            // The flags make the effect ambient, with no particles but a shown icon; 300 ticks is
            // 15 seconds.
            player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 300, 0, true, false, true));
        }

        int regrowth = TrupeEnchantmentHelper.maxEquippedLevel(player, TrupeEnchantments.REGROWTH);
        if (regrowth > 0 && player.getHealth() < player.getMaxHealth()) {
            // Heals half a point per level each second: level 2 restores 1.0 health per second
            // until health is full.
            player.heal(0.5F * regrowth);
        }

        int saturation = TrupeEnchantmentHelper.maxEquippedLevel(player, TrupeEnchantments.SATURATION);
        if (saturation > 0 && player.getFoodData().needsFood()) {
            // Adds one food point with a saturation modifier of 0.5 per level, and only while the
            // food bar is not full.
            player.getFoodData().eat(1, 0.5F * saturation);
        }

        int aquaman = TrupeEnchantmentHelper.maxEquippedLevel(player, TrupeEnchantments.AQUAMAN);
        if (aquaman > 0 && player.isInWater()) {
            player.addEffect(new MobEffectInstance(MobEffects.WATER_BREATHING, 60, 0, true, false, true));
            player.addEffect(new MobEffectInstance(MobEffects.DOLPHINS_GRACE, 60, 0, true, false, true));
        }

        int bunnyHop = TrupeEnchantmentHelper.getLevel(player, EquipmentSlot.FEET, TrupeEnchantments.BUNNY_HOP);
        if (bunnyHop > 0) {
            player.addEffect(new MobEffectInstance(MobEffects.JUMP_BOOST, 40, bunnyHop - 1, true, false, true));
        }

        int hardened = TrupeEnchantmentHelper.maxEquippedLevel(player, TrupeEnchantments.HARDENED);
        if (hardened > 0 && player.hurtTime > 0) {
            player.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 40, hardened - 1, true, false, true));
        }
    }

    @SubscribeEvent
    public void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof Player victim)) {
            return;
        }
        // getEntity is the responsible entity, so the shooter is affected when the player is hit
        // by a projectile.
        if (event.getSource().getEntity() instanceof LivingEntity attacker) {
            // Cold steel gives Mining Fatigue II (amplifier 1) for 60 ticks per level, for example
            // 120 ticks at level 2.
            int coldSteel = TrupeEnchantmentHelper.maxEquippedLevel(victim, TrupeEnchantments.COLD_STEEL);
            if (coldSteel > 0) {
                attacker.addEffect(new MobEffectInstance(MobEffects.MINING_FATIGUE, 60 * coldSteel, 1));
            }

            int darknessCloak = TrupeEnchantmentHelper.maxEquippedLevel(victim, TrupeEnchantments.DARKNESS_CLOAK);
            if (darknessCloak > 0) {
                attacker.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 40 * darknessCloak, 0));
            }

            int fireShield = TrupeEnchantmentHelper.maxEquippedLevel(victim, TrupeEnchantments.FIRE_SHIELD);
            if (fireShield > 0) {
                // Sets the fire timer instead of adding to it, so level 2 leaves exactly 120 ticks
                // of burning.
                attacker.setRemainingFireTicks(60 * fireShield);
            }

            int iceShield = TrupeEnchantmentHelper.maxEquippedLevel(victim, TrupeEnchantments.ICE_SHIELD);
            if (iceShield > 0) {
                attacker.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 60 * iceShield, 1));
                // Frozen ticks are added to the current value, so repeated hits stack; Slowness II
                // lasts 60 ticks per level.
                attacker.setTicksFrozen(attacker.getTicksFrozen() + 60 * iceShield);
            }
        }

        int elemental = TrupeEnchantmentHelper.maxEquippedLevel(victim, TrupeEnchantments.ELEMENTAL_PROTECTION);
        if (elemental > 0 && isElemental(event)) {
            // Cuts elemental damage by 10% per level, whatever the attacker: at level 3 a 10-point
            // hit becomes 10 × 0.7 = 7.
            event.setAmount(event.getAmount() * (1.0F - 0.1F * elemental));
        }

        int rebound = TrupeEnchantmentHelper.getLevel(victim, EquipmentSlot.FEET, TrupeEnchantments.REBOUND);
        if (rebound > 0) {
            // Rebound runs first and sets fall distance to zero, so with both boot enchantments
            // the pairar check below sees 0 and does nothing.
            victim.resetFallDistance();
        }
        int pairar = TrupeEnchantmentHelper.getLevel(victim, EquipmentSlot.FEET, TrupeEnchantments.PAIRAR);
        // Subtracts the level in blocks from falls longer than 2 blocks, never going below zero: a
        // 10-block fall at level 3 becomes 7.
        if (pairar > 0 && victim.fallDistance > 2.0) {
            victim.fallDistance = Math.max(0.0, victim.fallDistance - pairar);
        }
    }

    private static boolean isElemental(LivingIncomingDamageEvent event) {
        // A holder without a registry key is never counted as elemental.
        Optional<ResourceKey<DamageType>> key = event.getSource().typeHolder().unwrapKey();
        if (key.isEmpty()) {
            return false;
        }
        String path = key.get().identifier().getPath();
        // Matching substrings of the path covers several types at once, such as in_fire, on_fire,
        // freeze, magic, indirect_magic and lightning_bolt.
        return path.contains("fire") || path.contains("freeze") || path.contains("magic") || path.contains("lightning");
    }
}
