package br.com.torsania.truperpg.evolution;

import br.com.torsania.truperpg.rpg.PlayerRpgEvolutionTree;
import br.com.torsania.truperpg.toollevel.ToolLevelKind;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.item.ItemStack;

/**
 * Árvore de evolução por tipo: um nó raiz "core" e, para cada ramo de EvolutionTreeLayouts, os
 * nós "ramo:N" em cadeia (o nível N exige N-1, o nível 1 exige "core").
 */
public final class EvolutionTreeRegistry {

    private static final String CORE_ID = "core";
    /**
     * Stack ids are "branch:stack". They stand for a collapsed run of unlocked tiers and are never
     * stored or looked up as nodes.
     */
    private static final String STACK_SUFFIX = "stack";
    private static final String ATTRIBUTE_BRANCH_PREFIX = "evolution_";

    /**
     * Up to this many unlocked tiers are drawn one by one at the end of a branch. Longer runs keep
     * the last ones and fold the rest into one stack node.
     */
    private static final int VISIBLE_UNLOCKED_TIERS = 3;

    private static final int CORE_X = 50;
    private static final int CORE_Y = 10;
    private static final int BRANCH_SPACING_X = 24;
    private static final int TIER1_Y = 40;
    private static final int TIER_STEP_Y = 24;

    private static final Map<ToolLevelKind, List<EvolutionBranchDef>> BRANCHES = new EnumMap<>(ToolLevelKind.class);

    static {
        for (ToolLevelKind kind : ToolLevelKind.values()) {
            BRANCHES.put(kind, buildBranches(kind));
        }
    }

    public enum NodeState {
        LOCKED,
        AVAILABLE,
        ACTIVE
    }

    public record BranchTier(String branchId, int tier) {
    }

    private EvolutionTreeRegistry() {
    }

    private static List<EvolutionBranchDef> buildBranches(ToolLevelKind kind) {
        List<EvolutionTreeLayouts.AttributeBranch> attributes = EvolutionTreeLayouts.attributeBranches(kind);
        List<EvolutionTreeLayouts.LegacyBranch> legacy = EvolutionTreeLayouts.legacyBranches(kind);
        int count = attributes.size() + legacy.size();
        List<EvolutionBranchDef> branches = new ArrayList<>(count);
        int index = 0;
        // Attribute nodes act only through their bonus type (EvolutionAttributeAccumulator).
        // ATTACK_SPEED is the one effect ToolLevelBonuses does not count, so these nodes are not
        // counted a second time there.
        for (EvolutionTreeLayouts.AttributeBranch branch : attributes) {
            branches.add(new EvolutionBranchDef(
                    branch.branchId(),
                    branch.label(),
                    branch.description(),
                    EvolutionEffect.ATTACK_SPEED,
                    branch.bonusType(),
                    branch.amountPerTier(),
                    branch.baseCost(),
                    columnX(index++, count),
                    TIER1_Y,
                    0,
                    TIER_STEP_Y));
        }
        // Legacy nodes have no bonus type and act only through their effect (ToolLevelBonuses).
        for (EvolutionTreeLayouts.LegacyBranch branch : legacy) {
            branches.add(new EvolutionBranchDef(
                    branch.id(),
                    branch.label(),
                    branch.description(),
                    branch.effect(),
                    null,
                    branch.amountPerTier(),
                    branch.baseCost(),
                    columnX(index++, count),
                    TIER1_Y,
                    0,
                    TIER_STEP_Y));
        }
        return List.copyOf(branches);
    }

    /**
     * Branch columns are centred under the core.
     */
    private static int columnX(int index, int count) {
        return CORE_X + Math.round((index - (count - 1) / 2.0F) * BRANCH_SPACING_X);
    }

    // ---------------------------------------------------------------------------------------------
    // Ids
    // ---------------------------------------------------------------------------------------------

    /**
     * Never null. An old short branch name ("fortune:2") becomes the attribute branch id
     * ("evolution_fortune:2"); any other id is returned unchanged.
     */
    public static String migrateNodeId(String nodeId) {
        if (nodeId == null) {
            return "";
        }
        BranchTier parsed = parseBranchTier(nodeId);
        if (parsed != null && !parsed.branchId().startsWith(ATTRIBUTE_BRANCH_PREFIX)) {
            String attributeBranch = ATTRIBUTE_BRANCH_PREFIX + parsed.branchId();
            for (TrupeEvolutionBonusType type : TrupeEvolutionBonusType.values()) {
                if (type.path().equals(attributeBranch)) {
                    return attributeBranch + ":" + parsed.tier();
                }
            }
        }
        return nodeId;
    }

    public static boolean isStackNodeId(String nodeId) {
        if (nodeId == null) {
            return false;
        }
        int colon = nodeId.lastIndexOf(':');
        return colon > 0 && STACK_SUFFIX.equals(nodeId.substring(colon + 1));
    }

