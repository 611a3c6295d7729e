/*
 * Registers, on the mod event bus, a factory that opens ArtefactStorageScreen for the artefact
 * storage menu type; init must be called before the screen-registration event is posted.
 */
package br.com.torsania.truperpg.artefact.client;

import br.com.torsania.truperpg.artefact.ArtefactStorageMenu;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

public final class ArtefactClientSetup {
    private ArtefactClientSetup() {
    }

    public static void init(IEventBus modEventBus) {
        modEventBus.addListener(ArtefactClientSetup::registerScreens);
    }

    private static void registerScreens(RegisterMenuScreensEvent event) {
        event.register(ArtefactStorageMenu.TYPE.get(), (menu, inventory, title) ->
                new ArtefactStorageScreen(menu, inventory, title));
    }
}
