/*
 * Registers the trade menu types on the mod event bus through init, and listens for player logouts
 * so that TradeService is told when a server player disconnects.
 */
package br.com.torsania.truperpg.trade;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public final class TradeBootstrap {
	private TradeBootstrap() {
	}

	public static void init(IEventBus modEventBus) {
		TrupeTradeMenu.MENUS.register(modEventBus);
	}

	@EventBusSubscriber(modid = "truperpg")
	public static final class Events {
		private Events() {
		}

		@SubscribeEvent
		public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
			// Only server-side players are passed on.
			if (event.getEntity() instanceof ServerPlayer player) {
				TradeService.onPlayerDisconnect(player);
			}
		}
	}
}
