/*
 * Replaces the vanilla boss-bar HUD layer with TrupeBossBarOverlay's render method. The
 * replacement only happens if init is called with the mod event bus, which attaches the listener
 * that runs during GUI layer registration.
 */
package br.com.torsania.truperpg.bossbar.client;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

public final class TrupeBossBarClientSetup {

    private TrupeBossBarClientSetup() {
    }

    public static void init(IEventBus modEventBus) {
        modEventBus.addListener(TrupeBossBarClientSetup::registerGuiLayers);
    }

    private static void registerGuiLayers(RegisterGuiLayersEvent event) {
        event.replaceLayer(VanillaGuiLayers.BOSS_OVERLAY, TrupeBossBarOverlay::render);
    }
}
