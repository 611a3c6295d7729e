/*
 * Runs the per-tick custom attribute effects for server players and removes the solar modifiers
 * when a player logs out.
 */
package br.com.torsania.truperpg.attribute;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "truperpg")
public final class TrupeCustomAttributeGameplayHandler {
    private TrupeCustomAttributeGameplayHandler() {
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!player.isAlive() || player.isSpectator()) {
            return;
        }

        // Every type with an effect runs on each tick, even at value 0, so each effect decides
        // what zero means: immobilizeRadius does nothing and solarNoonPower clears its modifiers.
        for (TrupeCustomAttributeType type : TrupeCustomAttributeType.values()) {
            if (!type.hasGameplayEffect()) {
                continue;
            }
            type.applyGameplay(player, TrupeCustomAttributeReader.value(player, type));
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            TrupeCustomAttributeEffects.clearSolarModifiers(player);
        }
    }
}
