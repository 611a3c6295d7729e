/*
 * Turns bonus attribute ids and amounts into display entries and short "+N label" strings. get
 * resolves an id through TrupeEvolutionBonusType.byAttributeId. When no type matches, it falls
 * back to the raw id for all three labels and to ADD_VALUE. Entry.formatBonus resolves its own id
 * again and hands off to the static formatBonus, which returns an empty string for unknown types.
 * Max health is shown in hearts, and a fixed set of chance types, plus any multiplier operation,
 * is shown as a percentage.
 */
package br.com.torsania.truperpg.evolution;

import java.util.Locale;

import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public final class ExternalAttributeDefinitions {
    /**
     * Display data for one attribute id. The labels are the raw id when the id matched no bonus
     * type.
     */
    public record Entry(String attributeId, String label, String shortLabel, AttributeModifier.Operation defaultOperation) {
        public String formatBonus(double amount, AttributeModifier.Operation operation) {
            return ExternalAttributeDefinitions.formatBonus(TrupeEvolutionBonusType.byAttributeId(attributeId), amount, operation);
        }
    }

    private ExternalAttributeDefinitions() {
    }

    public static Entry get(String attributeId) {
        TrupeEvolutionBonusType type = TrupeEvolutionBonusType.byAttributeId(attributeId);
        if (type == null) {
            return new Entry(attributeId, attributeId, attributeId, AttributeModifier.Operation.ADD_VALUE);
        }
        return new Entry(type.attributeId(), type.label(), type.shortLabel(), type.defaultOperation());
    }

    public static String formatBonus(TrupeEvolutionBonusType type, double amount, AttributeModifier.Operation operation) {
        // An empty string signals that there is nothing to show. This covers an unknown type or an
        // amount within 0.0001 of zero.
        if (type == null || Math.abs(amount) < 0.0001D) return "";
        if (type == TrupeEvolutionBonusType.MAX_HEALTH) {
            double hearts;
            if (amount > 0.0D && amount < 2.0D) {
                // Valores abaixo de 2 já são tratados como corações.
                hearts = amount;
            } else if (amount >= 2.0D && Math.abs(amount % 2.0D) < 0.001D) {
                // Múltiplos de 2 são tratados como HP (2 HP = 1 coração).
                hearts = amount / 2.0D;
            } else {
                // This branch covers odd amounts of 2 or more and non-positive amounts.
                // heartsPerPoint is 1 for MAX_HEALTH, so an amount of 3 shows as "+3 coracoes",
                // while 4 takes the branch above and shows as "+2 coracoes".
                hearts = amount * type.heartsPerPoint();
            }
            if (Math.abs(hearts - Math.rint(hearts)) < 0.001D) {
                // Whole heart counts print without decimals, and exactly one uses the singular
                // word. A fraction such as 0.5 instead falls through to "+0.50 coracoes".
                long whole = Math.max(1L, Math.round(hearts));
                return "+" + whole + (whole == 1L ? " coracao" : " coracoes");
            }
            return "+" + formatNumber(hearts) + " coracoes";
        }
        // A multiplier operation or one of these fraction-valued types switches to percentage
        // output.
        boolean percentStyle =
                operation == AttributeModifier.Operation.ADD_MULTIPLIED_BASE
                        || operation == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
                        || type == TrupeEvolutionBonusType.CRIT_CHANCE
                        || type == TrupeEvolutionBonusType.DODGE_CHANCE
                        || type == TrupeEvolutionBonusType.LIFE_STEAL
                        || type == TrupeEvolutionBonusType.RESISTANCE
                        || type == TrupeEvolutionBonusType.MELEE_RESISTANCE
                        || type == TrupeEvolutionBonusType.MAGIC_RESISTANCE
                        || type == TrupeEvolutionBonusType.RANGED_RESISTANCE
                        || type == TrupeEvolutionBonusType.DAMAGE_REFLECTION
                        || type == TrupeEvolutionBonusType.ARMOR_SHRED;
        // Only amounts up to 1.5 are read as fractions. Example: 0.25 crit chance gives "+25%
        // crit", while an amount of 5 gives "+5 crit".
        if (percentStyle && amount <= 1.5D) {
            return "+" + formatNumber(amount * 100.0D) + "% " + type.shortLabel();
        }
        return "+" + formatNumber(amount) + " " + type.shortLabel();
    }

    private static String formatNumber(double value) {
        // Locale.ROOT keeps '.' as the decimal separator. Values within 0.001 of a whole number
        // print with no decimals, and all others print with two, so 12.5 becomes "12.50".
        if (Math.abs(value - Math.rint(value)) < 0.001D) return String.format(Locale.ROOT, "%.0f", value);
        return String.format(Locale.ROOT, "%.2f", value);
    }
}
