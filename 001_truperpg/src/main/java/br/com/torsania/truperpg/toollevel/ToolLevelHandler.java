/*
 * Turns game events into tool and armor leveling: breaking blocks and killing mobs give XP to the
 * held tool, and the bonuses that ToolLevelStorage derives from its level raise mining speed, add
 * to drops, repair durability, add damage and knockback, cut incoming damage, strike back with
 * thorns and grant regeneration. Most handlers read the main-hand item, check with
 * ToolLevelCatalog that it is levelable and of the right kind, then read its bonuses. Damage work
 * is bracketed by CombatSafety's enter/exit damage-chain pair, and thorns hits are put on the
 * server task queue instead of running at once.
 */
package br.com.torsania.truperpg.toollevel;

import br.com.torsania.truperpg.TrupeNotify;
import br.com.torsania.truperpg.combat.CombatSafety;
import br.com.torsania.truperpg.doador.DoadorBuffService;
import br.com.torsania.truperpg.evolution.EvolutionAttributeApplier;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Event subscriber that applies tool and armor level bonuses. Every handler returns
 * early while the feature is disabled in config.
 */
public final class ToolLevelHandler {
    /**
     * Regeneration is refreshed every 80 ticks with a 100-tick effect, so a new effect is added
     * before the previous one runs out.
     */
    private static final int REGEN_TICK_INTERVAL = 80;
    /**
     * Twenty ticks is one second at the standard server tick rate.
     */
    private static final int VITALITY_SYNC_INTERVAL = 20;

    @SubscribeEvent
    public void onBlockBreak(PlayerEvent.BreakSpeed event) {
        if (!ToolLevelConfig.enabled()) {
            return;
        }
        Player player = event.getEntity();
        ItemStack tool = player.getMainHandItem();
        if (!ToolLevelCatalog.isLevelable(tool)) {
            return;
        }
        ToolLevelKind kind = ToolLevelCatalog.kindOf(tool);
        if (kind != ToolLevelKind.MINING && kind != ToolLevelKind.HYBRID) {
            return;
        }
        // This event can fire for a client-side player, so the bonuses are then read without the
        // player-specific overload.
        ToolLevelBonuses bonuses = player instanceof ServerPlayer sp
            ? ToolLevelStorage.bonusesOf(tool, sp)
            : ToolLevelStorage.bonusesOf(tool);
        // The speed is only ever multiplied upward: a multiplier of 1.0 or below leaves the
        // vanilla speed unchanged.
        if (bonuses.speedMultiplier() > 1.0F) {
            event.setNewSpeed(event.getNewSpeed() * bonuses.speedMultiplier());
        }
    }

    @SubscribeEvent
    public void onBlockDrops(BlockDropsEvent event) {
        if (!ToolLevelConfig.enabled() || !(event.getBreaker() instanceof ServerPlayer player)) {
            return;
        }
        // Creative breaks give no XP, no extra drops and no repair.
        if (player.isCreative()) {
            return;
        }
        ItemStack tool = player.getMainHandItem();
        if (!ToolLevelCatalog.isLevelable(tool)) {
            return;
        }
        ToolLevelKind kind = ToolLevelCatalog.kindOf(tool);
        if (kind != ToolLevelKind.MINING && kind != ToolLevelKind.HYBRID) {
            return;
        }
        ToolLevelService.grantBlockXp(player, tool);
        int fortune = ToolLevelStorage.bonusesOf(tool, player).fortune();
        // Extra drops need a positive fortune bonus, a block that FortuneDropHelper accepts and,
        // for each stack, a drop it accepts.
        if (fortune > 0 && !event.getDrops().isEmpty() && FortuneDropHelper.isFortuneBlock(event.getState())) {
            RandomSource random = event.getLevel().getRandom();
            for (ItemEntity dropEntity : event.getDrops()) {
                ItemStack stack = dropEntity.getItem();
                if (stack.isEmpty() || !FortuneDropHelper.isFortuneDrop(stack)) {
                    continue;
                }
                int bonus = rollBonusCount(random, fortune);
                if (bonus > 0) {
                    // The new count is capped at the stack's maximum, so a stack already full gets
                    // nothing extra.
                    dropEntity.setItem(stack.copyWithCount(Math.min(stack.getMaxStackSize(), stack.getCount() + bonus)));
                }
            }
        }
        // Runs after the drop handling, on the same main-hand stack that earned the XP.
        restoreToolDurability(player, tool);
    }

