/*
 * Applies weapon enchantment effects when a server-side player hurts or kills a living entity,
 * reading each level from the player's main-hand item. On incoming damage, the on-hit effects run
 * first: status effects, pushes, experience theft, Rage on the attacker and Thunder. The damage
 * modifiers run second, changing the same event amount in a fixed order. On a kill, onDeath rolls
 * for a player head drop and for Curse of Death backlash.
 */
package br.com.torsania.truperpg.enchant.trupe.handler;

import br.com.torsania.truperpg.enchant.trupe.TrupeEnchantmentHelper;
import br.com.torsania.truperpg.enchant.trupe.TrupeEnchantments;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public final class TrupeWeaponEnchantmentHandler {

    @SubscribeEvent
    public void onIncomingDamage(LivingIncomingDamageEvent event) {
        // The source entity decides the attacker, so for projectile damage the shooter's current
        // main-hand item is read as the weapon.
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
        ItemStack weapon = player.getMainHandItem();
        if (weapon.isEmpty()) return;

        if (!(event.getEntity() instanceof LivingEntity target)) return;

        // On-hit effects run first, so Thunder's flat bonus is added before Double Strike and
        // Temper multiply the amount.
        applyOnHitEffects(player, target, weapon, event);
        applyDamageModifiers(player, target, weapon, event);
    }

    private static void applyOnHitEffects(ServerPlayer player, LivingEntity target, ItemStack weapon, LivingIncomingDamageEvent event) {
        int blindness = TrupeEnchantmentHelper.getLevel(weapon, TrupeEnchantments.BLINDNESS);
        // Durations are in ticks, at 20 per second, so Blindness at level 2 lasts 80 ticks, which
        // is four seconds.
        if (blindness > 0) target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 40 * blindness, 0));

        int confusion = TrupeEnchantmentHelper.getLevel(weapon, TrupeEnchantments.CONFUSION);
        if (confusion > 0) target.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 40 * confusion, 0));

        int exhaust = TrupeEnchantmentHelper.getLevel(weapon, TrupeEnchantments.EXHAUST);
        // Amplifier 1 gives level II of the effect.
        if (exhaust > 0) target.addEffect(new MobEffectInstance(MobEffects.HUNGER, 60 * exhaust, 1));

        int iceAspect = TrupeEnchantmentHelper.getLevel(weapon, TrupeEnchantments.ICE_ASPECT);
        if (iceAspect > 0) {
            target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 60 * iceAspect, 1));
            // Frozen ticks grow by 80 per level but are capped at the amount needed to be fully
            // frozen.
            target.setTicksFrozen(Math.min(target.getTicksRequiredToFreeze(), target.getTicksFrozen() + 80 * iceAspect));
        }

        int wither = TrupeEnchantmentHelper.getLevel(weapon, TrupeEnchantments.WITHER);
        if (wither > 0) target.addEffect(new MobEffectInstance(MobEffects.WITHER, 60 * wither, 0));

        int paralyze = TrupeEnchantmentHelper.getLevel(weapon, TrupeEnchantments.PARALYZE);
        if (paralyze > 0) target.addEffect(new MobEffectInstance(MobEffects.MINING_FATIGUE, 40 * paralyze, 2));

        int sonic = TrupeEnchantmentHelper.getLevel(weapon, TrupeEnchantments.SONIC);
        // The chance is 0.2 per level and the strength 0.5 per level, so level 2 gives a 40%
        // chance of a 1.0 knockback.
        if (sonic > 0 && player.getRandom().nextFloat() < 0.2f * sonic) {
            target.knockback(0.5f * sonic, player.getX() - target.getX(), player.getZ() - target.getZ());
        }

        int surprise = TrupeEnchantmentHelper.getLevel(weapon, TrupeEnchantments.SURPRISE);
        if (surprise > 0 && player.getRandom().nextFloat() < 0.1f * surprise) {
            // The upward push is 1.2 plus 0.3 per level, which is 1.8 at level 2.
            target.push(0, 1.2 + surprise * 0.3, 0);
        }

        int swiper = TrupeEnchantmentHelper.getLevel(weapon, TrupeEnchantments.SWIPER);
        if (swiper > 0 && target instanceof Player victim) {
            // Takes up to the enchantment level in experience levels, but never more than the
            // victim has: a level-1 victim hit with Swiper 3 loses one level.
            int steal = Math.min(victim.experienceLevel, swiper);
            if (steal > 0) {
                victim.giveExperienceLevels(-steal);
                player.giveExperienceLevels(steal);
            }
        }

        int rage = TrupeEnchantmentHelper.getLevel(weapon, TrupeEnchantments.RAGE);
        // Strength goes on the attacker for 60 ticks, with amplifier level minus one, so Rage 1
        // gives Strength I.
        if (rage > 0) player.addEffect(new MobEffectInstance(MobEffects.STRENGTH, 60, rage - 1));

        int thunder = TrupeEnchantmentHelper.getLevel(weapon, TrupeEnchantments.THUNDER);
        // The bonus damage equals the level. It is added whenever the roll passes on a server
        // level, even if no bolt could be created.
        if (thunder > 0 && player.getRandom().nextFloat() < 0.12f * thunder && player.level() instanceof ServerLevel serverLevel) {
            LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(serverLevel, EntitySpawnReason.TRIGGERED);
            if (bolt != null) {
                bolt.snapTo(target.getX(), target.getY(), target.getZ(), 0f, 0f);
                serverLevel.addFreshEntity(bolt);
            }
            event.setAmount(event.getAmount() + thunder);
        }
    }

    private static void applyDamageModifiers(ServerPlayer player, LivingEntity target, ItemStack weapon, LivingIncomingDamageEvent event) {
        int bane = TrupeEnchantmentHelper.getLevel(weapon, TrupeEnchantments.BANE_OF_NETHERSPAWN);
        // Any fire-immune target takes the bonus, 1.5 damage per level.
        if (bane > 0 && target.fireImmune()) {
            event.setAmount(event.getAmount() + 1.5f * bane);
        }

        int villageDefender = TrupeEnchantmentHelper.getLevel(weapon, TrupeEnchantments.VILLAGE_DEFENDER);
        if (villageDefender > 0 && isIllager(target)) {
            event.setAmount(event.getAmount() + villageDefender);
        }

        int doubleStrike = TrupeEnchantmentHelper.getLevel(weapon, TrupeEnchantments.DOUBLE_STRIKE);
        if (doubleStrike > 0 && player.getRandom().nextFloat() < 0.15f * doubleStrike) {
            // Doubling applies to the amount as it stands, including the flat bonuses added before
            // it.
            event.setAmount(event.getAmount() * 2f);
        }

        int temper = TrupeEnchantmentHelper.getLevel(weapon, TrupeEnchantments.TEMPER);
        if (temper > 0) {
            // missing is the fraction of health lost. At 10 of 20 health it is 0.5, so Temper 2
            // multiplies damage by 1 + 0.5 × 2 × 0.25 = 1.25; at full health there is no bonus.
            float missing = 1f - (player.getHealth() / player.getMaxHealth());
            event.setAmount(event.getAmount() * (1f + missing * temper * 0.25f));
        }

        int infernus = TrupeEnchantmentHelper.getLevel(weapon, TrupeEnchantments.INFERNUS);
        if (infernus > 0 && weapon.is(Items.TRIDENT)) {
            // Sets the fire time outright to 80 ticks per level instead of adding to any remaining
            // fire.
            target.setRemainingFireTicks(80 * infernus);
        }
    }

    @SubscribeEvent
    public void onDeath(LivingDeathEvent event) {
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
        // The weapon is whatever the killer holds in the main hand at the moment of the kill.
        ItemStack weapon = player.getMainHandItem();

        int decapitator = TrupeEnchantmentHelper.getLevel(weapon, TrupeEnchantments.DECAPITATOR);
        // Only player victims count, with a 10% chance per level; the head is a plain player head
        // dropped from the killer.
        if (decapitator > 0 && player.getRandom().nextFloat() < 0.10f * decapitator && event.getEntity() instanceof Player) {
            player.drop(new ItemStack(Items.PLAYER_HEAD), false);
        }

        int curseDeath = TrupeEnchantmentHelper.getLevel(weapon, TrupeEnchantments.CURSE_OF_DEATH);
        if (curseDeath > 0 && event.getEntity() instanceof Player && player.getRandom().nextFloat() < 0.05f * curseDeath) {
            // Hurts the killer with magic damage equal to a quarter of their max health, at a 5%
            // chance per level on player kills.
            player.hurt(player.level().damageSources().source(DamageTypes.MAGIC), player.getMaxHealth() * 0.25f);
        }
    }

    // Matches illager-family mobs by their registry path
    private static boolean isIllager(LivingEntity entity) {
        // Takes the path of the type's registry key without its namespace and matches it by
        // substring, so any type whose path contains one of these words counts.
        String type = entity.getType().builtInRegistryHolder().key().identifier().getPath();
        return type.contains("illager") || type.contains("vex") || type.contains("evoker") || type.contains("vindicator") || type.contains("pillager");
    }
}
