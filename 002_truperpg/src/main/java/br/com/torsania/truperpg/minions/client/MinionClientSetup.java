/*
 * Registers the minion menu's client screen by adding a listener to the mod event bus that maps
 * the menu type to MinionScreen when screens are registered.
 */
package br.com.torsania.truperpg.minions.client;

import br.com.torsania.truperpg.minions.MinionMenu;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

public final class MinionClientSetup {

    private MinionClientSetup() {
    }

    public static void init(IEventBus modEventBus) {
        // init must run before the screen-registration event fires, or the menu has no screen on
        // the client.
        modEventBus.addListener(MinionClientSetup::registerScreens);
    }

    private static void registerScreens(RegisterMenuScreensEvent event) {
        event.register(MinionMenu.TYPE.get(), MinionScreen::new);
    }
}
