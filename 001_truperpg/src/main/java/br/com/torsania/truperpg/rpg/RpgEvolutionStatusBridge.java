/*
 * Folds evolution bonuses into the RPG status totals shown on screen, and sums them per RPG stat
 * key. Each bonus resolves its attribute id to a TrupeEvolutionBonusType, and that type belongs to
 * one group. mergeDisplayTotals adds the amount into a JSON total key through applyMappedBonus and
 * addTo, while bonusForStatKey uses mapsToStatKey to pick entries for one stat name. The two
 * switches pair the same groups: vida with max_hp, forca with attack_damage, destreza with
 * attack_speed, agilidade with movement_speed, sorte with luck, inteligencia with
 * mining_efficiency, resistencia with armor and arcano with max_absorption. Keep both switches in
 * step when a type moves or is added, and note that amounts under 0.0001 in size count as zero
 * throughout.
 */
package br.com.torsania.truperpg.rpg;

import br.com.torsania.truperpg.evolution.EvolutionAttributeAccumulator;
import br.com.torsania.truperpg.evolution.TrupeEvolutionBonusType;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * Alinha totais de atributos de evolução ao ecrã de status RPG.
 */
public final class RpgEvolutionStatusBridge {

    private RpgEvolutionStatusBridge() {
    }

    /**
     * Works on a deep copy, so the caller's baseTotals JSON stays unchanged. A null base starts
     * from an empty object, and a null accumulator returns that copy as is.
     */
    public static JsonObject mergeDisplayTotals(JsonObject baseTotals, EvolutionAttributeAccumulator accumulator) {
        JsonObject display = baseTotals == null ? new JsonObject() : baseTotals.deepCopy();
        if (accumulator == null) {
            return display;
        }
        for (EvolutionAttributeAccumulator.ModifierTotal total : accumulator.totals()) {
            TrupeEvolutionBonusType type = TrupeEvolutionBonusType.byAttributeId(total.attributeId());
            // Totals whose attribute id has no bonus type, or whose amount is near zero, add
            // nothing.
            if (type == null || Math.abs(total.amount()) < 0.0001D) {
                continue;
            }
            applyMappedBonus(display, type, total.amount());
        }
        return display;
    }

    /**
     * Adds the raw bonus of every external entry whose type maps to statKey. A null or blank key,
     * or a null or empty list, gives 0. Dodge bonuses are summed here without the rescaling that
     * mergeDisplayTotals applies.
     */
    public static double bonusForStatKey(String statKey, List<RpgCatalog.ExternalAttributeEntry> external) {
        if (statKey == null || statKey.isBlank() || external == null || external.isEmpty()) {
            return 0.0D;
        }
        double sum = 0.0D;
        for (RpgCatalog.ExternalAttributeEntry entry : external) {
            TrupeEvolutionBonusType type = TrupeEvolutionBonusType.byAttributeId(entry.id());
            if (type == null || !mapsToStatKey(type, statKey)) {
                continue;
            }
            sum += entry.bonus();
        }
        return sum;
    }

    /**
     * Sums the DODGE_CHANCE bonuses and reports them as a percent. A sum up to 1.5 is read as a
     * fraction and multiplied by 100, and a larger sum is taken as already a percent. For example,
     * 0.05 plus 0.03 gives 8.0, while a sum of 12 stays 12.
     */
    public static double dodgeDisplayPercent(List<RpgCatalog.ExternalAttributeEntry> external) {
        double dodge = 0.0D;
        for (RpgCatalog.ExternalAttributeEntry entry : external) {
            TrupeEvolutionBonusType type = TrupeEvolutionBonusType.byAttributeId(entry.id());
            if (type == TrupeEvolutionBonusType.DODGE_CHANCE) {
                dodge += entry.bonus();
            }
        }
        if (Math.abs(dodge) < 0.0001D) {
            return 0.0D;
        }
        return dodge <= 1.5D ? dodge * 100.0D : dodge;
    }

