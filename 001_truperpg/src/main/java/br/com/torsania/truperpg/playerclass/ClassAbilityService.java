/*
 * Handles a request to cast a class ability and returns JSON: either ok=false with an error
 * message, or the player's success profile plus ability_used. The checks run in order: class
 * setup, id, ownership of purchasable powers, membership in the line, passive kinds, tier unlock,
 * cooldown, then mana. Only after ClassAbilityExecutor succeeds is mana consumed and the cooldown
 * started, so a failed execution costs neither.
 */
package br.com.torsania.truperpg.playerclass;

import br.com.torsania.truperpg.rpg.PlayerRpgLocalStore;

import com.google.gson.JsonObject;

import java.sql.SQLException;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

public final class ClassAbilityService {

	/** The game tick at which each player's ability (key "uuid:abilityId") may be cast again. */
	private static final Map<String, Long> READY_AT = new ConcurrentHashMap<>();

	private ClassAbilityService() {
	}

	public static JsonObject use(ServerPlayer player, String abilityIdRaw) throws SQLException {
		if (player == null) {
			return error("Jogador invalido.");
		}
		UUID uuid = player.getUUID();
		JsonObject row = PlayerRpgLocalStore.loadRowForClass(uuid);
		String lineId = stringVal(row, "class_line_id");
		int tier = intVal(row, "class_tier", 0);
		String classKey = stringVal(row, "class_key");
		// A missing line, class key or tier reads as blank or 0, and the request ends here.
		if (lineId.isBlank() || classKey.isBlank() || tier <= 0) {
			return error("Configure raca, linhagem e tier no RPG (J).");
		}
		String abilityId = abilityIdRaw == null ? "" : abilityIdRaw.trim().toLowerCase(Locale.ROOT);
		if (abilityId.isBlank()) {
			return error("Poder invalido.");
		}
		// Only ids in the purchasable catalog need ownership. Unlike canEnable, they must still
		// belong to the line catalog below.
		if (ClassPurchasablePowerCatalog.find(abilityId).isPresent()
				&& !ClassPurchasedPowerStore.owns(row, abilityId)) {
			return error("Poder nao adquirido.");
		}
		ClassAbility ability = ClassAbilityCatalog.find(lineId, abilityId).orElse(null);
		if (ability == null) {
			return error("Poder nao pertence a sua linhagem.");
		}
		// Passive kinds work through selection and cannot be cast directly.
		if (ability.kind() == ClassAbilityKind.MONARCH_DOMAIN
				|| ability.kind() == ClassAbilityKind.ICE_STEALTH_VEIL
				|| ability.kind() == ClassAbilityKind.SHADOW_VEIL
				|| ability.kind() == ClassAbilityKind.EPHEMERAL_BLADE
				|| ability.kind() == ClassAbilityKind.SHADOW_COMBO
				|| ability.kind() == ClassAbilityKind.DEAD_PATH_BLOCK_DUPLICATE
				|| ability.kind() == ClassAbilityKind.DEAD_PATH_INTANGIBLE
				|| ability.kind() == ClassAbilityKind.DEAD_PATH_IMPENETRABLE
				|| ability.kind() == ClassAbilityKind.DEAD_PATH_NECROTIC_BLADE) {
			return error("Poder passivo — selecione na barra Shift+scroll.");
		}
		if (!ClassAbilityCatalog.isUnlockedForTier(lineId, abilityId, tier)) {
			return error("Poder bloqueado — tier de classe insuficiente.");
		}
		// The key uses the catalog id, so cooldowns are tracked per player and per ability.
		String cooldownKey = uuid + ":" + ability.id();
		long now = player.level().getGameTime();
		long readyAt = READY_AT.getOrDefault(cooldownKey, 0L);
		if (now < readyAt) {
			// Ticks are rounded up to whole seconds: 21 ticks left gives (21 + 19) / 20 = 2s, and
			// 20 ticks left gives 1s.
			return error("Poder em recarga (" + (readyAt - now + 19) / 20 + "s).");
		}
		int manaCost = ability.manaCostForTier(tier);
		// GHOST_PATH replaces the tier's mana cost with the cost of the resolved path. An invalid
		// destination fails before any mana check.
		if (ability.kind() == ClassAbilityKind.GHOST_PATH) {
			var path = TuathaGhostPathHelper.resolve(player);
			if (!path.valid()) {
				return error("Nenhum destino valido para teleporte.");
			}
			manaCost = path.manaCost();
		}
		// Setting mana up first means a player with no mana state gets one before current is read.
		ClassManaService.initializeIfMissing(player, row);
		int current = ClassManaService.current(player, row);
		if (current < manaCost) {
			return error("Mana insuficiente (" + current + "/" + ClassManaService.maxMana(row) + ").");
		}
		var effectiveStats = PlayerRpgLocalStore.computeEffectiveTotals(row);
		if (!ClassAbilityExecutor.execute(player, ability, tier, effectiveStats, manaCost)) {
			return error("Nao foi possivel usar o poder.");
		}
		if (!ClassManaService.consume(player, row, manaCost)) {
			return error("Mana insuficiente.");
		}
		// cooldownForTier is in game ticks, because it is added to the current game time.
		READY_AT.put(cooldownKey, now + ability.cooldownForTier(tier));
		JsonObject response = PlayerRpgLocalStore.successProfile(uuid, true);
		response.addProperty("ability_used", ability.id());
		return response;
	}

	/**
	 * Every failure has the same shape: ok=false plus a readable message.
	 */
	private static JsonObject error(String message) {
		JsonObject response = new JsonObject();
		response.addProperty("ok", false);
		response.addProperty("error", message);
		return response;
	}

	private static String stringVal(JsonObject row, String key) {
		return row != null && row.has(key) && !row.get(key).isJsonNull()
				? row.get(key).getAsString()
				: "";
	}

	/**
	 * A missing or null tier falls back to 0, which the setup check rejects.
	 */
	private static int intVal(JsonObject row, String key, int fallback) {
		return row != null && row.has(key) && !row.get(key).isJsonNull()
				? row.get(key).getAsInt()
				: fallback;
	}
}
