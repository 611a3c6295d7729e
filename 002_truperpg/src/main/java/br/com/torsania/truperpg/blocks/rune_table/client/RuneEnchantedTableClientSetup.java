/*
 * Registers, on the client, the screen for the rune enchanted table menu. init attaches
 * registerScreens to the mod event bus. When that bus fires RegisterMenuScreensEvent, the listener
 * binds the menu type to a factory that builds a RuneEnchantedTableScreen.
 */
package br.com.torsania.truperpg.blocks.rune_table.client;

import br.com.torsania.truperpg.blocks.rune_table.RuneEnchantedTableMenu;
import br.com.torsania.truperpg.client.screen.RuneEnchantedTableScreen;

import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

public final class RuneEnchantedTableClientSetup {
    private RuneEnchantedTableClientSetup() {
    }

    public static void init(IEventBus modEventBus) {
        modEventBus.addListener(RuneEnchantedTableClientSetup::registerScreens);
    }

    private static void registerScreens(RegisterMenuScreensEvent event) {
        // The raw MenuType cast and the menu cast inside the lambda let this generic factory build
        // the typed screen from whatever menu the event hands it.
        event.register(
                (MenuType) RuneEnchantedTableMenu.TYPE.get(),
                (menu, inventory, title) -> new RuneEnchantedTableScreen((RuneEnchantedTableMenu) menu, inventory, title)
        );
    }
}
