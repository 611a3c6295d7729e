/*
 * Plans multi-step unlocks and refunds along one attribute branch without touching storage.
 * Callers apply the returned Plan themselves. Branch node ids take the form "branchId:tier", and
 * an anchor outside any known branch falls back to a one-node plan. Unlock walks tiers upward from
 * a start tier, checking each tier against a working copy of the unlocked set and the remaining
 * points. Refund walks down from the highest unlocked tier. Every plan holds at most
 * MAX_BULK_STEPS node ids.
 */
package br.com.torsania.truperpg.evolution;

import br.com.torsania.truperpg.toollevel.ToolLevelKind;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class EvolutionTreeBulkOps {
    /**
     * Hard cap on tiers per plan. Both planners apply it again, even when the caller has already
     * clamped its request.
     */
    public static final int MAX_BULK_STEPS = 10;

    /**
     * Holds the node ids to apply, in order, together with their summed cost. count is the number
     * of ids.
     */
    public record Plan(List<String> nodeIds, int totalCost) {
        public static Plan empty() {
            return new Plan(List.of(), 0);
        }

        public int count() {
            return nodeIds.size();
        }
    }

    private EvolutionTreeBulkOps() {
    }

    public static Plan planUnlock(ToolLevelKind kind, String anchorNodeId, Set<String> unlocked, int unspentPoints, int maxSteps) {
        // Zero or negative points return an empty plan before any registry lookup.
        if (kind == null || anchorNodeId == null || anchorNodeId.isBlank() || maxSteps <= 0 || unspentPoints <= 0) {
            return Plan.empty();
        }
        // The anchor is trimmed, lower-cased with Locale.ROOT and passed through migrateNodeId
        // before its branch is derived, so old or mixed-case ids map to the same branch.
        String anchor = EvolutionTreeRegistry.migrateNodeId(anchorNodeId.trim().toLowerCase(Locale.ROOT));
        String branchId = EvolutionTreeRegistry.branchIdFromNodeId(anchor);
        if (branchId == null || EvolutionTreeRegistry.findBranchPublic(kind, branchId) == null) {
            return planSingleUnlock(kind, anchor, unlocked, unspentPoints);
        }

        // A start tier of 0 or less means nothing can be planned.
        int startTier = resolveUnlockStartTier(anchor, branchId, unlocked);
        if (startTier <= 0) {
            return Plan.empty();
        }

        // Each planned node is added to this working set and its cost is taken from remaining, so
        // later tiers see it as unlocked. With 5 points and tiers costing 2, the third tier is
        // checked with only 1 point left.
        Set<String> working = new LinkedHashSet<>(EvolutionTreeRegistry.normalizeUnlockedPublic(unlocked));
        int remaining = unspentPoints;
        List<String> planned = new ArrayList<>();
        int totalCost = 0;
        int steps = Math.min(MAX_BULK_STEPS, maxSteps);

        for (int i = 0; i < steps; i++) {
            int tier = startTier + i;
            String nodeId = branchId + ":" + tier;
            EvolutionNode node = EvolutionTreeRegistry.node(kind, nodeId);
            // Stops at the first missing tier, or at any id that isStackNodeId accepts, so a plan
            // never skips over a gap.
            if (node == null || EvolutionTreeRegistry.isStackNodeId(nodeId)) {
                break;
            }
            if (!EvolutionTreeRegistry.canUnlock(working, remaining, node)) {
                break;
            }
            planned.add(nodeId);
            totalCost += node.cost();
            remaining -= node.cost();
            working.add(nodeId);
        }
        return new Plan(planned, totalCost);
    }

    private static Plan planSingleUnlock(ToolLevelKind kind, String anchor, Set<String> unlocked, int unspentPoints) {
        // A stack node id on its own is never unlocked through the single-node path.
        if (EvolutionTreeRegistry.isStackNodeId(anchor)) {
            return Plan.empty();
        }
        EvolutionNode node = EvolutionTreeRegistry.node(kind, anchor);
        if (node == null) {
            return Plan.empty();
        }
        Set<String> working = EvolutionTreeRegistry.normalizeUnlockedPublic(unlocked);
        if (!EvolutionTreeRegistry.canUnlock(working, unspentPoints, node)) {
            return Plan.empty();
        }
        return new Plan(List.of(anchor), node.cost());
    }

    public static Plan planRefund(ToolLevelKind kind, String anchorNodeId, Set<String> unlocked, int maxSteps) {
        if (kind == null || anchorNodeId == null || anchorNodeId.isBlank() || maxSteps <= 0) {
            return Plan.empty();
        }
        String anchor = EvolutionTreeRegistry.migrateNodeId(anchorNodeId.trim().toLowerCase(Locale.ROOT));
        String branchId = EvolutionTreeRegistry.branchIdFromNodeId(anchor);
        if (branchId == null || EvolutionTreeRegistry.findBranchPublic(kind, branchId) == null) {
            return planSingleRefund(kind, anchor, unlocked);
        }

        // Refund starts at the highest unlocked tier of the branch. A result of 0 or less gives an
        // empty plan.
        int maxTier = EvolutionTreeRegistry.maxUnlockedTierPublic(unlocked, branchId);
        if (maxTier <= 0) {
            return Plan.empty();
        }

        List<String> planned = new ArrayList<>();
        int totalCost = 0;
        int steps = Math.min(MAX_BULK_STEPS, maxSteps);
        for (int i = 0; i < steps; i++) {
            int tier = maxTier - i;
            if (tier <= 0) {
                break;
            }
            String nodeId = branchId + ":" + tier;
            // Tiers missing from the set are skipped but still use up a step. With tiers 5 and 3
            // unlocked and 2 steps, only tier 5 is planned.
            if (!unlocked.contains(nodeId)) {
                continue;
            }
            EvolutionNode node = EvolutionTreeRegistry.node(kind, nodeId);
            // Refund sums the costs but checks no points. A tier that the registry does not know
            // ends the walk.
            if (node == null) {
                break;
            }
            planned.add(nodeId);
            totalCost += node.cost();
        }
        return new Plan(planned, totalCost);
    }

    private static Plan planSingleRefund(ToolLevelKind kind, String anchor, Set<String> unlocked) {
        String refundAnchor = anchor;
        // For a stack node anchor, the refund target becomes the branch's highest unlocked tier. A
        // top tier of 7 becomes branchId + ":7".
        if (EvolutionTreeRegistry.isStackNodeId(anchor)) {
            String branchId = EvolutionTreeRegistry.branchIdFromNodeId(anchor);
            if (branchId == null) {
                return Plan.empty();
            }
            int maxTier = EvolutionTreeRegistry.maxUnlockedTierPublic(unlocked, branchId);
            if (maxTier <= 0) {
                return Plan.empty();
            }
            refundAnchor = branchId + ":" + maxTier;
        }
        if (!unlocked.contains(refundAnchor)) {
            return Plan.empty();
        }
        EvolutionNode node = EvolutionTreeRegistry.node(kind, refundAnchor);
        if (node == null) {
            return Plan.empty();
        }
        return new Plan(List.of(refundAnchor), node.cost());
    }

    /**
     * A stack anchor starts one tier above the highest unlocked tier, and so does an anchor that
     * names another branch or cannot be parsed. An explicit tier in this branch starts exactly
     * there: "branch:4" starts at 4 even when tier 2 is the top unlocked tier, and canUnlock then
     * decides whether tier 4 is allowed.
     */
    private static int resolveUnlockStartTier(String anchor, String branchId, Set<String> unlocked) {
        if (EvolutionTreeRegistry.isStackNodeId(anchor)) {
            return EvolutionTreeRegistry.maxUnlockedTierPublic(unlocked, branchId) + 1;
        }
        EvolutionTreeRegistry.BranchTier parsed = EvolutionTreeRegistry.parseBranchTierPublic(anchor);
        if (parsed != null && parsed.branchId().equals(branchId)) {
            return parsed.tier();
        }
        return EvolutionTreeRegistry.maxUnlockedTierPublic(unlocked, branchId) + 1;
    }
}
