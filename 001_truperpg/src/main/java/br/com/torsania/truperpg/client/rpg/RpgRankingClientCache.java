/*
 * Keeps the last ranking list parsed from a JSON array of player objects, with a flag telling
 * whether a parse has succeeded since the last clear. Any failure, such as invalid JSON, a root
 * that is not an array or an element that is not an object, empties the list and clears the flag.
 */
package br.com.torsania.truperpg.client.rpg;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class RpgRankingClientCache {

	public record RankingEntry(String name, int level, String rank, String className) {}

	private static volatile List<RankingEntry> entries = List.of();
	/** true após um update válido (mesmo que a lista esteja vazia). */
	private static volatile boolean loaded = false;

	private RpgRankingClientCache() {}

	public static void update(String json) {
		try {
			JsonArray array = JsonParser.parseString(json).getAsJsonArray();
			List<RankingEntry> list = new ArrayList<>(array.size());
			for (JsonElement el : array) {
				JsonObject obj = el.getAsJsonObject();
				// Missing fields fall back to "???", level 1, rank "E" and an empty class name; a
				// field of the wrong type throws and discards the whole update.
				String name = obj.has("name") ? obj.get("name").getAsString() : "???";
				int level = obj.has("level") ? obj.get("level").getAsInt() : 1;
				String rank = obj.has("rank") ? obj.get("rank").getAsString() : "E";
				String className = obj.has("class") ? obj.get("class").getAsString() : "";
				list.add(new RankingEntry(name, level, rank, className));
			}
			// Wrapped read-only so callers of get() cannot change the shared list.
			entries = Collections.unmodifiableList(list);
			loaded = true;
		} catch (Exception ignored) {
			entries = List.of();
			loaded = false;
		}
	}

	public static List<RankingEntry> get() {
		return entries;
	}

	/** Retorna false enquanto nenhum update válido foi recebido. */
	public static boolean isLoaded() {
		return loaded;
	}

	public static void clear() {
		entries = List.of();
		loaded = false;
	}
}
