/*
 * Holds fixed label, description and game-effect text for eight stat keys and builds catalog stat
 * entries from them. A static block registers each key into an insertion-ordered map that is only
 * read afterwards. Keys that were never registered get a placeholder definition, and each effect
 * label is worded according to its key.
 */
package br.com.torsania.truperpg.rpg;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Textos canônicos para os 8 atributos, usados como fallback.
 */
public final class RpgStatDefinitions {

	/**
	 * The effect label's suffix is picked by key, and any other key gets the bare number; for
	 * example, key "agilidade" with value 2.5 gives "+2.50% esquiva".
	 */
	public record Definition(String key, String label, String description, String gameEffect) {
		public String formatEffectLabel(double value) {
			return switch (key) {
				case "vida" -> "+" + formatNumber(value) + " HP";
				case "forca" -> "+" + formatNumber(value) + " dano";
				case "destreza" -> "+" + formatNumber(value) + " vel. ataque";
				case "agilidade" -> "+" + formatNumber(value) + "% esquiva";
				case "sorte" -> "+" + formatNumber(value) + " sorte";
				case "inteligencia" -> "+" + formatNumber(value) + " dano mag.";
				case "resistencia" -> "+" + formatNumber(value) + " armadura";
				case "arcano" -> "+" + formatNumber(value) + " absorcao max.";
				default -> formatNumber(value);
			};
		}
	}

	/**
	 * A LinkedHashMap keeps registration order, so keys() lists the stats in the order of the
	 * static block below.
	 */
	private static final Map<String, Definition> DEFINITIONS = new LinkedHashMap<>();

	static {
		register("vida", "Vida",
				"Concede HP extra alem dos 20 coracoes padrao.",
				"MAX_HEALTH — vida maxima no jogo");
		register("forca", "Forca",
				"Aumenta o dano corpo a corpo e a distancia.",
				"ATTACK_DAMAGE — dano de ataque");
		register("destreza", "Destreza",
				"Deixa seus golpes mais rapidos.",
				"ATTACK_SPEED — velocidade de ataque");
		register("agilidade", "Agilidade",
				"Aumenta a chance de esquivar ataques.",
				"DODGE_CHANCE — esquiva (Apothic)");
		register("sorte", "Sorte",
				"Melhora drops e recompensas do jogo.",
				"LUCK — sorte do Minecraft");
		register("inteligencia", "Inteligencia",
				"Amplia o dano magico de feiticos, projéteis e invocacoes. Acelera a regeneracao de mana.",
				"MAGIC_DAMAGE — dano magico de poderes de classe");
		register("resistencia", "Resistencia",
				"Reduz o dano recebido de mobs e ambiente.",
				"ARMOR — armadura adicional");
		register("arcano", "Arcano",
				"Expande o limite de absorcao (coracoes dourados).",
				"MAX_ABSORPTION — absorcao maxima");
	}

	private RpgStatDefinitions() {
	}

	public static List<String> keys() {
		// The copy is an unmodifiable snapshot, so callers cannot change the registered set
		// through it.
		return List.copyOf(DEFINITIONS.keySet());
	}

	public static Definition get(String key) {
		Definition definition = DEFINITIONS.get(key);
		if (definition != null) {
			return definition;
		}
		// For an unknown key, the key itself is used as both label and game effect, and the
		// description is empty; this placeholder is not stored in the map.
		return new Definition(key, key, "", key);
	}

	/**
	 * Passes points through unchanged and uses value twice, once raw and once as the formatted
	 * effect label.
	 */
	public static RpgCatalog.StatEntry fallbackEntry(String key, int points, double value) {
		Definition definition = get(key);
		return new RpgCatalog.StatEntry(
				key,
				definition.label(),
				definition.description(),
				definition.gameEffect(),
				definition.formatEffectLabel(value),
				points,
				value);
	}

	private static void register(String key, String label, String description, String gameEffect) {
		DEFINITIONS.put(key, new Definition(key, label, description, gameEffect));
	}

	private static String formatNumber(double value) {
		// Values within 0.001 of a whole number print without decimals, so 3.0004 gives "3" while
		// 2.5 gives "2.50"; Locale.ROOT keeps the dot as the decimal separator.
		if (Math.abs(value - Math.rint(value)) < 0.001) {
			return String.format(Locale.ROOT, "%.0f", value);
		}
		return String.format(Locale.ROOT, "%.2f", value);
	}
}
