/*
 * Holds each player's selected ability id in memory, trimmed and lowercased. Each change also
 * refreshes the player's enabled-power handlers, and clear also resets the active state held by
 * four passive handlers.
 */
package br.com.torsania.truperpg.playerclass;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

public final class ClassAbilitySelectionService {

	private static final Map<UUID, String> SELECTED = new ConcurrentHashMap<>();

	private ClassAbilitySelectionService() {
	}

	public static void setSelected(ServerPlayer player, String abilityId) {
		if (player == null) {
			return;
		}
		UUID uuid = player.getUUID();
		// A null or blank id removes the selection instead of storing an empty string.
		if (abilityId == null || abilityId.isBlank()) {
			SELECTED.remove(uuid);
			ClassAbilityEnabledService.refreshHandlers(player);
			return;
		}
		SELECTED.put(uuid, abilityId.trim().toLowerCase());
		ClassAbilityEnabledService.refreshHandlers(player);
	}

	public static String selectedAbilityId(ServerPlayer player) {
		if (player == null) {
			return "";
		}
		String selected = SELECTED.get(player.getUUID());
		return selected == null ? "" : selected;
	}

	/**
	 * The selection is removed before handler state is cleared.
	 */
	public static void clear(ServerPlayer player) {
		if (player == null) {
			return;
		}
		SELECTED.remove(player.getUUID());
		MonarchDomainHandler.clearActive(player.getUUID());
		IceMonarchStealthHandler.clearActive(player.getUUID());
		DeadPathIntangibleHandler.clearActive(player.getUUID());
		TuathaAssassinPassiveHandler.clearActive(player.getUUID());
		ClassAbilityEnabledService.clear(player);
	}
}
