/*
 * Holds the global tool and armor leveling configuration as an immutable record, with fixed
 * defaults, a lenient parser and a serializer that share one JSON shape. parse expects an object
 * whose boolean "ok" is true and which has a nested "config" object. Any key missing from config
 * keeps its default, so a partial payload overrides only the fields it names. toSyncJson writes
 * every field under the same snake_case keys, so its output fed back into parse gives equal
 * settings.
 */
package br.com.torsania.truperpg.toollevel;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Configuracao global do nivel de ferramentas/armadura.
 */
public record ToolLevelSettings(
		boolean enabled,
		int xpBase,
		int xpBlock,
		int xpMob,
		int xpDamageTaken,
		double speedPerLevel,
		int fortuneEveryLevels,
		int lootingEveryLevels,
		int sharpnessEveryLevels,
		int protectionEveryLevels,
		int regenerationEveryLevels
) {
	public static ToolLevelSettings defaults() {
		return new ToolLevelSettings(
				true,
				100,
				5,
				15,
				8,
				0.005D,
				30,
				30,
				25,
				25,
				40
		);
	}

	/**
	 * Falls back to the full defaults, never a partial mix, in these cases: input is null or
	 * blank, ok is absent or false, config is absent, or anything throws (malformed JSON, a
	 * non-object root or a value of the wrong type).
	 */
	public static ToolLevelSettings parse(String json) {
		if (json == null || json.isBlank()) {
			return defaults();
		}

		try {
			JsonObject root = JsonParser.parseString(json).getAsJsonObject();
			if (!root.has("ok") || !root.get("ok").getAsBoolean()) {
				return defaults();
			}

			JsonObject config = root.getAsJsonObject("config");
			if (config == null) {
				return defaults();
			}

			// Each field is read on its own, with its default as fallback; for example a config of
			// {"xp_mob": 20} gives xpMob 20 and every other field from defaults().
			ToolLevelSettings base = defaults();
			return new ToolLevelSettings(
					readBool(config, "enabled", base.enabled()),
					readInt(config, "xp_base", base.xpBase()),
					readInt(config, "xp_block", base.xpBlock()),
					readInt(config, "xp_mob", base.xpMob()),
					readInt(config, "xp_damage_taken", base.xpDamageTaken()),
					readDouble(config, "speed_per_level", base.speedPerLevel()),
					readInt(config, "fortune_every_levels", base.fortuneEveryLevels()),
					readInt(config, "looting_every_levels", base.lootingEveryLevels()),
					readInt(config, "sharpness_every_levels", base.sharpnessEveryLevels()),
					readInt(config, "protection_every_levels", base.protectionEveryLevels()),
					readInt(config, "regeneration_every_levels", base.regenerationEveryLevels())
			);
		} catch (Exception ignored) {
			return defaults();
		}
	}

	public static String toSyncJson(ToolLevelSettings settings) {
		JsonObject root = new JsonObject();
		root.addProperty("ok", true);

		JsonObject config = new JsonObject();
		config.addProperty("enabled", settings.enabled());
		config.addProperty("xp_base", settings.xpBase());
		config.addProperty("xp_block", settings.xpBlock());
		config.addProperty("xp_mob", settings.xpMob());
		config.addProperty("xp_damage_taken", settings.xpDamageTaken());
		config.addProperty("speed_per_level", settings.speedPerLevel());
		config.addProperty("fortune_every_levels", settings.fortuneEveryLevels());
		config.addProperty("looting_every_levels", settings.lootingEveryLevels());
		config.addProperty("sharpness_every_levels", settings.sharpnessEveryLevels());
		config.addProperty("protection_every_levels", settings.protectionEveryLevels());
		config.addProperty("regeneration_every_levels", settings.regenerationEveryLevels());

		root.add("config", config);
		return root.toString();
	}

	private static boolean readBool(JsonObject obj, String key, boolean fallback) {
		return obj.has(key) ? obj.get(key).getAsBoolean() : fallback;
	}

	private static int readInt(JsonObject obj, String key, int fallback) {
		return obj.has(key) ? obj.get(key).getAsInt() : fallback;
	}

	private static double readDouble(JsonObject obj, String key, double fallback) {
		return obj.has(key) ? obj.get(key).getAsDouble() : fallback;
	}
}
