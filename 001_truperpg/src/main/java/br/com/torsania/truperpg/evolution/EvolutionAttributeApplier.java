/*
 * Turns evolution unlocks into transient attribute modifiers on a player through
 * ModAttributeBridge. RPG unlocks use one id prefix, and equipment unlocks use another with a
 * per-slot segment, so each group can be cleared by prefix and rebuilt from scratch. Each apply
 * method clears its group first and finally caps current health at the new maximum. The preview
 * methods compute the same totals without touching the player.
 */
package br.com.torsania.truperpg.evolution;

import br.com.torsania.truperpg.combat.CombatSafety;
import br.com.torsania.truperpg.playerclass.ModAttributeBridge;
import br.com.torsania.truperpg.toollevel.ToolLevelCatalog;
import br.com.torsania.truperpg.toollevel.ToolLevelKind;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/**
 * Aplica bônus de evoluções (NeoForge attributes) a partir de unlocks RPG e equipamentos.
 */
public final class EvolutionAttributeApplier {

    /**
     * Slot prefixes are built on TOOL_PREFIX, so clearing by TOOL_PREFIX removes the modifiers of
     * every slot at once.
     */
    private static final String RPG_PREFIX = "truperpg:rpg_evolution_";
    private static final String TOOL_PREFIX = "truperpg:tool_evolution_";

    private EvolutionAttributeApplier() {
    }

    public static void applyRpgEvolution(ServerPlayer player, Map<ToolLevelKind, Set<String>> store) {
        if (player == null) {
            return;
        }
        // Clearing first stops a reapply from stacking on old modifiers; the store's totals fully
        // replace the previous RPG bonuses.
        clearRpgEvolution(player);
        EvolutionAttributeAccumulator accumulator = EvolutionAttributeAccumulator.fromRpgStore(store);
        applyAccumulator(player, RPG_PREFIX, accumulator);
        // If the bonuses lowered max health, for example from 30 to 24 while health is 28, health
        // is cut to 24.
        clampHealth(player);
    }

    public static void clearRpgEvolution(ServerPlayer player) {
        ModAttributeBridge.clearModifiersWithPrefix(player, RPG_PREFIX);
    }

    /**
     * The stack argument is not used; the whole equipment set is reapplied.
     */
    public static void applyHeldTool(ServerPlayer player, ItemStack stack) {
        applyAllEquipment(player);
    }

    public static void applyAllEquipment(ServerPlayer player) {
        if (player == null) {
            return;
        }
        clearEquipmentEvolution(player);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = player.getItemBySlot(slot);
            if (stack == null || stack.isEmpty() || !ToolLevelCatalog.isLevelable(stack)) {
                continue;
            }
            ToolLevelKind kind = ToolLevelCatalog.kindOf(stack);
            if (kind == null) {
                continue;
            }
            Set<String> nodes = EvolutionUnlockStorage.unlockedNodes(stack);
            EvolutionAttributeAccumulator accumulator = EvolutionAttributeAccumulator.fromNodes(nodes, kind);
            // For the head slot this gives "truperpg:tool_evolution_head_", which keeps modifiers
            // of different slots apart.
            String slotPrefix = TOOL_PREFIX + slot.getName().toLowerCase(Locale.ROOT) + "_";
            applyAccumulator(player, slotPrefix, accumulator);
        }
        clampHealth(player);
    }

    public static void clearHeldTool(ServerPlayer player) {
        clearEquipmentEvolution(player);
    }

    public static void clearEquipmentEvolution(ServerPlayer player) {
        ModAttributeBridge.clearModifiersWithPrefix(player, TOOL_PREFIX);
    }

    /**
     * Removes both the RPG and the equipment groups.
     */
    public static void clearAll(ServerPlayer player) {
        clearRpgEvolution(player);
        clearHeldTool(player);
    }

    public static List<EvolutionAttributeAccumulator.ModifierTotal> previewRpgBonuses(Map<ToolLevelKind, Set<String>> store) {
        return EvolutionAttributeAccumulator.fromRpgStore(store).totals();
    }

    public static List<EvolutionAttributeAccumulator.ModifierTotal> previewToolBonuses(ItemStack stack) {
        if (stack == null || stack.isEmpty() || !ToolLevelCatalog.isLevelable(stack)) {
            return List.of();
        }
        ToolLevelKind kind = ToolLevelCatalog.kindOf(stack);
        if (kind == null) {
            return List.of();
        }
        return EvolutionAttributeAccumulator.fromNodes(EvolutionUnlockStorage.unlockedNodes(stack), kind).totals();
    }

    private static void applyAccumulator(ServerPlayer player, String prefix, EvolutionAttributeAccumulator accumulator) {
        List<EvolutionAttributeAccumulator.ModifierTotal> totals = accumulator.totals();
        for (int i = 0; i < totals.size(); i++) {
            EvolutionAttributeAccumulator.ModifierTotal total = totals.get(i);
            // Each amount passes through CombatSafety.sanitizeAttributeBonus first; a result
            // within 0.0001 of zero is skipped, but i still advances, so suffixes follow list
            // position.
            double amount = CombatSafety.sanitizeAttributeBonus(total.amount());
            if (Math.abs(amount) < 0.0001) {
                continue;
            }
            // The namespace text is stripped from the prefix so the path is valid; for example,
            // "minecraft:generic.armor" at index 0 under the RPG prefix gives
            // truperpg:rpg_evolution_minecraft_generic_armor_0.
            Identifier modifierId = Identifier.fromNamespaceAndPath(
                    "truperpg",
                    prefix.replace("truperpg:", "") + sanitize(total.attributeId()) + "_" + i
            );
            ModAttributeBridge.applyTransientModifier(
                    player,
                    total.attributeId(),
                    modifierId,
                    amount,
                    total.operation()
            );
        }
    }

    private static String sanitize(String raw) {
        if (raw == null) {
            return "unknown";
        }
        // The id is lowercased, ':' becomes '_', and any remaining character outside a-z, 0-9 and
        // '_' also becomes '_'.
        return raw.toLowerCase().replace(':', '_').replaceAll("[^a-z0-9_]", "_");
    }

    /**
     * Called after modifiers change, because a lower max health does not by itself reduce current
     * health here.
     */
    private static void clampHealth(ServerPlayer player) {
        float maxHealth = player.getMaxHealth();
        if (player.getHealth() > maxHealth) {
            player.setHealth(maxHealth);
        }
    }
}