    private static void restoreToolDurability(ServerPlayer player, ItemStack tool) {
        if (!tool.isDamageableItem()) {
            return;
        }
        ToolLevelBonuses bonuses = ToolLevelStorage.bonusesOf(tool, player);
        // An undamaged tool is skipped, so the damage value never drops below zero.
        if (bonuses.durability() <= 0 || tool.getDamageValue() <= 0) {
            return;
        }
        RandomSource random = player.getRandom();
        // Each durability point adds 10% chance up to 75%: 3 points give 0.30 and 8 or more points
        // give 0.75. A success repairs exactly one point.
        float chance = Math.min(0.75F, bonuses.durability() * 0.10F);
        if (random.nextFloat() < chance) {
            tool.setDamageValue(tool.getDamageValue() - 1);
        }
    }

    @SubscribeEvent
    public void onMobDeath(LivingDeathEvent event) {
        if (!ToolLevelConfig.enabled()) {
            return;
        }
        DamageSource source = event.getSource();
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (player.isCreative()) {
            return;
        }
        ItemStack tool = player.getMainHandItem();
        if (!ToolLevelCatalog.isLevelable(tool)) {
            return;
        }
        ToolLevelKind kind = ToolLevelCatalog.kindOf(tool);
        if (kind != ToolLevelKind.COMBAT && kind != ToolLevelKind.HYBRID) {
            return;
        }
        LivingEntity victim = event.getEntity();
        // A quarter of the victim's max health, at least 1: 20 max health adds 5, and 2 max health
        // gives 0, which is raised to 1.
        int bonusXp = Math.max(1, (int) (victim.getMaxHealth() / 4.0F));
        int baseXp = ToolLevelConfig.xpMob() + bonusXp;
        // Initializing before levelOf makes the previous level come from the stored data, so the
        // level comparison below is valid.
        ToolLevelStorage.ensureInitialized(tool);
        int previousLevel = ToolLevelStorage.levelOf(tool);
        // Bonuses are read before addXp, so the XP multiplier is the one from before any level-up.
        ToolLevelBonuses bonuses = ToolLevelStorage.bonusesOf(tool, player);
        int withDonor = DoadorBuffService.scaleToolXp(player, baseXp);
        // Donor scaling is applied first, then the tool's own XP multiplier. The result is rounded
        // and is at least 1 XP per kill.
        int adjusted = Math.max(1, Math.round(withDonor * bonuses.experienceMultiplier()));
        ToolLevelStorage.addXp(tool, adjusted);
        int newLevel = ToolLevelStorage.levelOf(tool);
        // Several levels can be gained from one kill, and the message shows only the final level.
        if (newLevel > previousLevel) {
            TrupeNotify.actionBar(player,
                "Ferramenta nivel " + newLevel + "! Pressione K para evoluir.");
        }
    }

    @SubscribeEvent
    public void onMobDrops(LivingDropsEvent event) {
        if (!ToolLevelConfig.enabled() || !(event.getSource().getEntity() instanceof ServerPlayer player)) {
            return;
        }
        ItemStack tool = player.getMainHandItem();
        if (!ToolLevelCatalog.isLevelable(tool)) {
            return;
        }
        ToolLevelKind kind = ToolLevelCatalog.kindOf(tool);
        if (kind != ToolLevelKind.COMBAT && kind != ToolLevelKind.HYBRID) {
            return;
        }
        // Looting rolls every non-empty drop, unlike fortune, which filters by block and item.
        int looting = ToolLevelStorage.bonusesOf(tool, player).looting();
        if (looting <= 0 || event.getDrops().isEmpty()) {
            return;
        }
        RandomSource random = event.getEntity().getRandom();
        for (ItemEntity dropEntity : event.getDrops()) {
            ItemStack stack = dropEntity.getItem();
            if (stack.isEmpty()) {
                continue;
            }
            int extra = rollBonusCount(random, looting);
            if (extra > 0) {
                dropEntity.setItem(stack.copyWithCount(Math.min(stack.getMaxStackSize(), stack.getCount() + extra)));
            }
        }
    }

