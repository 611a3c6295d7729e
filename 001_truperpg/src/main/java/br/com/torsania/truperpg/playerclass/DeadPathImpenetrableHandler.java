/*
 * Cancels all incoming damage to a non-creative, non-spectator server player while "impenetravel"
 * is eligible, owned and engaged. The player row comes from the cache, or from the local store if
 * the cache misses. isActive is public and is also used by the necrotic blade splash to skip such
 * players.
 */
package br.com.torsania.truperpg.playerclass;

import br.com.torsania.truperpg.rpg.PlayerRpgLocalStore;
import br.com.torsania.truperpg.rpg.PlayerRpgRowCache;

import com.google.gson.JsonObject;

import java.sql.SQLException;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Imunidade total enquanto engajado a habilidade Impenetrável.
 */
public final class DeadPathImpenetrableHandler {
    private DeadPathImpenetrableHandler() {
    }

    /**
     * LOWEST priority makes this run after the other listeners, and an event someone already
     * canceled is left as is.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (event.isCanceled()) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (player.isCreative() || player.isSpectator()) {
            return;
        }
        if (!isActive(player)) {
            return;
        }
        // The amount is zeroed as well as canceled, so anything that still reads the event sees no
        // damage.
        event.setAmount(0.0F);
        event.setCanceled(true);
    }

    /**
     * Checks only that the player is alive, has a row and that the power is eligible, owned and
     * engaged. The creative and spectator test lives in the event handler alone.
     */
    public static boolean isActive(ServerPlayer player) {
        if (player == null || !player.isAlive()) {
            return false;
        }
        JsonObject row = resolveRow(player);
        if (row == null) {
            return false;
        }
        ClassPurchasablePowerCatalog.Definition power = ClassPurchasablePowerCatalog.impenetravel();
        if (!ClassPurchasablePowerCatalog.eligible(row, power)) {
            return false;
        }
        if (!ClassPurchasedPowerStore.owns(row, "impenetravel")) {
            return false;
        }
        return ClassAbilityEnabledService.isEngaged(player, "impenetravel");
    }

    /**
     * On a cache miss the row is loaded from the local store. An SQLException counts as no row, so
     * the power reads as inactive.
     */
    private static JsonObject resolveRow(ServerPlayer player) {
        JsonObject row = PlayerRpgRowCache.get(player.getUUID());
        if (row != null) {
            return row;
        }
        try {
            return PlayerRpgLocalStore.loadRowForClass(player.getUUID());
        } catch (SQLException ignored) {
            return null;
        }
    }
}
