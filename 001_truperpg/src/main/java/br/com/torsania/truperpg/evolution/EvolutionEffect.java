/*
 * Effect kinds that evolution nodes carry; EvolutionCatalog sends each node's effect by its
 * constant name.
 */
package br.com.torsania.truperpg.evolution;

public enum EvolutionEffect {
    SPEED,
    ATTACK_SPEED,
    FORTUNE,
    LOOTING,
    SHARPNESS,
    PROTECTION,
    REGENERATION,
    DURABILITY,
    EXPERIENCE,
    KNOCKBACK,
    LIFESTEAL,
    THORNS,
    VITALITY
}