    @SubscribeEvent
    public void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!ToolLevelConfig.enabled()) {
            return;
        }
        // Sanitizing first means the amount is sanitized even when the damage chain cannot be
        // entered and no bonuses apply.
        event.setAmount(CombatSafety.sanitizeDamage(event.getAmount()));
        // The matching exit runs in finally only after a successful enter, so each enter is
        // balanced by exactly one exit.
        if (!CombatSafety.enterDamageChain()) {
            return;
        }
        try {
        DamageSource source = event.getSource();
        LivingEntity victim = event.getEntity();

        // Attacker bonuses are applied before the armor reduction, so protection scales the
        // increased amount. For example, 6 damage with sharpness 2 becomes 8, and 5 protection
        // then cuts 20%, giving 6.4.
        if (source.getEntity() instanceof Player attacker && victim != attacker) {
            applyOutgoingCombatBonuses(attacker, source, victim, event);
        }

        // Hitting yourself skips the attacker bonuses, but the player's own armor effects still
        // apply.
        if (victim instanceof ServerPlayer player && !player.isCreative()) {
            applyIncomingArmorEffects(player, source, event);
        }
        // Sanitized again because both helpers change the amount.
        event.setAmount(CombatSafety.sanitizeDamage(event.getAmount()));
        } finally {
            CombatSafety.exitDamageChain();
        }
    }

    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        if (!ToolLevelConfig.enabled()) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player) || player.isCreative() || player.level().isClientSide()) {
            return;
        }
        // Vitality and held-item attributes are checked every second, so they catch changes that
        // fire no equipment event.
        if (player.tickCount % VITALITY_SYNC_INTERVAL == 0) {
            ArmorVitalityApplier.apply(player);
            syncHeldEvolutionAttributes(player);
        }
        if (player.tickCount % REGEN_TICK_INTERVAL != 0) {
            return;
        }
        int regenLevel = ToolLevelService.totalArmorRegeneration(player);
        if (regenLevel <= 0) {
            return;
        }
        int amplifier = CombatSafety.effectAmplifierFromLevel(regenLevel);
        // The effect is not ambient and shows no particles, but it does show its icon.
        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100, amplifier, false, false, true));
    }

    @SubscribeEvent
    public void onEquipmentChange(LivingEquipmentChangeEvent event) {
        if (!ToolLevelConfig.enabled() || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Every slot change resyncs held attributes, but vitality is recomputed only when an armor
        // slot changed.
        syncHeldEvolutionAttributes(player);
        if (event.getSlot().isArmor()) {
            ArmorVitalityApplier.apply(player);
        }
    }

    private static void syncHeldEvolutionAttributes(ServerPlayer player) {
        if (player == null || player.level().isClientSide()) {
            return;
        }
        EvolutionAttributeApplier.applyAllEquipment(player);
    }

    private static void applyOutgoingCombatBonuses(Player attacker, DamageSource source, LivingEntity victim,
        LivingIncomingDamageEvent event) {
        ItemStack tool = attacker.getMainHandItem();
        if (!ToolLevelCatalog.isLevelable(tool)) {
            return;
        }
        ToolLevelKind kind = ToolLevelCatalog.kindOf(tool);
        if (kind != ToolLevelKind.COMBAT && kind != ToolLevelKind.HYBRID) {
            return;
        }
        // Only direct player attacks in the IS_PLAYER_ATTACK tag get sharpness and knockback.
        if (!source.is(DamageTypeTags.IS_PLAYER_ATTACK)) {
            return;
        }
        ToolLevelBonuses bonuses = attacker instanceof ServerPlayer sp
            ? ToolLevelStorage.bonusesOf(tool, sp)
            : ToolLevelStorage.bonusesOf(tool);
        if (bonuses.sharpness() > 0) {
            // Sharpness adds flat damage, one point per bonus level.
            event.setAmount(CombatSafety.sanitizeDamage(event.getAmount() + bonuses.sharpness()));
        }
        if (bonuses.knockback() > 0) {
            Vec3 push = victim.position().subtract(attacker.position());
            // When the attacker and victim are almost in the same place the direction cannot be
            // normalized, so no push is applied.
            if (push.lengthSqr() > 1.0E-4) {
                // With knockback 2 the push is 0.3 horizontally, away from the attacker, and 0.12
                // + 0.08 = 0.2 upward.
                push = push.normalize().scale(0.15 * bonuses.knockback());
                victim.push(push.x, 0.12 + 0.04 * bonuses.knockback(), push.z);
            }
        }
    }

    private static void applyIncomingArmorEffects(ServerPlayer player, DamageSource source, LivingIncomingDamageEvent event) {
        float damage = event.getAmount();
        if (damage <= 0.0F) {
            return;
        }

        // Thorns damage gives no armor XP and causes no thorns in return, so two thorns wearers
        // cannot keep hitting each other.
        boolean thornsRetaliation = source.is(DamageTypes.THORNS);
        if (!thornsRetaliation) {
            // XP is based on the damage before protection reduces it.
            ToolLevelService.grantArmorDamageXp(player, damage);
        }

        int protection = ToolLevelService.totalArmorProtection(player);
        if (protection > 0) {
            // Each protection point cuts 4%, capped at 80% from 20 points: 10 points turn 10
            // damage into 6.
            float reduction = Math.min(0.80F, protection * 0.04F);
            event.setAmount(CombatSafety.sanitizeDamage(Math.max(0.0F, damage * (1.0F - reduction))));
        }

        if (thornsRetaliation) {
            return;
        }
        int thorns = ToolLevelService.totalArmorThorns(player);
        // The summed thorns level is used directly as the retaliation damage, so thorns 3 deals 3
        // damage.
        if (thorns > 0 && source.getEntity() instanceof LivingEntity attacker && attacker != player && !attacker.isDeadOrDying()) {
            scheduleThornsRetaliation(player, attacker, thorns);
        }
    }

    /**
     * Defers thorns retaliation to the server task queue so that {@code hurt}
     * is not called from inside the incoming damage hook.
     */
    private static void scheduleThornsRetaliation(ServerPlayer defender, LivingEntity attacker, float thornsDamage) {
        MinecraftServer server = defender.level().getServer();
        if (server == null) {
            return;
        }
        float damage = CombatSafety.sanitizeDamage(thornsDamage);
        if (damage <= 0.0F) {
            return;
        }
        // The attacker's id is stored instead of the entity, and the entity is looked up again
        // when the task runs, in case it has left or died by then.
        int attackerId = attacker.getId();
        server.schedule(new TickTask(server.getTickCount(), () -> applyThornsRetaliation(defender, attackerId, damage)));
    }

    private static void applyThornsRetaliation(ServerPlayer defender, int attackerId, float damage) {
        // Both entities are checked again here because their state can change before the task
        // runs.
        if (defender.isRemoved() || !defender.isAlive()) {
            return;
        }
        Entity entity = defender.level().getEntity(attackerId);
        if (!(entity instanceof LivingEntity attacker) || attacker == defender || attacker.isDeadOrDying()) {
            return;
        }
        // Uses the same damage-chain guard as onIncomingDamage, with the exit in finally, and
        // skips the hit if the chain cannot be entered.
        if (!CombatSafety.enterDamageChain()) {
            return;
        }
        try {
            attacker.hurt(defender.level().damageSources().thorns(defender), damage);
        } finally {
            CombatSafety.exitDamageChain();
        }
    }

    /**
     * Makes one roll per bonus level, and each roll succeeds when nextInt(level + 2) is 2 or more,
     * a chance of level/(level + 2). Level 1 gives one roll at 1/3, level 2 gives two rolls at 1/2
     * each (1 extra on average), and level 3 gives three rolls at 3/5 (1.8 on average). Zero or
     * negative levels return 0.
     */
    private static int rollBonusCount(RandomSource random, int level) {
        int total = 0;
        for (int i = 0; i < level; i++) {
            if (random.nextInt(level + 2) > 1) {
                total++;
            }
        }
        return total;
    }
}
