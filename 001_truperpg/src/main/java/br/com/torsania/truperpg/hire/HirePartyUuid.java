package br.com.torsania.truperpg.hire;

import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * UUIDs dos contratos do site (com hifens ou 32 hex) e a comparacao de um contrato com o jogador.
 */
public final class HirePartyUuid {
	private HirePartyUuid() {
	}

	/**
	 * Null when the key is absent, JSON null, blank or not a UUID.
	 */
	public static UUID parse(JsonObject row, String key) {
		if (!row.has(key) || row.get(key).isJsonNull()) {
			return null;
		}
		String raw = row.get(key).getAsString().trim();
		if (raw.isEmpty()) {
			return null;
		}
		if (raw.length() == 32 && !raw.contains("-")) {
			raw = raw.replaceFirst(
				"([0-9a-fA-F]{8})([0-9a-fA-F]{4})([0-9a-fA-F]{4})([0-9a-fA-F]{4})([0-9a-fA-F]{12})",
				"$1-$2-$3-$4-$5"
			);
		}
		try {
			return UUID.fromString(raw);
		} catch (IllegalArgumentException ignored) {
			return null;
		}
	}

	/**
	 * Same UUID, or else the same nick ignoring case.
	 */
	public static boolean matchesPlayer(UUID playerUuid, String playerName, UUID contractUuid, String contractMc) {
		if (contractUuid != null && contractUuid.equals(playerUuid)) {
			return true;
		}
		return playerName != null && contractMc != null && playerName.equalsIgnoreCase(contractMc.trim());
	}
}
