/*
 * Applies the evolution bonuses read through EvolutionBonusReader to gameplay events: faster
 * digging, extra ore drops, dodge, damage reduction and reflection, outgoing damage boosts,
 * stronger healing and periodic regeneration. Incoming damage passes through two handlers. The
 * HIGH priority one changes the amount before normal-priority listeners run, and the LOW priority
 * one reflects whatever amount is left after them. Both damage handlers wrap their work in
 * CombatSafety.enterDamageChain and exitDamageChain, and do nothing when entry is refused.
 * Reflected damage and regeneration are handed to DeferredCombatHelper instead of being applied
 * inside the event.
 */
package br.com.torsania.truperpg.evolution;

import br.com.torsania.truperpg.combat.CombatSafety;
import br.com.torsania.truperpg.combat.DeferredCombatHelper;
import br.com.torsania.truperpg.toollevel.FortuneDropHelper;
import br.com.torsania.truperpg.toollevel.ToolLevelCatalog;
import br.com.torsania.truperpg.toollevel.ToolLevelKind;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class EvolutionBonusGameplayHandler {
    /**
     * Regeneration runs once every 80 ticks, which is every 4 seconds at the standard 20 ticks per
     * second.
     */
    private static final int REGEN_TICK_INTERVAL = 80;

    @SubscribeEvent
    public void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        // Both sides: the client times the digging with the same speed, from its synced attributes.
        Player player = event.getEntity();
        float multiplier = EvolutionBonusReader.miningSpeedMultiplier(player);
        // Multipliers up to 1.001 leave the speed untouched. For example, MINING_SPEED 0.2 plus
        // PICKAXE_SPEED 0.1 give 1.3, which turns a speed of 4.0 into 5.2.
        if (multiplier <= 1.001F) {
            return;
        }
        event.setNewSpeed(event.getNewSpeed() * multiplier);
    }

    @SubscribeEvent
    public void onBlockDrops(BlockDropsEvent event) {
        // Only survival-mode server players get extra drops; creative breaks and blocks broken by
        // non-players are skipped.
        if (!(event.getBreaker() instanceof ServerPlayer player) || player.isCreative()) {
            return;
        }
        // The fortune attribute is rounded to a whole number of rolls, so 2.6 becomes 3 and
        // anything below 0.5 gives no rolls.
        int fortune = Math.round(EvolutionBonusReader.fortuneBonus(player));
        if (fortune <= 0 || event.getDrops().isEmpty() || !FortuneDropHelper.isFortuneBlock(event.getState())) {
            return;
        }

        RandomSource random = event.getLevel().getRandom();
        for (ItemEntity dropEntity : event.getDrops()) {
            ItemStack stack = dropEntity.getItem();
            // Only drops that FortuneDropHelper marks as fortune drops grow; other items from the
            // same block stay unchanged.
            if (stack.isEmpty() || !FortuneDropHelper.isFortuneDrop(stack)) {
                continue;
            }
            int bonus = rollFortuneBonus(random, fortune);
            if (bonus > 0) {
                // The stack is replaced with a resized copy capped at the max stack size. A single
                // item with bonus 2 becomes 3, but 63 with bonus 2 stops at 64.
                dropEntity.setItem(stack.copyWithCount(Math.min(stack.getMaxStackSize(), stack.getCount() + bonus)));
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onIncomingDamageEarly(LivingIncomingDamageEvent event) {
        // When the chain refuses entry the handler returns before the try block, so
        // exitDamageChain is only called after a successful enter.
        if (!CombatSafety.enterDamageChain()) {
            return;
        }
        try {
            LivingEntity victim = event.getEntity();
            if (victim instanceof ServerPlayer player && !player.isCreative()) {
                float dodge = EvolutionBonusReader.valueF(player, TrupeEvolutionBonusType.DODGE_CHANCE);
                // Dodge chance is capped at 75%. A dodge zeroes the hit and returns, skipping both
                // the resistance step and the attacker's outgoing bonuses, while the finally block
                // still exits the chain.
                if (dodge > 0.001F && player.getRandom().nextFloat() < Math.min(0.75F, dodge)) {
                    event.setAmount(0.0F);
                    return;
                }

                // The reader already clamps the reduction to 0..0.85; for example, 10 damage with
                // a reduction of 0.3 becomes 7.
                float reduction = EvolutionBonusReader.outgoingResistanceReduction(player);
                if (reduction > 0.001F) {
                    event.setAmount(CombatSafety.sanitizeDamage(event.getAmount() * (1.0F - reduction)));
                }
            }

            // This runs after the victim's reduction, so when a player hits a player the
            // attacker's bonuses scale the already reduced amount. Self-inflicted damage gets no
            // bonus.
            DamageSource source = event.getSource();
            if (source.getEntity() instanceof ServerPlayer attacker && victim != attacker) {
                applyOutgoingBonuses(attacker, source, victim, event);
            }
        } finally {
            CombatSafety.exitDamageChain();
        }
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public void onIncomingDamageLate(LivingIncomingDamageEvent event) {
        if (!CombatSafety.enterDamageChain()) {
            return;
        }
        try {
            // Reflection reads the amount after normal-priority listeners have changed it,
            // including the early handler's dodge and reduction.
            if (!(event.getEntity() instanceof ServerPlayer defender) || defender.isCreative()) {
                return;
            }
            DamageSource source = event.getSource();
            // Thorns-type hits are not reflected back.
            if (source.is(DamageTypes.THORNS)) {
                return;
            }

            float damage = event.getAmount();
            // Hits of 0.05 or less reflect nothing, and that includes dodged hits set to zero.
            if (damage <= 0.05F) {
                return;
            }

            float reflection = EvolutionBonusReader.valueF(defender, TrupeEvolutionBonusType.DAMAGE_REFLECTION);
            if (reflection > 0.001F && source.getEntity() instanceof LivingEntity attacker && attacker != defender) {
                // Reflection is capped at the full hit: 8 damage with reflection 0.25 sends 2
                // back, and any reflection value above 1 sends all 8.
                float reflected = CombatSafety.sanitizeDamage(damage * Math.min(1.0F, reflection));
                if (reflected > 0.05F) {
                    // The attacker is not hurt inside this event; the amount is scheduled through
                    // DeferredCombatHelper.
                    DeferredCombatHelper.scheduleThornsDamage(defender, attacker, reflected);
                }
            }
        } finally {
            CombatSafety.exitDamageChain();
        }
    }

    @SubscribeEvent
    public void onHeal(LivingHealEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Both healing bonuses add into one multiplier, so a 2-point heal with bonuses of 0.3 and
        // 0.2 becomes 2 × 1.5 = 3.
        float bonus = EvolutionBonusReader.valueF(player, TrupeEvolutionBonusType.HEALING_RECEIVED)
                + EvolutionBonusReader.valueF(player, TrupeEvolutionBonusType.HEALING);
        if (bonus <= 0.001F) {
            return;
        }
        event.setAmount(event.getAmount() * (1.0F + bonus));
    }

    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        // Regeneration runs only on the server and skips creative players.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.isCreative() || player.level().isClientSide()) {
            return;
        }
        // tickCount belongs to each player, so players regenerate on their own 80-tick beats
        // rather than all at once.
        if (player.tickCount % REGEN_TICK_INTERVAL != 0) {
            return;
        }
        float regen = EvolutionBonusReader.valueF(player, TrupeEvolutionBonusType.NATURAL_REGENERATION);
        if (regen <= 0.001F || player.getHealth() >= player.getMaxHealth()) {
            return;
        }
        // Each beat heals a quarter of the attribute value, so regen 2 heals 0.5 every 80 ticks.
        // Results of 0.05 or less are dropped, and so is any beat at full health.
        float heal = CombatSafety.sanitizeDamage(regen * 0.25F);
        if (heal > 0.05F) {
            DeferredCombatHelper.scheduleHeal(player, heal);
        }
    }

    private static void applyOutgoingBonuses(
            ServerPlayer attacker,
            DamageSource source,
            LivingEntity victim,
            LivingIncomingDamageEvent event) {
        // Only damage tagged as a player attack gets bonuses; other damage credited to a player
        // keeps its amount.
        if (!source.is(DamageTypeTags.IS_PLAYER_ATTACK)) {
            return;
        }
        float damage = event.getAmount();
        if (damage <= 0.05F) {
            return;
        }

        ItemStack tool = attacker.getMainHandItem();
        // The main-hand item's kind decides whether SWORD_DAMAGE is added to MELEE_DAMAGE.
        ToolLevelKind kind = ToolLevelCatalog.kindOf(tool);

        float melee = EvolutionBonusReader.valueF(attacker, TrupeEvolutionBonusType.MELEE_DAMAGE);
        if (kind == ToolLevelKind.COMBAT || kind == ToolLevelKind.HYBRID) {
            melee += EvolutionBonusReader.valueF(attacker, TrupeEvolutionBonusType.SWORD_DAMAGE);
        }
        // Bonuses stack in order, each applied to the result of the last. Starting from 10 damage:
        // melee 0.2 gives 12, fire 0.1 gives 13.2, armor and protection pierce of 1 each add 0.1
        // for 13.3, and a crit with CRIT_DAMAGE 0.1 uses the 0.25 floor for 16.625.
        if (melee > 0.001F) {
            damage += damage * melee;
        }

        float fire = EvolutionBonusReader.valueF(attacker, TrupeEvolutionBonusType.FIRE_DAMAGE);
        if (fire > 0.001F) {
            damage += damage * fire;
        }

        float armorPierce = EvolutionBonusReader.valueF(attacker, TrupeEvolutionBonusType.ARMOR_PIERCE);
        float protPierce = EvolutionBonusReader.valueF(attacker, TrupeEvolutionBonusType.PROT_PIERCE);
        float shred = EvolutionBonusReader.valueF(attacker, TrupeEvolutionBonusType.ARMOR_SHRED);
        if (armorPierce > 0.001F || protPierce > 0.001F || shred > 0.001F) {
            // Pierce adds a flat 0.05 per point whatever the hit, while shred adds 15% of the
            // damage so far per point.
            float bonus = (armorPierce + protPierce) * 0.05F + shred * damage * 0.15F;
            damage += bonus;
        }

        float critChance = EvolutionBonusReader.valueF(attacker, TrupeEvolutionBonusType.CRIT_CHANCE);
        // Crit chance is capped at 95%, and a crit always adds at least 25%.
        if (critChance > 0.001F && attacker.getRandom().nextFloat() < Math.min(0.95F, critChance)) {
            float critDamage = EvolutionBonusReader.valueF(attacker, TrupeEvolutionBonusType.CRIT_DAMAGE);
            damage *= 1.0F + Math.max(0.25F, critDamage);
        }

        float knockback = EvolutionBonusReader.valueF(attacker, TrupeEvolutionBonusType.KNOCKBACK);
        if (knockback > 0.001F) {
            // The push uses the x and z parts of the unit vector from attacker to victim, scaled
            // by 0.12 per point, so a level hit with knockback 2 moves the victim 0.24 sideways.
            // The lift is 0.10 plus 0.03 per point, which is 0.16 for knockback 2.
            Vec3 push = victim.position().subtract(attacker.position());
            // Positions closer than 0.01 blocks are skipped, because normalizing a near-zero
            // vector gives no usable direction.
            if (push.lengthSqr() > 1.0e-4) {
                push = push.normalize().scale(0.12 * knockback);
                victim.push(push.x, 0.10 + 0.030 * knockback, push.z);
            }
        }

        // Only the final total goes through sanitizeDamage, not each intermediate step.
        event.setAmount(CombatSafety.sanitizeDamage(damage));
    }

    /**
     * Each fortune point is one independent 33% roll, so fortune 3 yields 0 to 3 extra items,
     * about 1 on average.
     */
    private static int rollFortuneBonus(RandomSource random, int fortune) {
        int bonus = 0;
        for (int i = 0; i < fortune; i++) {
            if (random.nextFloat() < 0.33F) {
                bonus++;
            }
        }
        return bonus;
    }
}
