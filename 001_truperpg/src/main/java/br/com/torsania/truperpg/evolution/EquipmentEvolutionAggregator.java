/*
 * Collects the evolution attribute bonuses of every equipment slot of a player into one
 * accumulator. Each non-empty levelable stack with a known kind has its tool-level storage
 * initialized. Its unlocked-node bonuses are then taken from
 * EvolutionAttributeApplier.previewToolBonuses and added, so equal attribute/operation pairs from
 * different items are summed.
 */
package br.com.torsania.truperpg.evolution;

import br.com.torsania.truperpg.toollevel.ToolLevelCatalog;
import br.com.torsania.truperpg.toollevel.ToolLevelKind;
import br.com.torsania.truperpg.toollevel.ToolLevelStorage;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/**
 * Soma bônus de evoluções desbloqueadas em armadura e ferramentas equipadas.
 */
public final class EquipmentEvolutionAggregator {

    private EquipmentEvolutionAggregator() {
    }

    /**
     * A null player gives an empty accumulator, never null.
     */
    public static EvolutionAttributeAccumulator fromEquipped(ServerPlayer player) {
        EvolutionAttributeAccumulator accumulator = new EvolutionAttributeAccumulator();
        if (player == null) {
            return accumulator;
        }

        for (EquipmentSlot slot : EquipmentSlot.values()) {
            mergeItem(accumulator, player.getItemBySlot(slot));
        }
        return accumulator;
    }

    /**
     * Works like fromEquipped but adds into a caller-supplied accumulator, so equipment bonuses
     * can be summed on top of other totals; a null target or player does nothing.
     */
    public static void mergeInto(EvolutionAttributeAccumulator target, ServerPlayer player) {
        if (target == null || player == null) {
            return;
        }
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            mergeItem(target, player.getItemBySlot(slot));
        }
    }

    private static void mergeItem(EvolutionAttributeAccumulator target, ItemStack stack) {
        if (stack == null || stack.isEmpty() || !ToolLevelCatalog.isLevelable(stack)) {
            return;
        }
        ToolLevelKind kind = ToolLevelCatalog.kindOf(stack);
        if (kind == null) {
            return;
        }
        // Storage initialization runs before the unlocked nodes are read from the stack.
        ToolLevelStorage.ensureInitialized(stack);
        for (EvolutionAttributeAccumulator.ModifierTotal total : EvolutionAttributeApplier.previewToolBonuses(stack)) {
            target.add(total.attributeId(), total.amount(), total.operation());
        }
    }
}
