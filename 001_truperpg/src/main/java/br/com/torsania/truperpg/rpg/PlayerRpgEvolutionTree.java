/*
 * Turns a player's stored evolution state into the node list shown for one skill tree. A kind
 * string is first resolved to a ToolLevelKind with parseKind, and the raw unlocked ids are cleaned
 * with normalizeUnlocked. Both results then feed treeUnspentPoints and buildNodeEntries, which ask
 * EvolutionTreeRegistry for spent points, visible nodes and each node's state. A null kind means
 * "no tree": the whole point total is kept and no entries are produced.
 */
package br.com.torsania.truperpg.rpg;

import br.com.torsania.truperpg.evolution.EvolutionCatalog;
import br.com.torsania.truperpg.evolution.EvolutionNode;
import br.com.torsania.truperpg.evolution.EvolutionTreeRegistry;
import br.com.torsania.truperpg.toollevel.ToolLevelKind;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Árvore Skill Tree por {@code kind}.
 */
public final class PlayerRpgEvolutionTree {
    private PlayerRpgEvolutionTree() {
    }

    /**
     * Trims and upper-cases with Locale.ROOT, so lower-case or padded names still match the enum
     * constant whatever the JVM locale is. Blank or unknown names return null instead of throwing.
     */
    public static ToolLevelKind parseKind(String kind) {
        if (kind == null || kind.isBlank()) {
            return null;
        }
        try {
            return ToolLevelKind.valueOf(kind.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Each id is trimmed, lower-cased and passed through migrateNodeId, and null or blank entries
     * are skipped. The LinkedHashSet keeps first-seen order and collapses ids that end up equal,
     * so " A " and "a" count once. A null list gives an empty set.
     */
    public static Set<String> normalizeUnlocked(List<String> unlocked) {
        Set<String> normalized = new LinkedHashSet<>();
        if (unlocked == null) {
            return normalized;
        }
        for (String nodeId : unlocked) {
            if (nodeId == null || nodeId.isBlank()) {
                continue;
            }
            normalized.add(EvolutionTreeRegistry.migrateNodeId(nodeId.trim().toLowerCase(Locale.ROOT)));
        }
        return normalized;
    }

    /**
     * Example: 4 points with 6 already spent in this tree gives max(0, -2) = 0, so the result is
     * never negative.
     */
    public static int treeUnspentPoints(int totalUnspent, ToolLevelKind kind, Set<String> unlocked) {
        if (kind == null) {
            return Math.max(0, totalUnspent);
        }
        return Math.max(0, totalUnspent - EvolutionTreeRegistry.spentPoints(kind, unlocked));
    }

    public static List<EvolutionCatalog.NodeEntry> buildNodeEntries(
        ToolLevelKind kind,
        Set<String> unlocked,
        int treeUnspent
    ) {
        List<EvolutionCatalog.NodeEntry> entries = new ArrayList<>();
        if (kind == null) {
            return entries;
        }
        // Only nodes the registry reports as visible for this unlocked set are listed. Each node's
        // state is computed from the same unlocked set and tree budget. A node without a bonus
        // type gets an empty attribute id rather than null.
        for (EvolutionNode node : EvolutionTreeRegistry.visibleNodes(kind, unlocked)) {
            entries.add(new EvolutionCatalog.NodeEntry(
                node.id(),
                node.label(),
                node.description(),
                node.cost(),
                node.x(),
                node.y(),
                node.effect().name(),
                EvolutionTreeRegistry.state(unlocked, treeUnspent, node).name(),
                node.requires(),
                node.amount(),
                kind.name(),
                node.bonusType() == null ? "" : node.bonusType().attributeId()
            ));
        }
        return entries;
    }
}