    /**
     * The part before the last colon of "branch:N" or "branch:stack". Null for "core" and any
     * other id.
     */
    public static String branchIdFromNodeId(String nodeId) {
        if (isStackNodeId(nodeId)) {
            return nodeId.substring(0, nodeId.lastIndexOf(':'));
        }
        BranchTier parsed = parseBranchTier(nodeId);
        return parsed == null ? null : parsed.branchId();
    }

    public static BranchTier parseBranchTierPublic(String nodeId) {
        return parseBranchTier(nodeId);
    }

    /**
     * Only "branch:N" with N a whole number of at least 1 parses.
     */
    private static BranchTier parseBranchTier(String nodeId) {
        if (nodeId == null) {
            return null;
        }
        int colon = nodeId.lastIndexOf(':');
        if (colon <= 0 || colon >= nodeId.length() - 1) {
            return null;
        }
        String tierText = nodeId.substring(colon + 1);
        for (int i = 0; i < tierText.length(); i++) {
            if (!Character.isDigit(tierText.charAt(i))) {
                return null;
            }
        }
        int tier;
        try {
            tier = Integer.parseInt(tierText);
        } catch (NumberFormatException ignored) {
            return null;
        }
        return tier >= 1 ? new BranchTier(nodeId.substring(0, colon), tier) : null;
    }

    private static String stackNodeId(String branchId) {
        return branchId + ":" + STACK_SUFFIX;
    }

    // ---------------------------------------------------------------------------------------------
    // Branches and nodes
    // ---------------------------------------------------------------------------------------------

    public static EvolutionBranchDef findBranchPublic(ToolLevelKind kind, String branchId) {
        if (kind == null || branchId == null) {
            return null;
        }
        for (EvolutionBranchDef branch : BRANCHES.get(kind)) {
            if (branch.id().equals(branchId)) {
                return branch;
            }
        }
        return null;
    }

    /**
     * The node for "branch:N" in this kind's tree, looked up after trimming, lower-casing and
     * migrating the id. Null for unknown ids, "core" and stack ids.
     */
    public static EvolutionNode node(ToolLevelKind kind, String nodeId) {
        if (kind == null || nodeId == null || nodeId.isBlank()) {
            return null;
        }
        BranchTier parsed = parseBranchTier(migrateNodeId(nodeId.trim().toLowerCase(Locale.ROOT)));
        if (parsed == null) {
            return null;
        }
        EvolutionBranchDef branch = findBranchPublic(kind, parsed.branchId());
        if (branch == null) {
            return null;
        }
        return tierNode(branch, parsed.tier());
    }

    private static EvolutionNode tierNode(EvolutionBranchDef branch, int tier) {
        return tierNode(branch, tier, tier - 1, tier == 1 ? CORE_ID : branch.nodeId(tier - 1));
    }

    /**
     * The tier's node drawn at the given place down the branch column, after the given node.
     */
    private static EvolutionNode tierNode(EvolutionBranchDef branch, int tier, int slot, String requires) {
        return new EvolutionNode(
                branch.nodeId(tier),
                branch.label() + " " + tier,
                branch.description(),
                branch.baseCost(),
                branch.tier1X() + slot * branch.stepX(),
                branch.tier1Y() + slot * branch.stepY(),
                branch.effect(),
                branch.bonusType(),
                branch.amountPerTier(),
                List.of(requires));
    }

    private static EvolutionNode coreNode() {
        return new EvolutionNode(
                CORE_ID,
                "Nucleo",
                "",
                0,
                CORE_X,
                CORE_Y,
                EvolutionEffect.ATTACK_SPEED,
                null,
                0.0F,
                List.of());
    }

    // ---------------------------------------------------------------------------------------------
    // Unlocked sets
    // ---------------------------------------------------------------------------------------------

    /**
     * A new set of trimmed, lower-cased and migrated ids, without blanks (as PlayerRpgEvolutionTree.normalizeUnlocked).
     */
    public static Set<String> normalizeUnlockedPublic(Set<String> unlocked) {
        return PlayerRpgEvolutionTree.normalizeUnlocked(unlocked == null ? null : new ArrayList<>(unlocked));
    }

    /**
     * The highest N among the unlocked "branchId:N" ids, or 0.
     */
    public static int maxUnlockedTierPublic(Set<String> unlocked, String branchId) {
        if (unlocked == null || branchId == null) {
            return 0;
        }
        int max = 0;
        for (String nodeId : unlocked) {
            BranchTier parsed = parseBranchTier(migrateNodeId(nodeId));
            if (parsed != null && parsed.branchId().equals(branchId)) {
                max = Math.max(max, parsed.tier());
            }
        }
        return max;
    }

