/*
 * Lists the evolution bonus kinds, each with an attribute path, a full and a short label, a
 * default value, a range and a default operation. The path produces the registered attribute id,
 * the translation key and one of the lookup keys. applyAttributeId points MAX_HEALTH and
 * SPRINTING_SPEED at attributes outside this namespace, and those two are exactly the types that
 * registersCustomAttribute excludes. byAttributeId resolves free-form input against all three id
 * forms, and toolEffect sorts the types into broader EvolutionEffect groups.
 */
package br.com.torsania.truperpg.evolution;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public enum TrupeEvolutionBonusType {
    MINING_SPEED("evolution_mining_speed", "Vel. Mineracao", "mining", 0.0D, 0.0D, 10.0D, AttributeModifier.Operation.ADD_VALUE),
    PICKAXE_SPEED("evolution_pickaxe_speed", "Vel. Picareta", "pickaxe", 0.0D, 0.0D, 10.0D, AttributeModifier.Operation.ADD_VALUE),
    BREAKING_SPEED("evolution_breaking_speed", "Vel. Quebra", "break", 0.0D, 0.0D, 10.0D, AttributeModifier.Operation.ADD_VALUE),
    AXE_SPEED("evolution_axe_speed", "Vel. Machado", "axe", 0.0D, 0.0D, 10.0D, AttributeModifier.Operation.ADD_VALUE),
    SHOVEL_SPEED("evolution_shovel_speed", "Vel. Pa", "shovel", 0.0D, 0.0D, 10.0D, AttributeModifier.Operation.ADD_VALUE),
    ATTACK_SPEED("evolution_attack_speed", "Vel. Ataque", "atk spd", 0.0D, 0.0D, 20.0D, AttributeModifier.Operation.ADD_VALUE),
    /**
     * The labels read as dodge, and applyAttributeId sends this type to an external dodge chance
     * attribute instead of a truperpg one. Its short label "dodge" is the same as DODGE_CHANCE's.
     */
    SPRINTING_SPEED("evolution_sprinting_speed", "Esquiva", "dodge", 0.0D, 0.0D, 1.0D, AttributeModifier.Operation.ADD_VALUE),
    FORTUNE("evolution_fortune", "Fortuna", "fortune", 0.0D, 0.0D, 50.0D, AttributeModifier.Operation.ADD_VALUE),
    EXPERIENCE("evolution_experience", "Experiencia", "XP", 0.0D, 0.0D, 10.0D, AttributeModifier.Operation.ADD_VALUE),
    CRIT_CHANCE("evolution_crit_chance", "Chance de Critico", "crit", 0.0D, 0.0D, 1.0D, AttributeModifier.Operation.ADD_VALUE),
    CRIT_DAMAGE("evolution_crit_damage", "Dano Critico", "crit dmg", 0.0D, 0.0D, 10.0D, AttributeModifier.Operation.ADD_VALUE),
    MELEE_DAMAGE("evolution_melee_damage", "Dano Corpo a Corpo", "melee", 0.0D, 0.0D, 10.0D, AttributeModifier.Operation.ADD_VALUE),
    SWORD_DAMAGE("evolution_sword_damage", "Dano de Espada", "sword", 0.0D, 0.0D, 10.0D, AttributeModifier.Operation.ADD_VALUE),
    FIRE_DAMAGE("evolution_fire_damage", "Dano de Fogo", "fire", 0.0D, 0.0D, 10.0D, AttributeModifier.Operation.ADD_VALUE),
    ARMOR_PIERCE("evolution_armor_pierce", "Perfuracao de Armadura", "armor pierce", 0.0D, 0.0D, 40.0D, AttributeModifier.Operation.ADD_VALUE),
    PROT_PIERCE("evolution_prot_pierce", "Perfuracao de Protecao", "prot pierce", 0.0D, 0.0D, 40.0D, AttributeModifier.Operation.ADD_VALUE),
    ARMOR_SHRED("evolution_armor_shred", "Ruptura de Armadura", "armor shred", 0.0D, 0.0D, 1.0D, AttributeModifier.Operation.ADD_VALUE),
    RESISTANCE("evolution_resistance", "Resistencia Geral", "resist", 0.0D, 0.0D, 1.0D, AttributeModifier.Operation.ADD_VALUE),
    MELEE_RESISTANCE("evolution_melee_resistance", "Resist. Corpo a Corpo", "melee resist", 0.0D, 0.0D, 1.0D, AttributeModifier.Operation.ADD_VALUE),
    MAGIC_RESISTANCE("evolution_magic_resistance", "Resist. Magica", "magic resist", 0.0D, 0.0D, 1.0D, AttributeModifier.Operation.ADD_VALUE),
    RANGED_RESISTANCE("evolution_ranged_resistance", "Resist. a Distancia", "ranged resist", 0.0D, 0.0D, 1.0D, AttributeModifier.Operation.ADD_VALUE),
    DODGE_CHANCE("evolution_dodge_chance", "Chance de Esquiva", "dodge", 0.0D, 0.0D, 1.0D, AttributeModifier.Operation.ADD_VALUE),
    /**
     * Amounts for this type are shown in hearts by the formatter, not as a plain number.
     */
    MAX_HEALTH("evolution_max_health", "Vida", "vida", 0.0D, 0.0D, 100.0D, AttributeModifier.Operation.ADD_VALUE),
    NATURAL_REGENERATION("evolution_natural_regeneration", "Regeneracao Natural", "regen", 0.0D, 0.0D, 10.0D, AttributeModifier.Operation.ADD_VALUE),
    HEALING_RECEIVED("evolution_healing_received", "Cura Recebida", "healing", 0.0D, 0.0D, 10.0D, AttributeModifier.Operation.ADD_VALUE),
    HEALING("evolution_healing", "Poder de Cura", "heal", 0.0D, 0.0D, 10.0D, AttributeModifier.Operation.ADD_VALUE),
    KNOCKBACK("evolution_knockback", "Knockback", "knockback", 0.0D, 0.0D, 20.0D, AttributeModifier.Operation.ADD_VALUE),
    LIFE_STEAL("evolution_life_steal", "Roubo de Vida", "life steal", 0.0D, 0.0D, 2.0D, AttributeModifier.Operation.ADD_VALUE),
    DAMAGE_REFLECTION("evolution_damage_reflection", "Reflexao de Dano", "reflect", 0.0D, 0.0D, 1.0D, AttributeModifier.Operation.ADD_VALUE);

    /**
     * The display order is the declaration order, kept as an unmodifiable list, so reordering the
     * constants reorders the status display.
     */
    private static final List<TrupeEvolutionBonusType> STATUS_ORDER =
        List.copyOf(Arrays.asList(values()));

    private final String path;
    private final String label;
    private final String shortLabel;
    private final double defaultValue;
    private final double min;
    private final double max;
    private final AttributeModifier.Operation defaultOperation;

    TrupeEvolutionBonusType(String path, String label, String shortLabel, double defaultValue, double min, double max, AttributeModifier.Operation defaultOperation) {
        this.path = path;
        this.label = label;
        this.shortLabel = shortLabel;
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
        this.defaultOperation = defaultOperation;
    }

    public String path() {
        return path;
    }

    public String attributeId() {
        // Example: FORTUNE gives "truperpg:evolution_fortune".
        return "truperpg:" + path;
    }

    public String label() {
        return label;
    }

    public String shortLabel() {
        return shortLabel;
    }

    public double defaultValue() {
        return defaultValue;
    }

    public double min() {
        return min;
    }

    public double max() {
        return max;
    }

    public AttributeModifier.Operation defaultOperation() {
        return defaultOperation;
    }

    public String translationKey() {
        // Example: FORTUNE gives "attribute.truperpg.evolution_fortune".
        return "attribute.truperpg." + path;
    }

    /**
     * The id a bonus is actually applied to. Only these two types leave the truperpg namespace,
     * and every other type returns its own attribute id.
     */
    public String applyAttributeId() {
        if (this == MAX_HEALTH) return "minecraft:max_health";
        if (this == SPRINTING_SPEED) return "apothic_attributes:dodge_chance";
        return attributeId();
    }

    public boolean registersCustomAttribute() {
        // These two types apply to attributes that already exist elsewhere, so no attribute of
        // their own is registered or added to players.
        return this != MAX_HEALTH && this != SPRINTING_SPEED;
    }

    public double heartsPerPoint() {
        // Non-zero only for MAX_HEALTH. The health formatter uses it as a multiplier for amounts
        // that are not already in hearts or even HP.
        return this == MAX_HEALTH ? 1.0D : 0.0D;
    }

    public static List<TrupeEvolutionBonusType> statusDisplayOrder() {
        return STATUS_ORDER;
    }

    /**
     * Input is trimmed and lowercased, then checked against each constant's full id, bare path and
     * applied id, in declaration order, and the first match wins. For example,
     * "minecraft:max_health" resolves to MAX_HEALTH and " TRUPERPG:evolution_fortune " to FORTUNE.
     * Null or blank input returns null.
     */
    public static TrupeEvolutionBonusType byAttributeId(String raw) {
        if (raw == null || raw.isBlank()) return null;
        String normalized = raw.trim().toLowerCase(Locale.ROOT);
        for (TrupeEvolutionBonusType type : values()) {
            if (type.attributeId().equals(normalized)
                    || type.path().equals(normalized)
                    || type.applyAttributeId().equals(normalized)) {
                return type;
            }
        }
        return null;
    }

    /** Mapeia o tipo para o EvolutionEffect correspondente. */
    public EvolutionEffect toolEffect() {
        // A switch expression over an enum must cover every constant, so adding a type without a
        // case here will not compile. Several types share one effect, for example all five speed
        // types map to SPEED.
        return switch (this) {
            case MINING_SPEED, PICKAXE_SPEED, BREAKING_SPEED,
                 AXE_SPEED, SHOVEL_SPEED -> EvolutionEffect.SPEED;
            case ATTACK_SPEED      -> EvolutionEffect.ATTACK_SPEED;
            case SPRINTING_SPEED   -> EvolutionEffect.PROTECTION;
            case FORTUNE           -> EvolutionEffect.FORTUNE;
            case EXPERIENCE        -> EvolutionEffect.EXPERIENCE;
            case CRIT_CHANCE, CRIT_DAMAGE, MELEE_DAMAGE, SWORD_DAMAGE,
                 FIRE_DAMAGE, ARMOR_PIERCE, PROT_PIERCE, ARMOR_SHRED
                                  -> EvolutionEffect.SHARPNESS;
            case RESISTANCE, MELEE_RESISTANCE, MAGIC_RESISTANCE,
                 RANGED_RESISTANCE, DODGE_CHANCE -> EvolutionEffect.PROTECTION;
            case MAX_HEALTH        -> EvolutionEffect.VITALITY;
            case NATURAL_REGENERATION, HEALING_RECEIVED, HEALING
                                   -> EvolutionEffect.REGENERATION;
            case KNOCKBACK         -> EvolutionEffect.KNOCKBACK;
            case LIFE_STEAL        -> EvolutionEffect.LIFESTEAL;
            case DAMAGE_REFLECTION -> EvolutionEffect.THORNS;
        };
    }
}
