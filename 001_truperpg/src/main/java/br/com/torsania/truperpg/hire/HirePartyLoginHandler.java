/*
 * Handles player login and logout. A login schedules two delayed syncs for that player on a daemon
 * timer, and a logout is passed straight to the worker. Each delayed task hops back onto the
 * server thread and runs only if the player is still online.
 */
package br.com.torsania.truperpg.hire;

import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Ao entrar no jogo, agenda a sincronizacao de party e aliados do contrato.
 */
public final class HirePartyLoginHandler {

	/**
	 * A single daemon thread never keeps the JVM alive and fires tasks one at a time; the sync
	 * work itself is handed to the server thread.
	 */
	private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread thread = new Thread(r, "trupe-hire-party-login");
		thread.setDaemon(true);
		return thread;
	});

	private final HirePartySyncWorker worker;

	public HirePartyLoginHandler(HirePartySyncWorker worker) {
		this.worker = worker;
	}

	@SubscribeEvent
	public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) {
			return;
		}
		MinecraftServer server = player.level().getServer();
		// The pass at 3 seconds reports diagnostics, and the pass at 12 seconds repeats the sync
		// without them.
		scheduleForUuid(server, worker, player.getUUID(), 3, true);
		scheduleForUuid(server, worker, player.getUUID(), 12, false);
	}

	@SubscribeEvent
	public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) {
			return;
		}
		worker.syncPlayerLogout(player);
	}

	public static void scheduleForUuid(MinecraftServer server, HirePartySyncWorker worker, UUID playerUuid, int delaySeconds, boolean notifyDiagnostics) {
		SCHEDULER.schedule(() -> {
			// Looks the player up again by UUID on the server thread, since they may have left
			// during the delay.
			server.execute(() -> {
				ServerPlayer online = server.getPlayerList().getPlayer(playerUuid);
				if (online == null) {
					return;
				}
				worker.syncForPlayer(online, notifyDiagnostics);
			});
		}, delaySeconds, TimeUnit.SECONDS);
	}

}
