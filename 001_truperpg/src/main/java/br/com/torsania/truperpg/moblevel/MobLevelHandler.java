/*
 * Runs the mob level lifecycle on the server. When a mob joins, and then once every 20 of its
 * ticks, ensureInitialized either gives it a starting level from MobLevelSqliteStore plus an
 * optional donor roll, or reapplies attributes when the stored state and the mob's modifiers or
 * gear disagree. applyLevel writes the state, then applies the level modifiers, then the buff
 * variant or a clearing of donor traits. Deaths move the type's spawn level forward in the store
 * and strip a variant's equipment, and the periodic server tick flushes dirty store entries. Joins
 * and entity ticks are ignored while MobLevelStartupPurge reports an active purge.
 */
package br.com.torsania.truperpg.moblevel;

import br.com.torsania.truperpg.playerclass.SummonedMobHelper;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class MobLevelHandler {
    private MobLevelHandler() {}

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // 200 ticks is 10 seconds at the standard 20 ticks per second.
        if (event.getServer().getTickCount() % MobLevelConstants.SQLITE_FLUSH_INTERVAL_TICKS != 0) {
            return;
        }
        MobLevelSqliteStore.flushDirty();
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // Cancelled joins and client-side joins never get a level.
        if (event.isCanceled() || event.getLevel().isClientSide()) {
            return;
        }
        if (MobLevelStartupPurge.isPurgeActive()) {
            return;
        }
        if (event.getEntity() instanceof Mob mob && isEligible(mob)) {
            ensureInitialized(mob);
        }
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        if (MobLevelStartupPurge.isPurgeActive()) {
            return;
        }
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        // Each mob is checked once every 20 of its own ticks, so checks are spread out across
        // mobs.
        if (event.getEntity().tickCount % 20 != 0) {
            return;
        }
        if (event.getEntity() instanceof Mob mob && isEligible(mob)) {
            // Fast path for leveled mobs that need no reapply. Level-0 mobs and mobs that need a
            // reapply always go on to the full check.
            if (resolveLevel(mob) > 0
                    && !needsAttributeReapply(mob, mob.getData(MobLevelAttachments.MOB_LEVEL))) {
                return;
            }
            // Covers new mobs and mobs whose stored state no longer matches their modifiers or
            // gear.
            ensureInitialized(mob);
        }
    }

    @SubscribeEvent
    public static void onMobDeath(LivingDeathEvent event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        if (event.getEntity() instanceof Mob mob && isEligible(mob)) {
            // Empties every armor and hand slot of a buff variant.
            if (MobLevelBuffVariants.hasBuffVariant(mob)) {
                clearBuffGear(mob);
            }
            // Every eligible death, bosses included, moves that type's spawn level forward.
            MobLevelSqliteStore.advanceAfterKill(mob.getType());
        }
    }

    /** Buff variants never drop their marker gear. */
    @SubscribeEvent
    public static void onMobDrops(LivingDropsEvent event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        if (!(event.getEntity() instanceof Mob mob) || !MobLevelBuffVariants.hasBuffVariant(mob)) {
            return;
        }
        // Removes every iron chestplate from a variant's drops, even one that is not the marker.
        event.getDrops().removeIf(drop -> MobLevelBuffVariants.isBuffVariantGear(drop.getItem()));
    }

    /**
     * Mobs with an owner are excluded first. Bosses then pass whatever their category, and all
     * other mobs pass only if they are MONSTER.
     */
    public static boolean isEligible(Mob mob) {
        if (SummonedMobHelper.ownerOf(mob) != null) {
            return false;
        }
        if (MobLevelBossCatalog.isBoss(mob)) {
            return true;
        }
        return mob.getType().getCategory() == MobCategory.MONSTER;
    }

    /**
     * Returns 0 both for a missing or uninitialized state and for a real level 0, so callers
     * cannot tell these apart.
     */
    public static int resolveLevel(Mob mob) {
        if (mob == null || !mob.hasData(MobLevelAttachments.MOB_LEVEL)) {
            return 0;
        }
        MobLevelState state = mob.getData(MobLevelAttachments.MOB_LEVEL);
        if (!state.initialized()) {
            return 0;
        }
        return state.level();
    }

    private static void ensureInitialized(Mob mob) {
        // Dead or removed mobs are skipped.
        if (!mob.isAlive() || mob.isRemoved()) {
            return;
        }
        // Reading the data creates the EMPTY default if none is stored yet.
        MobLevelState state = mob.getData(MobLevelAttachments.MOB_LEVEL);
        if (!state.initialized()) {
            int spawnLevel = MobLevelSqliteStore.currentSpawnLevel(mob.getType());
            String buffSourceId = MobLevelBuffVariants.rollDonor(mob).orElse("");
            // freshSpawn is true, so health is refilled or rescaled to the new maximum.
            applyLevel(mob, spawnLevel, buffSourceId, true);
            return;
        }
        if (needsAttributeReapply(mob, state)) {
            // A refresh keeps the current health as it is.
            applyLevel(mob, state.level(), state.buffSourceId(), false);
        }
    }

    private static boolean needsAttributeReapply(Mob mob, MobLevelState state) {
        // Reapply when the applied level is behind the stored level, when the modifiers are
        // missing (for example after a reload drops the transient ones), or when a variant has
        // lost its chestplate.
        if (state.appliedLevel() != state.level()) {
            return true;
        }
        if (state.level() > 0 && !MobLevelApplier.hasLevelModifiers(mob)) {
            return true;
        }
        if (state.hasBuffVariant() && !MobLevelBuffVariants.hasBuffGearEquipped(mob)) {
            return true;
        }
        return false;
    }

    private static void applyLevel(Mob mob, int level, String buffSourceId, boolean freshSpawn) {
        int effectiveLevel = MobLevelConstants.effectiveLevel(level);
        String buff = buffSourceId == null ? "" : buffSourceId;
        // The state is written with the sanitized level and donor before any modifiers are
        // applied.
        mob.setData(
                MobLevelAttachments.MOB_LEVEL,
                MobLevelState.spawned(effectiveLevel, buff));
        // !freshSpawn is passed as preserveHealth.
        MobLevelApplier.apply(mob, effectiveLevel, !freshSpawn);
        if (!buff.isBlank()) {
            MobLevelBuffVariants.apply(mob, effectiveLevel, buff);
            if (freshSpawn) {
                // The variant's health bonus raised the maximum after the level set health.
                mob.setHealth(mob.getMaxHealth());
            }
        } else {
            // A blank donor removes any donor traits left from before.
            MobLevelTraits.clearDonorTraits(mob);
        }
    }

    /**
     * Every slot is emptied, not just the marker chest slot.
     */
    private static void clearBuffGear(Mob mob) {
        mob.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        mob.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        mob.setItemSlot(EquipmentSlot.LEGS, ItemStack.EMPTY);
        mob.setItemSlot(EquipmentSlot.FEET, ItemStack.EMPTY);
        mob.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        mob.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
    }

}