    /**
     * Sum of the costs of the unlocked nodes of this kind. Unknown ids cost nothing.
     */
    public static int spentPoints(ToolLevelKind kind, Set<String> unlocked) {
        if (kind == null || unlocked == null || unlocked.isEmpty()) {
            return 0;
        }
        int spent = 0;
        for (String nodeId : normalizeUnlockedPublic(unlocked)) {
            EvolutionNode node = node(kind, nodeId);
            if (node != null) {
                spent += node.cost();
            }
        }
        return spent;
    }

    // ---------------------------------------------------------------------------------------------
    // Unlock rules
    // ---------------------------------------------------------------------------------------------

    /**
     * "core" is always met. A stack requirement (only on drawn nodes that follow a stack) stands
     * for the node's previous tier.
     */
    public static boolean prerequisitesMet(Set<String> unlocked, EvolutionNode node) {
        if (node == null) {
            return false;
        }
        if (node.requires() == null) {
            return true;
        }
        for (String req : node.requires()) {
            if (CORE_ID.equals(req)) {
                continue;
            }
            String needed = req;
            if (isStackNodeId(req)) {
                BranchTier own = parseBranchTier(node.id());
                if (own == null || own.tier() <= 1) {
                    continue;
                }
                needed = own.branchId() + ":" + (own.tier() - 1);
            }
            if (unlocked == null || !unlocked.contains(needed)) {
                return false;
            }
        }
        return true;
    }

    public static boolean canUnlock(Set<String> unlocked, int unspentPoints, EvolutionNode node) {
        if (node == null || CORE_ID.equals(node.id()) || isStackNodeId(node.id())) {
            return false;
        }
        if (unlocked != null && unlocked.contains(node.id())) {
            return false;
        }
        return unspentPoints >= node.cost() && prerequisitesMet(unlocked, node);
    }

    public static boolean canUnlock(ItemStack stack, EvolutionNode node) {
        return canUnlock(
                normalizeUnlockedPublic(EvolutionUnlockStorage.unlockedNodes(stack)),
                EvolutionUnlockStorage.unspentPoints(stack),
                node);
    }

    public static NodeState state(Set<String> unlocked, int unspentPoints, EvolutionNode node) {
        if (node == null) {
            return NodeState.LOCKED;
        }
        // The core and the stack nodes (runs of unlocked tiers) are always shown as active.
        if (CORE_ID.equals(node.id()) || isStackNodeId(node.id())
                || (unlocked != null && unlocked.contains(node.id()))) {
            return NodeState.ACTIVE;
        }
        return canUnlock(unlocked, unspentPoints, node) ? NodeState.AVAILABLE : NodeState.LOCKED;
    }

    public static NodeState state(ItemStack stack, EvolutionNode node) {
        return state(
                normalizeUnlockedPublic(EvolutionUnlockStorage.unlockedNodes(stack)),
                EvolutionUnlockStorage.unspentPoints(stack),
                node);
    }

    // ---------------------------------------------------------------------------------------------
    // Drawn tree
    // ---------------------------------------------------------------------------------------------

    /**
     * The core, then for each branch its unlocked tiers and the next tier. When more than
     * VISIBLE_UNLOCKED_TIERS + 1 tiers are unlocked, the lower ones are folded into one stack node
     * and the drawn nodes take consecutive places down the branch column.
     */
    public static List<EvolutionNode> visibleNodes(ToolLevelKind kind, Set<String> unlocked) {
        List<EvolutionNode> nodes = new ArrayList<>();
        if (kind == null) {
            return nodes;
        }
        Set<String> normalized = normalizeUnlockedPublic(unlocked);
        nodes.add(coreNode());
        for (EvolutionBranchDef branch : BRANCHES.get(kind)) {
            int maxTier = maxUnlockedTierPublic(normalized, branch.id());
            int firstTier = 1;
            int slot = 0;
            String previousId = CORE_ID;
            if (maxTier > VISIBLE_UNLOCKED_TIERS + 1) {
                firstTier = maxTier - VISIBLE_UNLOCKED_TIERS + 1;
                String stackId = stackNodeId(branch.id());
                nodes.add(new EvolutionNode(
                        stackId,
                        branch.label() + " 1-" + (firstTier - 1),
                        branch.description(),
                        0,
                        branch.tier1X(),
                        branch.tier1Y(),
                        branch.effect(),
                        branch.bonusType(),
                        0.0F,
                        List.of(CORE_ID)));
                slot++;
                previousId = stackId;
            }
            for (int tier = firstTier; tier <= maxTier + 1; tier++) {
                EvolutionNode node = tierNode(branch, tier, slot, previousId);
                nodes.add(node);
                slot++;
                previousId = node.id();
            }
        }
        return nodes;
    }

    public static List<EvolutionNode> visibleNodes(ItemStack stack, ToolLevelKind kind) {
        return visibleNodes(kind, EvolutionUnlockStorage.unlockedNodes(stack));
    }
}
