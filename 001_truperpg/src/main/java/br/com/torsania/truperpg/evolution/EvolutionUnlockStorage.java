/*
 * Keeps the set of unlocked evolution node ids on an item stack as a string list inside its custom
 * data component, and derives point totals from that set. Every read goes through unlockedNodes,
 * which works on a copy of the tag and returns a new insertion-ordered set. Each mutator edits
 * that set and then rewrites the whole list through writeNodes. Spent points are the sum of node
 * costs, looked up in the tree for the stack's tool kind. Unspent points are the stack's level
 * minus that sum, floored at zero.
 */
package br.com.torsania.truperpg.evolution;

import br.com.torsania.truperpg.toollevel.ToolLevelCatalog;
import br.com.torsania.truperpg.toollevel.ToolLevelKind;
import br.com.torsania.truperpg.toollevel.ToolLevelStorage;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class EvolutionUnlockStorage {

    /**
     * Key inside the custom data compound under which the node id list is stored.
     */
    private static final String NODES_TAG = "TrupeEvolutionNodes";

    private EvolutionUnlockStorage() {
    }

    public static Set<String> unlockedNodes(ItemStack stack) {
        // A LinkedHashSet keeps the stored order and collapses repeated ids, so a list holding the
        // same id twice reads back once. The returned set is detached from the stack: callers may
        // change it freely, and nothing is saved until writeNodes runs.
        Set<String> nodes = new LinkedHashSet<>();
        if (stack == null || stack.isEmpty()) {
            return nodes;
        }

        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) {
            return nodes;
        }

        CompoundTag tag = data.copyTag();
        if (!tag.contains(NODES_TAG)) {
            return nodes;
        }

        // If the list cannot be read, an empty list stands in, so the result is an empty set
        // rather than an exception.
        ListTag list = tag.getList(NODES_TAG).orElse(new ListTag());
        for (int i = 0; i < list.size(); i++) {
            // Entries that are not strings give an empty Optional and are skipped.
            list.getString(i).ifPresent(nodes::add);
        }
        return nodes;
    }

    public static int spentPoints(ItemStack stack) {
        Set<String> unlocked = unlockedNodes(stack);
        if (unlocked.isEmpty()) return 0;
        ToolLevelKind kind = ToolLevelCatalog.kindOf(stack);
        if (kind == null) return 0;
        int spent = 0;
        // Stored ids pass through migrateNodeId before lookup. Ids the tree no longer knows add
        // nothing, and negative costs count as zero. Example: nodes costing 2 and 3 plus one
        // unknown id give 5.
        for (String nodeId : unlocked) {
            EvolutionNode node = EvolutionTreeRegistry.node(kind, EvolutionTreeRegistry.migrateNodeId(nodeId));
            if (node != null) spent += Math.max(0, node.cost());
        }
        return spent;
    }

    public static int unspentPoints(ItemStack stack) {
        int level = ToolLevelStorage.levelOf(stack);
        // The floor keeps the result from going negative when more is spent than the level allows.
        // Example: level 4 with 5 spent gives 0, not -1.
        return Math.max(0, level - spentPoints(stack));
    }

    public static boolean isUnlocked(ItemStack stack, String nodeId) {
        // This is an exact string match, with no trimming or migration, so the id must be in the
        // same form that was stored.
        return unlockedNodes(stack).contains(nodeId);
    }

    /** Desbloqueia v\u00e1rios n\u00f3s de uma vez (ignora os j\u00e1 desbloqueados). Retorna true se algo mudou. */
    public static boolean unlockBulk(ItemStack stack, List<String> nodeIds) {
        // Unlike unlock, ids are stored exactly as given, with no trimming or canonical form. The
        // stack is rewritten only if at least one new, non-blank id was added.
        if (stack == null || stack.isEmpty() || nodeIds == null || nodeIds.isEmpty()) return false;
        Set<String> nodes = unlockedNodes(stack);
        boolean changed = false;
        for (String nodeId : nodeIds) {
            if (nodeId == null || nodeId.isBlank()) continue;
            if (!nodes.contains(nodeId)) { nodes.add(nodeId); changed = true; }
        }
        if (!changed) return false;
        writeNodes(stack, nodes);
        return true;
    }

    /** Remove v\u00e1rios n\u00f3s de uma vez (refund). Retorna true se algo mudou. */
    public static boolean refund(ItemStack stack, List<String> nodeIds) {
        // Removal uses exact string matches and checks neither cost nor level. Refunded points
        // show up in unspentPoints only because spentPoints no longer counts those nodes.
        if (stack == null || stack.isEmpty() || nodeIds == null || nodeIds.isEmpty()) return false;
        Set<String> nodes = unlockedNodes(stack);
        boolean changed = false;
        for (String nodeId : nodeIds) {
            if (nodeId == null || nodeId.isBlank()) continue;
            if (nodes.remove(nodeId)) changed = true;
        }
        if (!changed) return false;
        writeNodes(stack, nodes);
        return true;
    }

    public static boolean unlock(ItemStack stack, String nodeId) {
        if (stack == null || stack.isEmpty() || nodeId == null || nodeId.isBlank()) {
            return false;
        }

        ToolLevelKind kind = ToolLevelCatalog.kindOf(stack);
        // With no tool kind the id is only trimmed. Otherwise it takes the tree's own id, or the
        // migrated id when the tree has no such node.
        String canonical = kind == null ? nodeId.trim() : canonicalNodeId(kind, nodeId);
        Set<String> nodes = unlockedNodes(stack);
        // An id that is already unlocked returns false and leaves the stack untouched.
        if (nodes.contains(canonical)) {
            return false;
        }

        nodes.add(canonical);
        writeNodes(stack, nodes);
        return true;
    }

    private static String canonicalNodeId(ToolLevelKind kind, String nodeId) {
        EvolutionNode node = EvolutionTreeRegistry.node(kind, nodeId);
        // When the tree has no node for the id, the migrated id is still returned, so unlock
        // stores ids the tree does not recognise.
        return node != null ? node.id() : EvolutionTreeRegistry.migrateNodeId(nodeId);
    }

    private static void writeNodes(ItemStack stack, Set<String> nodes) {
        // Starting from the existing custom data keeps any other keys the stack carries.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (nodes.isEmpty()) {
            // An empty set removes the key instead of writing an empty list.
            tag.remove(NODES_TAG);
        } else {
            ListTag list = new ListTag();
            for (String node : nodes) {
                list.add(StringTag.valueOf(node));
            }
            tag.put(NODES_TAG, list);
        }

        // If the compound is empty once the key is gone, the component is removed altogether
        // rather than set to empty data.
        if (tag.isEmpty()) {
            stack.remove(DataComponents.CUSTOM_DATA);
        } else {
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
    }
}
