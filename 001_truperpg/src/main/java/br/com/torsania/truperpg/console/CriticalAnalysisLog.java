/*
 * Forwards analysis messages to the mod logger at warn level, tagged with a source label that
 * falls back to "TrupeRpg" when null or blank, and optionally prefixed with a player name.
 */
package br.com.torsania.truperpg.console;

import br.com.torsania.truperpg.TrupeRpg;

import net.minecraft.server.level.ServerPlayer;

/**
 * Registro leve de mensagens de análise. Saída: console do servidor (log).
 */
public final class CriticalAnalysisLog {

	private CriticalAnalysisLog() {
	}

	public static void record(String source, String message) {
		if (message == null || message.isBlank()) {
			return;
		}
		String src = source == null || source.isBlank() ? "TrupeRpg" : source;
		TrupeRpg.LOGGER.warn("[{}] {}", src, message);
	}

	/**
	 * The name prefix makes the combined text non-blank, so a null player with a null message
	 * still logs "? — null".
	 */
	public static void record(ServerPlayer player, String source, String message) {
		String playerName = player != null ? player.getGameProfile().name() : "?";
		record(source, playerName + " — " + message);
	}
}
