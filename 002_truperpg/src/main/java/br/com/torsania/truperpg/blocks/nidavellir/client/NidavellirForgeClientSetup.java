/*
 * Binds the forge menu type to a factory that builds a NidavellirForgeScreen for each opened menu.
 * The binding happens when the mod bus fires the screen-registration event, so init must run
 * before that event.
 */
package br.com.torsania.truperpg.blocks.nidavellir.client;

import br.com.torsania.truperpg.blocks.nidavellir.NidavellirForgeMenu;
import br.com.torsania.truperpg.client.screen.NidavellirForgeScreen;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

public final class NidavellirForgeClientSetup {
    private NidavellirForgeClientSetup() {
    }

    public static void init(IEventBus modEventBus) {
        modEventBus.addListener(NidavellirForgeClientSetup::registerScreens);
    }

    private static void registerScreens(RegisterMenuScreensEvent event) {
        event.register(
                NidavellirForgeMenu.TYPE.get(),
                (menu, inventory, title) -> new NidavellirForgeScreen(menu, inventory, title)
        );
    }
}
