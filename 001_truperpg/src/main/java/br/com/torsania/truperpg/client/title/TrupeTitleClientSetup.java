/*
 * Adds a client-setup listener to the mod event bus and also calls the theme installer directly in
 * init, so installIfNeeded runs once at init and again on FMLClientSetupEvent, rewriting the same
 * files each time.
 */
package br.com.torsania.truperpg.client.title;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

public final class TrupeTitleClientSetup {

    private TrupeTitleClientSetup() {
    }

    public static void init(IEventBus modEventBus) {
        modEventBus.addListener(TrupeTitleClientSetup::onClientSetup);
        TrupeEarlyLoadingThemeInstaller.installIfNeeded();
    }

    private static void onClientSetup(FMLClientSetupEvent event) {
        TrupeEarlyLoadingThemeInstaller.installIfNeeded();
    }
}
