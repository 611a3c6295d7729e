/*
 * Sorts levelable items into mining, combat, hybrid or armor.
 */
package br.com.torsania.truperpg.toollevel;

public enum ToolLevelKind {
    MINING,
    COMBAT,
    HYBRID,
    ARMOR
}
