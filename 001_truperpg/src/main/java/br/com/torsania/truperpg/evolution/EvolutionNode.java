/*
 * Immutable record of one evolution tree node: its cost, grid position, effect, bonus and required
 * node ids.
 */
package br.com.torsania.truperpg.evolution;

import java.util.List;

public record EvolutionNode(
        String id,
        String label,
        String description,
        int cost,
        int x,
        int y,
        EvolutionEffect effect,
        TrupeEvolutionBonusType bonusType,
        float amount,
        List<String> requires
) {
    /**
     * A null requires list and an empty one both mean no prerequisites.
     */
    public boolean isRoot() {
        return requires == null || requires.isEmpty();
    }
}
