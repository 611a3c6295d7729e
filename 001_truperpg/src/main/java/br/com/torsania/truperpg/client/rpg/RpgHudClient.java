/*
 * While a player is in a world and the cached RPG profile is not visible, asks the server for a
 * profile refresh after waits of 20, 60 and 120 ticks, then stops. Each client tick also advances
 * the level-bar visibility countdown, even with no world loaded. Logging out clears the profile
 * and nametag caches, resets visibility and rewinds the schedule, so the next session starts again
 * from the first delay.
 */
package br.com.torsania.truperpg.client.rpg;

import br.com.torsania.truperpg.client.entitynametag.EntityNametagClientCache;
import br.com.torsania.truperpg.network.TrupePayloads;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * Pede refresh do perfil RPG em intervalos crescentes enquanto o perfil ainda não está visível.
 */
@EventBusSubscriber(modid = "truperpg", value = Dist.CLIENT)
public final class RpgHudClient {
	private static final int[] REFRESH_DELAYS = {20, 60, 120}; // 1s, 3s, 6s
	private static int refreshIndex;
	/**
	 * -1 means no countdown is running; the next tick that still sees a hidden profile schedules
	 * one.
	 */
	private static int ticksUntilRefresh = -1;

	private RpgHudClient() {
	}

	@SubscribeEvent
	public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
		RpgPlayerClientCache.clear();
		EntityNametagClientCache.clear();
		RpgHudVisibility.reset();
		refreshIndex = 0;
		ticksUntilRefresh = -1;
	}

	@SubscribeEvent
	public static void onClientTick(ClientTickEvent.Post event) {
		RpgHudVisibility.tick();

		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.player == null || minecraft.level == null) {
			return;
		}

		// A visible profile drops the countdown but keeps refreshIndex, so if the profile hides
		// again only the remaining delays are used.
		if (RpgPlayerClientCache.get().visible()) {
			ticksUntilRefresh = -1;
			return;
		}

		if (ticksUntilRefresh < 0) {
			scheduleNextRefresh();
			return;
		}

		if (ticksUntilRefresh > 0) {
			ticksUntilRefresh--;
			return;
		}

		// The countdown has reached zero: one request is sent, then the next delay, if any,
		// starts.
		requestProfileRefresh();
		scheduleNextRefresh();
	}

	private static void scheduleNextRefresh() {
		// Once all three delays are used the countdown stays at -1, and each later tick comes back
		// here without sending anything.
		if (refreshIndex >= REFRESH_DELAYS.length) {
			ticksUntilRefresh = -1;
			return;
		}

		ticksUntilRefresh = REFRESH_DELAYS[refreshIndex++];
	}

	private static void requestProfileRefresh() {
		ClientPacketDistributor.sendToServer(new TrupePayloads.RpgActionPayload("refresh", "", 0));
	}
}
