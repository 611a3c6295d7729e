package br.com.torsania.truperpg.rpg;

import br.com.torsania.truperpg.TrupeRpg;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Acumula XP RPG e o envia ao armazenamento a cada 5 segundos ou ao sair do servidor.
 */
public final class RpgXpBuffer {

	private static final int FLUSH_INTERVAL_TICKS = 100;
	/**
	 * 100 ticks × 50 ms per tick (20 ticks per second) = 5000 ms.
	 */
	private static final long FLUSH_INTERVAL_MS = FLUSH_INTERVAL_TICKS * 50L;

	private static final Map<UUID, Entry> ENTRIES = new ConcurrentHashMap<>();
	/**
	 * Volatile, so the double-checked lazy init in scheduler() publishes a fully built executor.
	 */
	private static volatile ScheduledExecutorService flushScheduler;

	private static final class Entry {
		final AtomicInteger pendingXp = new AtomicInteger(0);
		volatile boolean flushScheduled;
		/** Indica que um flush esta em andamento para este jogador. */
		volatile boolean flushRunning;
	}

	private RpgXpBuffer() {
	}

	/**
	 * One daemon thread that only waits out the delay, so it never holds the JVM open at shutdown.
	 * The flush itself always runs on the server thread through server.execute.
	 */
	private static ScheduledExecutorService scheduler() {
		if (flushScheduler == null) {
			synchronized (RpgXpBuffer.class) {
				if (flushScheduler == null) {
					flushScheduler = Executors.newSingleThreadScheduledExecutor(r -> {
						Thread t = new Thread(r, "trupe-xp-flush");
						t.setDaemon(true);
						return t;
					});
				}
			}
		}
		return flushScheduler;
	}

	/**
	 * Enfileira XP e agenda sync em 5s (uma flush por jogador).
	 */
	public static void add(ServerPlayer player, int xp) {
		if (player == null || xp <= 0 || !RpgConfig.enabled()) {
			return;
		}
		if (!PlayerLinkCache.isLinked(player)) {
			return;
		}

		final UUID id = player.getUUID();
		Entry entry = ENTRIES.computeIfAbsent(id, ignored -> new Entry());
		entry.pendingXp.addAndGet(xp);

		final MinecraftServer server = player.level().getServer();
		if (server == null) {
			return;
		}

		// Only the first add in a window schedules a timer. Later adds just accumulate into the
		// same entry.
		if (!entry.flushScheduled) {
			entry.flushScheduled = true;
			scheduler().schedule(() -> {
				server.execute(() -> flushPlayer(server, id, false));
			}, FLUSH_INTERVAL_MS, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * Envia XP acumulado imediatamente (ex.: logout).
	 */
	public static void flushNow(ServerPlayer player) {
		if (player == null) {
			return;
		}
		MinecraftServer server = player.level().getServer();
		if (server == null) {
			return;
		}
		server.execute(() -> flushPlayer(server, player.getUUID(), true));
	}

	private static void flushPlayer(MinecraftServer server, UUID playerId, boolean force) {
		Entry entry = ENTRIES.get(playerId);
		if (entry == null) {
			return;
		}

		// Apenas um flush por vez por jogador — evita zerar pendingXp enquanto outro envio esta em andamento.
		if (entry.flushRunning) {
			return;
		}

		int amount = entry.pendingXp.get();
		if (amount <= 0) {
			entry.flushScheduled = false;
			// The two-argument remove drops the mapping only if it still points to this entry, so
			// a newer entry survives.
			ENTRIES.remove(playerId, entry);
			return;
		}

		// Snapshot atômico: só consome o XP que vamos enviar neste envio.
		if (!entry.pendingXp.compareAndSet(amount, 0)) {
			// Alguém adicionou XP enquanto lemos — reagenda o flush.
			server.execute(() -> flushPlayer(server, playerId, force));
			return;
		}

		entry.flushRunning = true;
		entry.flushScheduled = false;

		try {
			JsonObject grant = PlayerRpgLocalStore.grantXp(playerId, amount);
			if (grant == null || !grant.has("ok") || !grant.get("ok").getAsBoolean()) {
				// A rejected grant puts the amount back, and the finally block schedules another
				// attempt in 5 s.
				entry.pendingXp.addAndGet(amount);
				return;
			}

			ServerPlayer player = server.getPlayerList().getPlayer(playerId);
			// The XP is already stored at this point. Only the in-game application is skipped for
			// a player who left.
			if (player == null || player.hasDisconnected()) {
				return;
			}
			RpgService.applyGrantResponse(player, grant);
		} catch (Exception error) {
			TrupeRpg.LOGGER.warn("Falha ao flush XP RPG para {}: {}", playerId, error.getMessage());
			entry.pendingXp.addAndGet(amount);
		} finally {
			entry.flushRunning = false;
			// Se restou XP pendente, reagenda uma nova rodada.
			if (entry.pendingXp.get() > 0) {
				entry.flushScheduled = true;
				scheduler().schedule(() -> {
					server.execute(() -> flushPlayer(server, playerId, false));
				}, FLUSH_INTERVAL_MS, TimeUnit.MILLISECONDS);
			} else {
				// With nothing pending the entry is dropped, so the next add creates a fresh one
				// and schedules a new timer.
				ENTRIES.remove(playerId, entry);
			}
		}
	}

	public static void onPlayerLogout(ServerPlayer player) {
		if (player == null) {
			return;
		}
		flushNow(player);
	}
}
