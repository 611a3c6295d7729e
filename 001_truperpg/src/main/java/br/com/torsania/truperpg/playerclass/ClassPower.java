/*
 * Describes one class power: its texts, an optional aura, attribute modifiers and an optional
 * passive id, where a blank aura or passive counts as absent.
 */
package br.com.torsania.truperpg.playerclass;

import java.util.List;

public record ClassPower(
        String id,
        String name,
        String description,
        String aura,
        List<Modifier> modifiers,
        String passive
) {
    public record Modifier(String attribute, double amount, String operation) {
    }

    public boolean hasAura() {
        return aura != null && !aura.isBlank();
    }

    public boolean hasPassive() {
        return passive != null && !passive.isBlank();
    }
}
