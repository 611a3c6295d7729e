/*
 * Links the trade menu type to TrupeTradeScreen on the client, so an opened TrupeTradeMenu is
 * shown with that screen.
 */
package br.com.torsania.truperpg.trade.client;

import br.com.torsania.truperpg.client.screen.TrupeTradeScreen;
import br.com.torsania.truperpg.trade.TrupeTradeMenu;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

public final class TradeClientSetup {
    private TradeClientSetup() {
    }

    /**
     * Pass the mod event bus here, because RegisterMenuScreensEvent is fired on that bus.
     */
    public static void init(IEventBus modEventBus) {
        modEventBus.addListener(TradeClientSetup::registerScreens);
    }

    private static void registerScreens(RegisterMenuScreensEvent event) {
        event.register(
            TrupeTradeMenu.TYPE.get(),
            (menu, inventory, title) -> new TrupeTradeScreen(menu, inventory, title));
    }
}
