/*
 * Sums attribute modifier amounts keyed by attribute id and operation, keeping first-insertion
 * order. fromNodes turns the unlocked evolution-tree nodes of one kind into entries. fromRpgStore
 * does the same for every kind and merges the per-kind results. totals() returns a copied list of
 * the sums.
 */
package br.com.torsania.truperpg.evolution;

import br.com.torsania.truperpg.toollevel.ToolLevelKind;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/**
 * Acumula modificadores de bônus de evolução por atributo/operação.
 */
public final class EvolutionAttributeAccumulator {

    /**
     * One summed modifier, ready to be applied as an attribute bonus.
     */
    public record ModifierTotal(String attributeId, double amount, AttributeModifier.Operation operation) {
    }

    /**
     * The key is "attributeId|OPERATION_NAME"; LinkedHashMap order fixes the list positions that
     * applyAccumulator uses as id suffixes.
     */
    private final Map<String, ModifierTotal> totals = new LinkedHashMap<>();

    public void add(String attributeId, double amount, AttributeModifier.Operation operation) {
        // Blank ids and single amounts within 0.0001 of zero are dropped, but a sum that cancels
        // out stays in the map and is skipped later by applyAccumulator.
        if (attributeId == null || attributeId.isBlank() || Math.abs(amount) < 0.0001) {
            return;
        }
        String key = attributeId + "|" + operation.name();
        ModifierTotal existing = totals.get(key);
        if (existing == null) {
            totals.put(key, new ModifierTotal(attributeId, amount, operation));
        } else {
            // For example, adding 2 and then 3 for the same id with ADD_VALUE gives one total of
            // 5, while the same id with another operation gets its own entry.
            totals.put(key, new ModifierTotal(attributeId, existing.amount() + amount, operation));
        }
    }

    public void addNode(EvolutionEffect effect, float nodeAmount, ToolLevelKind kind) {
        if (effect == null || kind == null) {
            return;
        }
    }

    public void addBonusNode(TrupeEvolutionBonusType bonusType, float nodeAmount) {
        if (bonusType == null || Math.abs(nodeAmount) < 0.0001f) {
            return;
        }
        // Max health turns node points into hearts and then into health at 2 per heart, so 3
        // points with heartsPerPoint 0.5 give 1.5 hearts, which is 3.0 health.
        if (bonusType == TrupeEvolutionBonusType.MAX_HEALTH) {
            double hearts = nodeAmount * bonusType.heartsPerPoint();
            add(bonusType.applyAttributeId(), hearts * 2.0, bonusType.defaultOperation());
            return;
        }
        add(bonusType.applyAttributeId(), nodeAmount, bonusType.defaultOperation());
    }

    /**
     * Returns a new list, so callers cannot change the stored totals through it.
     */
    public List<ModifierTotal> totals() {
        return new ArrayList<>(totals.values());
    }

    public static EvolutionAttributeAccumulator fromNodes(Set<String> nodeIds, ToolLevelKind kind) {
        EvolutionAttributeAccumulator accumulator = new EvolutionAttributeAccumulator();
        if (kind == null || nodeIds == null || nodeIds.isEmpty()) {
            return accumulator;
        }
        for (String nodeId : nodeIds) {
            // The "core" node, blank ids, stack node ids and unknown nodes add nothing; a node's
            // bonus type is used in preference to its effect.
            if (nodeId == null || nodeId.isBlank() || "core".equals(nodeId)) {
                continue;
            }
            if (EvolutionTreeRegistry.isStackNodeId(nodeId)) {
                continue;
            }
            EvolutionNode node = EvolutionTreeRegistry.node(kind, nodeId);
            if (node == null) {
                continue;
            }
            if (node.bonusType() != null) {
                accumulator.addBonusNode(node.bonusType(), node.amount());
            } else if (node.effect() != null) {
                accumulator.addNode(node.effect(), node.amount(), kind);
            }
        }
        return accumulator;
    }

    public static EvolutionAttributeAccumulator fromRpgStore(Map<ToolLevelKind, Set<String>> store) {
        EvolutionAttributeAccumulator accumulator = new EvolutionAttributeAccumulator();
        if (store == null || store.isEmpty()) {
            return accumulator;
        }
        for (Map.Entry<ToolLevelKind, Set<String>> entry : store.entrySet()) {
            ToolLevelKind kind = entry.getKey();
            Set<String> unlocked = entry.getValue();
            if (kind == null || unlocked == null || unlocked.isEmpty()) {
                continue;
            }
            // Per-kind results are added entry by entry, so the same attribute/operation unlocked
            // in several kinds sums into one total.
            accumulator.merge(fromNodes(unlocked, kind));
        }
        return accumulator;
    }

    private void merge(EvolutionAttributeAccumulator other) {
        if (other == null) {
            return;
        }
        for (ModifierTotal total : other.totals()) {
            add(total.attributeId(), total.amount(), total.operation());
        }
    }
}
