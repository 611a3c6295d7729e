/*
 * Turns evolution bonuses into short display lines. describeBonus formats a typed attribute bonus
 * through the external attribute definitions, and legacyEffectSummary maps each older effect value
 * to a fixed Portuguese description.
 */
package br.com.torsania.truperpg.evolution;

import java.util.List;

public final class EvolutionEffectMapping {
    private EvolutionEffectMapping() {
    }

    public static List<String> describeBonus(TrupeEvolutionBonusType bonusType, float amountPerTier) {
        // Amounts within 0.0001 of zero count as no bonus. A tier worth 0.00005 therefore yields
        // an empty list instead of a formatted line.
        if (bonusType == null || Math.abs(amountPerTier) < 0.0001f) {
            return List.of();
        }
        String formatted = ExternalAttributeDefinitions.formatBonus(bonusType, amountPerTier, bonusType.defaultOperation());
        // A blank formatted string is dropped as well, so callers get either exactly one "label:
        // value" line or none.
        if (formatted.isBlank()) {
            return List.of();
        }
        return List.of(bonusType.label() + ": " + formatted);
    }

    public static String legacyEffectSummary(EvolutionEffect effect) {
        // A null effect throws NullPointerException. The switch expression has no default, so
        // adding an effect constant needs a case here before it compiles.
        return switch (effect) {
            case SPEED -> "Velocidade de mineracao / ferramentas";
            case ATTACK_SPEED -> "Velocidade de ataque";
            case FORTUNE -> "Fortuna em blocos";
            case LOOTING -> "Looting em mobs";
            case SHARPNESS -> "Dano de ataque";
            case PROTECTION -> "Proteção / armadura";
            case REGENERATION -> "Regeneracao de vida";
            case DURABILITY -> "Durabilidade de ferramentas";
            case EXPERIENCE -> "Ganho de experiencia";
            case KNOCKBACK -> "Knockback em ataques";
            case LIFESTEAL -> "Roubo de vida (% do dano)";
            case THORNS -> "Dano de retorno (espinhos)";
            case VITALITY -> "Vida maxima extra";
        };
    }
}
