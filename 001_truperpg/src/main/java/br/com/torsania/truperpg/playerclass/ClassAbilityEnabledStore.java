/*
 * Keeps, per player, the set of power ids that are switched on. load takes the player row from
 * PlayerRpgRowCache, or else from the game SQLite database, then parses the JSON array stored in
 * class_enabled_powers and caches the resulting set in memory. save normalizes the ids, writes
 * them into the row, upserts the row and refreshes both caches. Ids are trimmed and lowercased on
 * every path, so isEnabled compares like with like. sanitizeEnabled and canEnable filter requested
 * ids against the row's line, tier and purchases before a caller saves them.
 */
package br.com.torsania.truperpg.playerclass;

import br.com.torsania.truperpg.rpg.PlayerRpgRowCache;
import br.com.torsania.truperpg.storage.GameSqliteStore;
import br.com.torsania.truperpg.storage.TrupeServerPaths;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Persiste em {@code class_enabled_powers} o subconjunto de poderes
 * que estao atualmente ligados.
 *
 * <p>Cache em memoria (read-through, write-through);
 * {@link #invalidate(UUID)} descarta a entrada de um jogador.
 */
public final class ClassAbilityEnabledStore {

	private static final String COLUMN = "class_enabled_powers";

	/**
	 * Cached values are the unmodifiable sets built by parseStored or normalizeAll, or Set.of(),
	 * so callers get read-only sets. An entry stays until invalidate removes it or a save replaces
	 * it.
	 */
	private static final Map<UUID, Set<String>> MEMORY_CACHE = new ConcurrentHashMap<>();

	private ClassAbilityEnabledStore() {
	}

	/**
	 * Only the memory entry is dropped, so the next load may still reuse a row held in
	 * PlayerRpgRowCache.
	 */
	public static void invalidate(UUID playerUuid) {
		if (playerUuid != null) {
			MEMORY_CACHE.remove(playerUuid);
		}
	}

	public static Set<String> load(UUID playerUuid) throws SQLException {
		if (playerUuid == null) {
			return Set.of();
		}
		Set<String> cached = MEMORY_CACHE.get(playerUuid);
		if (cached != null) {
			return cached;
		}
		// A missing row is cached as an empty set as well, so later loads skip the database until
		// invalidate is called.
		JsonObject row = resolveRow(playerUuid);
		Set<String> loaded = row == null
				? Set.of()
				: parseStored(stringVal(row, COLUMN));
		MEMORY_CACHE.put(playerUuid, loaded);
		return loaded;
	}

	/**
	 * A database failure reads as "nothing enabled". Nothing is cached in that case because load
	 * throws before put, so the next call tries again.
	 */
	public static Set<String> loadOrEmpty(UUID playerUuid) {
		try {
			return load(playerUuid);
		} catch (SQLException ignored) {
			return Set.of();
		}
	}

	public static boolean isEnabled(UUID playerUuid, String powerId) {
		if (playerUuid == null || powerId == null || powerId.isBlank()) {
			return false;
		}
		return loadOrEmpty(playerUuid).contains(normalize(powerId));
	}

	/**
	 * Example: {" Fireball ", "FIREBALL", ""} normalizes to ["fireball"], because blanks are
	 * dropped and the set merges the two spellings. The memory cache changes only after the upsert
	 * returns.
	 */
	public static void save(UUID playerUuid, Set<String> enabled) throws SQLException {
		if (playerUuid == null) {
			return;
		}
		Set<String> normalized = normalizeAll(enabled);
		JsonObject row = resolveRow(playerUuid);
		// save cannot create a player; the row must already exist.
		if (row == null) {
			throw new SQLException("Jogador RPG nao encontrado.");
		}
		row.addProperty(COLUMN, toJsonString(normalized));
		GameSqliteStore.upsertPlayerRow(TrupeServerPaths.gameDatabasePath(), row);
		PlayerRpgRowCache.put(playerUuid, row);
		MEMORY_CACHE.put(playerUuid, normalized);
	}

	/**
	 * Keeps the set's iteration order and does not normalize; null gives an empty array.
	 */
	public static JsonArray toJsonArray(Set<String> enabled) {
		JsonArray array = new JsonArray();
		if (enabled != null) {
			for (String id : enabled) {
				array.add(id);
			}
		}
		return array;
	}

	/**
	 * Sanitiza os ids pedidos contra o catalogo + estado do jogador.
	 * Ignora ids desconhecidos, nao ofertados na classe atual, ainda nao
	 * comprados ou acima do tier atual.
	 */
	public static Set<String> sanitizeEnabled(JsonObject row, Iterable<String> requested) {
		if (row == null) {
			return Set.of();
		}
		// An empty line id or a tier of 0 makes canEnable reject every id.
		String lineId = stringVal(row, "class_line_id");
		int tier = intVal(row, "class_tier", 0);
		Set<String> result = new LinkedHashSet<>();
		// A null row gives an immutable empty set, but a null request gives a new mutable one.
		if (requested == null) {
			return result;
		}
		for (String raw : requested) {
			if (raw == null || raw.isBlank()) {
				continue;
			}
			String id = normalize(raw);
			if (!canEnable(row, lineId, tier, id)) {
				continue;
			}
			result.add(id);
		}
		return result;
	}

	/**
	 * Purchasable powers take precedence: such an id must be eligible for the row and owned, and
	 * the line catalog and tier are not consulted. Otherwise the id must be in this line's catalog
	 * with requiredTier <= tier; for example, tier 2 rejects an ability that needs tier 3. lineId
	 * and powerId must be non-null, as sanitizeEnabled provides.
	 */
	static boolean canEnable(JsonObject row, String lineId, int tier, String powerId) {
		if (lineId.isBlank() || tier <= 0 || powerId.isBlank()) {
			return false;
		}
		Optional<ClassPurchasablePowerCatalog.Definition> purchased = ClassPurchasablePowerCatalog.find(powerId);
		if (purchased.isPresent()) {
			ClassPurchasablePowerCatalog.Definition def = purchased.get();
			return ClassPurchasablePowerCatalog.eligible(row, def)
					&& ClassPurchasedPowerStore.owns(row, def.id());
		}
		return ClassAbilityCatalog.find(lineId, powerId)
				.filter(ability -> tier >= ability.requiredTier())
				.isPresent();
	}

	private static JsonObject resolveRow(UUID playerUuid) throws SQLException {
		JsonObject cached = PlayerRpgRowCache.get(playerUuid);
		if (cached != null) {
			return cached;
		}
		// The database key is the UUID with its hyphens removed, in lowercase.
		String compact = playerUuid.toString().replace("-", "").toLowerCase(Locale.ROOT);
		return GameSqliteStore.readPlayerRow(TrupeServerPaths.gameDatabasePath(), compact);
	}

	/**
	 * Malformed JSON or a non-array gives an empty set. Non-primitive elements are skipped, and
	 * numbers or booleans become their string form through getAsString.
	 */
	private static Set<String> parseStored(String json) {
		if (json == null || json.isBlank()) {
			return Set.of();
		}
		try {
			JsonElement parsed = JsonParser.parseString(json);
			if (!parsed.isJsonArray()) {
				return Set.of();
			}
			Set<String> enabled = new LinkedHashSet<>();
			for (JsonElement element : parsed.getAsJsonArray()) {
				if (!element.isJsonPrimitive()) {
					continue;
				}
				String id = normalize(element.getAsString());
				if (!id.isBlank()) {
					enabled.add(id);
				}
			}
			return Collections.unmodifiableSet(enabled);
		} catch (Exception ignored) {
			return Set.of();
		}
	}

	private static Set<String> normalizeAll(Set<String> enabled) {
		Set<String> normalized = new LinkedHashSet<>();
		if (enabled != null) {
			for (String id : enabled) {
				if (id == null || id.isBlank()) {
					continue;
				}
				normalized.add(normalize(id));
			}
		}
		return Collections.unmodifiableSet(normalized);
	}

	private static String toJsonString(Set<String> enabled) {
		JsonArray array = new JsonArray();
		for (String id : enabled) {
			array.add(id);
		}
		return array.toString();
	}

	private static String normalize(String id) {
		return id.trim().toLowerCase(Locale.ROOT);
	}

	/**
	 * A missing key or a JSON null reads as "", which callers treat as "not set".
	 */
	private static String stringVal(JsonObject row, String key) {
		return row != null && row.has(key) && !row.get(key).isJsonNull()
				? row.get(key).getAsString()
				: "";
	}

	private static int intVal(JsonObject row, String key, int fallback) {
		return row != null && row.has(key) && !row.get(key).isJsonNull()
				? row.get(key).getAsInt()
				: fallback;
	}
}