    private static void applyMappedBonus(JsonObject totals, TrupeEvolutionBonusType type, double amount) {
        switch (type) {
            case MAX_HEALTH -> addTo(totals, "max_hp", amount);
            case MELEE_DAMAGE, SWORD_DAMAGE, FIRE_DAMAGE, CRIT_DAMAGE -> addTo(totals, "attack_damage", amount);
            case ATTACK_SPEED -> addTo(totals, "attack_speed", amount);
            case SPRINTING_SPEED -> addTo(totals, "movement_speed", amount);
            // Dodge adds to movement speed only after dodgeToAgilityScale turns it into a percent
            // divided by 20.
            case DODGE_CHANCE -> addTo(totals, "movement_speed", dodgeToAgilityScale(amount));
            case CRIT_CHANCE, FORTUNE, EXPERIENCE -> addTo(totals, "luck", amount);
            case MINING_SPEED, PICKAXE_SPEED, BREAKING_SPEED, AXE_SPEED, SHOVEL_SPEED ->
                    addTo(totals, "mining_efficiency", amount);
            case RESISTANCE, MELEE_RESISTANCE, MAGIC_RESISTANCE, RANGED_RESISTANCE, ARMOR_PIERCE, PROT_PIERCE ->
                    addTo(totals, "armor", amount);
            case HEALING_RECEIVED, HEALING, KNOCKBACK, LIFE_STEAL, DAMAGE_REFLECTION ->
                    addTo(totals, "max_absorption", amount);
            // Types outside every group change no total.
            default -> {
            }
        }
    }

    /**
     * An unknown stat key matches no type.
     */
    static boolean mapsToStatKey(TrupeEvolutionBonusType type, String statKey) {
        return switch (statKey) {
            case "vida" -> type == TrupeEvolutionBonusType.MAX_HEALTH;
            case "forca" -> type == TrupeEvolutionBonusType.MELEE_DAMAGE
                    || type == TrupeEvolutionBonusType.SWORD_DAMAGE
                    || type == TrupeEvolutionBonusType.FIRE_DAMAGE
                    || type == TrupeEvolutionBonusType.CRIT_DAMAGE;
            case "destreza" -> type == TrupeEvolutionBonusType.ATTACK_SPEED;
            case "agilidade" -> type == TrupeEvolutionBonusType.DODGE_CHANCE
                    || type == TrupeEvolutionBonusType.SPRINTING_SPEED;
            case "sorte" -> type == TrupeEvolutionBonusType.CRIT_CHANCE
                    || type == TrupeEvolutionBonusType.FORTUNE
                    || type == TrupeEvolutionBonusType.EXPERIENCE;
            case "inteligencia" -> type == TrupeEvolutionBonusType.MINING_SPEED
                    || type == TrupeEvolutionBonusType.PICKAXE_SPEED
                    || type == TrupeEvolutionBonusType.BREAKING_SPEED
                    || type == TrupeEvolutionBonusType.AXE_SPEED
                    || type == TrupeEvolutionBonusType.SHOVEL_SPEED;
            case "resistencia" -> type == TrupeEvolutionBonusType.RESISTANCE
                    || type == TrupeEvolutionBonusType.MELEE_RESISTANCE
                    || type == TrupeEvolutionBonusType.MAGIC_RESISTANCE
                    || type == TrupeEvolutionBonusType.RANGED_RESISTANCE
                    || type == TrupeEvolutionBonusType.ARMOR_PIERCE
                    || type == TrupeEvolutionBonusType.PROT_PIERCE;
            case "arcano" -> type == TrupeEvolutionBonusType.HEALING_RECEIVED
                    || type == TrupeEvolutionBonusType.HEALING
                    || type == TrupeEvolutionBonusType.KNOCKBACK
                    || type == TrupeEvolutionBonusType.LIFE_STEAL
                    || type == TrupeEvolutionBonusType.DAMAGE_REFLECTION;
            default -> false;
        };
    }

    /**
     * Uses the same fraction-or-percent rule as dodgeDisplayPercent, then divides by 20. So 0.05
     * becomes 5 percent and then 0.25, while 10 becomes 0.5.
     */
    private static double dodgeToAgilityScale(double dodgeAmount) {
        if (Math.abs(dodgeAmount) < 0.0001D) {
            return 0.0D;
        }
        double percent = dodgeAmount <= 1.5D ? dodgeAmount * 100.0D : dodgeAmount;
        return percent / 20.0D;
    }

    private static void addTo(JsonObject totals, String key, double amount) {
        if (Math.abs(amount) < 0.0001D) {
            return;
        }
        // A missing key starts from 0, so the first bonus for a key creates it; otherwise the
        // stored value is read as a double and the sum is written back.
        double current = totals.has(key) ? totals.get(key).getAsDouble() : 0.0D;
        totals.addProperty(key, current + amount);
    }
}
