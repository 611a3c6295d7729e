/*
 * Defers player heals, thorns-style return damage and self damage to a later server-thread task,
 * so none of them runs inside the damage event that triggered it. Each schedule method returns
 * early on a null argument, the client side, a missing server, or an amount that is 0.05 or less
 * after sanitizing. It queues only the UUID, the entity ids and the amount. The matching apply
 * method looks the entities up again when it runs and skips anything removed or dead. Every hurt
 * call sits inside an enterDamageChain/exitDamageChain pair, so chained reactions stop at
 * MAX_DAMAGE_CHAIN_DEPTH.
 */
package br.com.torsania.truperpg.combat;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Agenda modificacoes de vida do jogador (cura, retorno de dano, dano proprio) para a
 * proxima tarefa da thread do servidor. Isso evita invocar {@code player.hurt(...)},
 * {@code player.heal(...)} ou {@code mob.hurt(...)} enquanto o dano original ainda
 * esta sendo processado.
 */
public final class DeferredCombatHelper {
    private DeferredCombatHelper() {
    }

    /**
     * Agenda uma cura segura para o jogador apos o processamento de combate atual terminar.
     */
    public static void scheduleHeal(ServerPlayer player, float amount) {
        if (player == null || player.level().isClientSide()) {
            return;
        }
        float heal = CombatSafety.sanitizeDamage(amount);
        // sanitizeDamage turns NaN, infinite and negative amounts into 0, so all of them fall
        // below this cutoff. For example, 0.04 is never queued, and 0.06 is.
        if (heal <= 0.05F) {
            return;
        }
        MinecraftServer server = player.level().getServer();
        if (server == null) {
            return;
        }
        // Only the UUID is captured. When the task runs, it looks up the player instance that is
        // current then, and it does nothing if that player has left.
        UUID uuid = player.getUUID();
        // The task is stamped with the current tick count and handed to server.schedule, which
        // runs it later on the server thread, after the caller's damage handling has returned.
        server.schedule(new TickTask(server.getTickCount(), () -> applyHeal(server, uuid, heal)));
    }

    /**
     * Agenda dano de retorno contra um atacante especifico, adiando o {@code hurt} real.
     */
    public static void scheduleThornsDamage(ServerPlayer source, LivingEntity target, float amount) {
        if (source == null || target == null || source.level().isClientSide()) {
            return;
        }
        float damage = CombatSafety.sanitizeDamage(amount);
        if (damage <= 0.05F) {
            return;
        }
        MinecraftServer server = source.level().getServer();
        if (server == null) {
            return;
        }
        UUID sourceUuid = source.getUUID();
        // An entity id only means something inside one level. applyThornsDamage resolves it in the
        // source player's level at run time, so a target that is unloaded or in another level is
        // skipped.
        int targetId = target.getId();
        server.schedule(new TickTask(server.getTickCount(), () -> applyThornsDamage(server, sourceUuid, targetId, damage)));
    }

    /**
     * Agenda dano de retorno para um volley inteiro de atacantes, mantendo todos os hurt(s) dentro
     * de uma unica tarefa adiada e respeitando o limite de cadeia.
     */
    public static void scheduleThornsVolley(ServerPlayer source, List<LivingEntity> targets, float amount) {
        if (source == null || targets == null || targets.isEmpty() || source.level().isClientSide()) {
            return;
        }
        float damage = CombatSafety.sanitizeDamage(amount);
        if (damage <= 0.05F) {
            return;
        }
        MinecraftServer server = source.level().getServer();
        if (server == null) {
            return;
        }
        UUID sourceUuid = source.getUUID();
        // The ids are copied into an array now, so later changes to the caller's list do not reach
        // the task.
        int[] targetIds = targets.stream().mapToInt(Entity::getId).toArray();
        server.schedule(new TickTask(server.getTickCount(), () -> applyThornsVolley(server, sourceUuid, targetIds, damage)));
    }

    /**
     * Agenda dano sobre o proprio jogador.
     */
    public static void scheduleSelfDamage(ServerPlayer player, float amount) {
        if (player == null || player.level().isClientSide()) {
            return;
        }
        float damage = CombatSafety.sanitizeDamage(amount);
        if (damage <= 0.05F) {
            return;
        }
        MinecraftServer server = player.level().getServer();
        if (server == null) {
            return;
        }
        UUID uuid = player.getUUID();
        server.schedule(new TickTask(server.getTickCount(), () -> applySelfDamage(server, uuid, damage)));
    }

    private static void applyHeal(MinecraftServer server, UUID playerUuid, float heal) {
        ServerPlayer player = server.getPlayerList().getPlayer(playerUuid);
        if (player == null || player.isRemoved() || !player.isAlive()) {
            return;
        }
        player.heal(heal);
    }

    private static void applyThornsDamage(MinecraftServer server, UUID sourceUuid, int targetId, float damage) {
        ServerPlayer source = server.getPlayerList().getPlayer(sourceUuid);
        if (source == null || source.isRemoved() || !source.isAlive()) {
            return;
        }
        if (!(source.level() instanceof ServerLevel level)) {
            return;
        }
        Entity entity = level.getEntity(targetId);
        if (!(entity instanceof LivingEntity target)) {
            return;
        }
        if (target == source || target.isDeadOrDying()) {
            return;
        }
        // When the chain is already at maximum depth, the hit is dropped. A false return did not
        // raise the depth, so exitDamageChain must not be called here.
        if (!CombatSafety.enterDamageChain()) {
            return;
        }
        try {
            DamageSource thorns = source.damageSources().thorns(source);
            target.hurt(thorns, damage);
        } finally {
            CombatSafety.exitDamageChain();
        }
    }

    private static void applyThornsVolley(MinecraftServer server, UUID sourceUuid, int[] targetIds, float damage) {
        ServerPlayer source = server.getPlayerList().getPlayer(sourceUuid);
        if (source == null || source.isRemoved() || !source.isAlive()) {
            return;
        }
        if (!(source.level() instanceof ServerLevel level)) {
            return;
        }
        // One thorns source, attributed to the player, is built once and reused for every target
        // in the volley.
        DamageSource thorns = source.damageSources().thorns(source);
        for (int targetId : targetIds) {
            Entity entity = level.getEntity(targetId);
            if (!(entity instanceof LivingEntity target)) {
                continue;
            }
            if (target == source || target.isDeadOrDying()) {
                continue;
            }
            // Each target gets its own enter/exit pair. The depth falls back after each hit, so
            // one target's chain does not use up the budget for the next target.
            if (!CombatSafety.enterDamageChain()) {
                continue;
            }
            try {
                target.hurt(thorns, damage);
            } finally {
                CombatSafety.exitDamageChain();
            }
        }
    }

    private static void applySelfDamage(MinecraftServer server, UUID playerUuid, float damage) {
        ServerPlayer player = server.getPlayerList().getPlayer(playerUuid);
        if (player == null || player.isRemoved() || !player.isAlive()) {
            return;
        }
        // Self damage also counts toward the chain depth, so reactions that this damage triggers
        // cannot loop without limit.
        if (!CombatSafety.enterDamageChain()) {
            return;
        }
        try {
            player.hurt(player.damageSources().generic(), damage);
        } finally {
            CombatSafety.exitDamageChain();
        }
    }
}
