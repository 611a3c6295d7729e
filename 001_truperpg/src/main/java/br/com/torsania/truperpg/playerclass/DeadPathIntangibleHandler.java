/*
 * Keeps the Intangível movement state in step with whether a server player currently qualifies for
 * it. The tick Pre and Post handlers and refreshActiveState add a qualifying player to TRACKED and
 * apply the phasing abilities. Post and refreshActiveState also remove a player who no longer
 * qualifies and restore their saved movement flags. Logout restores tracked players and drops any
 * leftover snapshot for the rest. The actual flag changes and snapshots live in
 * DeadPathIntangiblePhasing.
 */
package br.com.torsania.truperpg.playerclass;

import br.com.torsania.truperpg.rpg.PlayerRpgRowCache;

import com.google.gson.JsonObject;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Atravessa blocos enquanto engajado a habilidade Intangível.
 */
public final class DeadPathIntangibleHandler {
    /**
     * UUIDs that currently have the abilities applied. Since the restore runs only when remove
     * returns true, it happens once per active stretch.
     */
    private static final Set<UUID> TRACKED = ConcurrentHashMap.newKeySet();

    private DeadPathIntangibleHandler() {
    }

    /** Sincroniza o estado imediatamente, sem esperar o próximo tick. */
    public static void refreshActiveState(ServerPlayer player) {
        if (player == null) {
            return;
        }
        UUID id = player.getUUID();
        if (shouldTrack(player)) {
            TRACKED.add(id);
            applyIntangible(player);
        } else if (TRACKED.remove(id)) {
            clearIntangible(player);
        }
    }

    /**
     * Only forgets the UUID. It neither restores movement flags nor discards the snapshot kept by
     * DeadPathIntangiblePhasing.
     */
    public static void clearActive(UUID uuid) {
        if (uuid != null) {
            TRACKED.remove(uuid);
        }
    }

    public static boolean isPhasingActive(ServerPlayer player) {
        // Evaluates the conditions fresh rather than reading TRACKED, so it can be true before the
        // first tick adds the player.
        return shouldTrack(player);
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            UUID id = player.getUUID();
            // A tracked player gets their original flags back before leaving. Otherwise any
            // leftover snapshot is dropped, so a later apply captures fresh values.
            if (TRACKED.remove(id)) {
                clearIntangible(player);
            } else {
                DeadPathIntangiblePhasing.discardSavedState(id);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Pre event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Pre only grants the abilities. Revoking waits for Post, which both re-applies and
        // removes.
        if (shouldTrack(player)) {
            TRACKED.add(player.getUUID());
            applyIntangible(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerTickPost(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        UUID uuid = player.getUUID();
        if (!shouldTrack(player)) {
            if (TRACKED.remove(uuid)) {
                clearIntangible(player);
            }
            return;
        }
        // Applying again every tick sets the flags back even if something changed them. The
        // snapshot is not retaken, because the capture uses computeIfAbsent.
        TRACKED.add(uuid);
        applyIntangible(player);
    }

    private static boolean shouldTrack(ServerPlayer player) {
        // Dead players and spectators never qualify, so death or switching to spectator ends the
        // effect on the next Post tick.
        if (player == null || !player.isAlive() || player.isSpectator()) {
            return false;
        }
        JsonObject row = PlayerRpgRowCache.get(player.getUUID());
        if (row == null) {
            return false;
        }
        ClassPurchasablePowerCatalog.Definition power = ClassPurchasablePowerCatalog.intangivel();
        if (!ClassPurchasablePowerCatalog.eligible(row, power)) {
            return false;
        }
        if (!ClassPurchasedPowerStore.owns(row, "intangivel")) {
            return false;
        }
        return ClassAbilityEnabledService.isEngaged(player, "intangivel");
    }

    private static void applyIntangible(ServerPlayer player) {
        DeadPathIntangiblePhasing.applyMovementAbilities(player);
        stripAccidentalInvisibility(player);
    }

    private static void clearIntangible(ServerPlayer player) {
        if (player == null) {
            return;
        }
        DeadPathIntangiblePhasing.clearMovementAbilities(player);
        stripAccidentalInvisibility(player);
    }

    private static void stripAccidentalInvisibility(ServerPlayer player) {
        // Invisibility is left alone while TuathaAssassinPassiveHandler reports Sombra engaged.
        // Otherwise any invisibility effect is removed on both apply and clear.
        if (TuathaAssassinPassiveHandler.isSombraEngaged(player)) {
            return;
        }
        if (player.hasEffect(MobEffects.INVISIBILITY)) {
            player.removeEffect(MobEffects.INVISIBILITY);
        }
    }
}
