/*
 * Registers four server-side listeners that forward each left-click, break, break-speed and
 * placement event to BreakBlockDiagnostics.logEvent, passing the event's position and cancel flag.
 * None of them changes the event. Because they run at LOWEST priority with receiveCanceled set,
 * they read the cancel flag after higher-priority listeners have handled the event, and they also
 * see events that were already canceled.
 */
package br.com.torsania.truperpg.world;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

/** Listeners leves para diagnostico de quebra (prioridade mais baixa, recebem eventos cancelados). */
@EventBusSubscriber(modid = "truperpg")
public final class BreakBlockDiagnosticsHandler {
    private BreakBlockDiagnosticsHandler() {
    }

    /**
     * Requiring a ServerPlayer drops events whose entity is not a server-side player; the same
     * guard appears in each listener.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onLeftClickMonitor(PlayerInteractEvent.LeftClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        BreakBlockDiagnostics.logEvent(player, "LeftClickBlock[MONITOR]", event.getPos(), event.isCanceled());
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onBreakBlockMonitor(BreakBlockEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }
        BreakBlockDiagnostics.logEvent(player, "BreakBlockEvent[MONITOR]", event.getPos(), event.isCanceled());
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onBreakSpeedMonitor(PlayerEvent.BreakSpeed event) {
        // BreakSpeed may carry no position, and such events are skipped because logEvent needs
        // one.
        if (!(event.getEntity() instanceof ServerPlayer player) || event.getPosition().isEmpty()) {
            return;
        }
        BreakBlockDiagnostics.logEvent(player, "BreakSpeed[MONITOR]", event.getPosition().get(), event.isCanceled());
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onPlaceMonitor(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        BreakBlockDiagnostics.logEvent(player, "EntityPlaceEvent[MONITOR]", event.getPos(), event.isCanceled());
    }
}
