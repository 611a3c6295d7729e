/*
 * Applies class power passives in combat and on a timer. In the damage event, a defender with
 * thorns_burst sends part of the hit back to a living attacker in a later server task, while a
 * player attacker's passive can ignite, poison or boost a direct player attack. Every 20 ticks,
 * non-creative players with regen_pulse or grass_heal get regeneration or healing at slower fixed
 * intervals.
 */
package br.com.torsania.truperpg.playerclass;

import br.com.torsania.truperpg.combat.CombatSafety;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class ClassPowerHandler {
    /**
     * Both intervals are multiples of 20, so they line up with the once-a-second check in
     * onPlayerTick.
     */
    private static final int REGEN_INTERVAL = 80;
    private static final int GRASS_HEAL_INTERVAL = 60;

    private ClassPowerHandler() {
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (event.getEntity() instanceof ServerPlayer defender) {
            ClassPower defenderPower = ClassPowerCache.activePower(defender);
            if (defenderPower != null && "thorns_burst".equals(defenderPower.passive())
                    && event.getSource().getEntity() instanceof LivingEntity attacker) {
                // Ten percent of the incoming amount: a 20-point hit reflects 2.0, and reflections
                // of 0.05 or less are dropped.
                float reflected = CombatSafety.sanitizeDamage(event.getAmount() * 0.10F);
                if (reflected > 0.05F) {
                    scheduleThornsBurst(defender, attacker, reflected);
                }
            }
        }

        // Both halves can apply to one event, for example when a player hits a player who has
        // thorns_burst.
        if (!(event.getSource().getEntity() instanceof ServerPlayer attacker)) {
            return;
        }
        ClassPower power = ClassPowerCache.activePower(attacker);
        if (power == null || !power.hasPassive()) {
            return;
        }
        if (!(event.getEntity() instanceof LivingEntity victim) || victim == attacker) {
            return;
        }
        DamageSource source = event.getSource();
        // Only damage tagged as a player attack triggers the offensive passives, so other damage
        // from the same player does not.
        if (!source.is(DamageTypeTags.IS_PLAYER_ATTACK)) {
            return;
        }

        switch (power.passive()) {
            // The burn lasts at least 40 ticks and never cuts a longer fire short.
            case "fire_strike" -> victim.setRemainingFireTicks(Math.max(victim.getRemainingFireTicks(), 40));
            case "poison_strike" -> victim.addEffect(new MobEffectInstance(MobEffects.POISON, 60, 0, false, true, true));
            case "crit_strike" -> {
                // A 12% chance multiplies the hit by 1.35, so 10 damage becomes 13.5 before
                // sanitizing.
                if (attacker.getRandom().nextFloat() < 0.12F) {
                    event.setAmount(CombatSafety.sanitizeDamage(event.getAmount() * 1.35F));
                }
            }
            default -> {
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.isCreative()) {
            return;
        }
        if (player.tickCount % 20 != 0) {
            return;
        }
        ClassPower power = ClassPowerCache.activePower(player);
        if (power == null || !power.hasPassive()) {
            return;
        }

        switch (power.passive()) {
            case "regen_pulse" -> {
                if (player.tickCount % REGEN_INTERVAL == 0 && player.getHealth() < player.getMaxHealth()) {
                    player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 50, 0, false, false, true));
                }
            }
            case "grass_heal" -> {
                // Passes on every third run and heals 1 health point, half a heart.
                if (player.tickCount % GRASS_HEAL_INTERVAL == 0 && isOnGrass(player)) {
                    player.heal(1.0F);
                }
            }
            default -> {
            }
        }
    }

    private static boolean isOnGrass(ServerPlayer player) {
        // Checks only the block directly under the player's block position.
        BlockPos below = player.blockPosition().below();
        BlockState state = player.level().getBlockState(below);
        return state.is(BlockTags.DIRT)
                || state.is(BlockTags.SAND)
                || state.is(Blocks.GRASS_BLOCK);
    }

    private static void scheduleThornsBurst(ServerPlayer defender, LivingEntity attacker, float damage) {
        MinecraftServer server = defender.level().getServer();
        if (server == null) {
            return;
        }
        int attackerId = attacker.getId();
        // Queued as a server task at the current tick, so the reflected hurt runs outside this
        // damage event; only the attacker's entity id is kept.
        server.schedule(new TickTask(server.getTickCount(), () -> applyThornsBurst(defender, attackerId, damage)));
    }

    private static void applyThornsBurst(ServerPlayer defender, int attackerId, float damage) {
        if (defender.isRemoved() || !defender.isAlive()) {
            return;
        }
        // The attacker is looked up again by id, and skipped if gone, dead or the defender itself.
        Entity entity = defender.level().getEntity(attackerId);
        if (!(entity instanceof LivingEntity attacker) || attacker == defender || attacker.isDeadOrDying()) {
            return;
        }
        // When CombatSafety refuses the chain no reflected damage is dealt; the finally block
        // exits the chain even if hurt throws.
        if (!CombatSafety.enterDamageChain()) {
            return;
        }
        try {
            attacker.hurt(defender.damageSources().thorns(defender), damage);
            attacker.setRemainingFireTicks(Math.max(attacker.getRemainingFireTicks(), 20));
        } finally {
            CombatSafety.exitDamageChain();
        }
    }
}
