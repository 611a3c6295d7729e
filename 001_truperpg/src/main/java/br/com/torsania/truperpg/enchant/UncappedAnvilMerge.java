/*
 * Merges the enchantments of two anvil stacks, book with book or item with book, with no cap at
 * vanilla's max level. The stacks are keyed by enchantment registry key: equal levels rise by one,
 * a higher incoming level replaces the lower one, and a new enchantment is added if it fits the
 * item and is compatible with the rest. The merged map is written either into a new enchanted book
 * or into a single-count copy of the item, and the repair cost is reset on both. buildResult
 * prices the merge from the upgrade count and the highest resulting level. shouldApply then
 * compares that result with vanilla's output so that only results that improve on vanilla are
 * used.
 */
package br.com.torsania.truperpg.enchant;

import br.com.torsania.truperpg.content.TrupeEnchantableSupport;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * Logica de fusao de encantamentos na bigorna sem respeitar o teto vanilla (max level).
 * Pilhagem III + Pilhagem III vira Pilhagem IV; Pilhagem VI + Pilhagem VI vira VII.
 */
final class UncappedAnvilMerge {

    /**
     * upgradesApplied counts enchantments raised by one from an equal-level pair, while
     * materialCost is always 1.
     */
    record Result(ItemStack stack, int xpCost, int materialCost, int upgradesApplied) {}

    private UncappedAnvilMerge() {}

    static Optional<Result> tryMerge(ItemStack left, ItemStack right) {
        if (left.isEmpty() || right.isEmpty()) {
            return Optional.empty();
        }

        boolean leftBook = left.is(Items.ENCHANTED_BOOK);
        boolean rightBook = right.is(Items.ENCHANTED_BOOK);

        // Two non-book items fall through to empty, so vanilla handles those repairs and
        // combinations.
        if (leftBook && rightBook) {
            return mergeBooks(left, right);
        }
        if (leftBook && !rightBook) {
            // With the book on the left, the arguments are swapped so that the right-hand item
            // becomes the base and sets the output type.
            return mergeBookWithItem(right, left);
        }
        if (rightBook && !leftBook) {
            return mergeBookWithItem(left, right);
        }

        return Optional.empty();
    }

    /**
     * Returns true when vanilla produced nothing but this merge did; otherwise it returns true
     * only if some merged level is higher than the same enchantment on vanilla's output, as with
     * merged Looting IV against vanilla Looting III.
     */
    static boolean shouldApply(ItemStack vanillaOutput, Result uncapped) {
        if (uncapped.upgradesApplied() > 0 && (vanillaOutput == null || vanillaOutput.isEmpty())) {
            return true;
        }
        if (vanillaOutput == null || vanillaOutput.isEmpty()) {
            return uncapped.stack() != null && !uncapped.stack().isEmpty();
        }

        ItemEnchantments vanillaEnchants = readEnchantments(vanillaOutput);
        ItemEnchantments uncappedEnchants = readEnchantments(uncapped.stack());
        for (Object2IntMap.Entry<Holder<Enchantment>> entry : uncappedEnchants.entrySet()) {
            if (entry.getIntValue() > getLevel(vanillaEnchants, entry.getKey())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both books must carry stored enchantments; the null target skips the item-fit check, since a
     * book can hold any enchantment.
     */
    private static Optional<Result> mergeBooks(ItemStack left, ItemStack right) {
        ItemEnchantments leftEnchants = readEnchantments(left);
        ItemEnchantments rightEnchants = readEnchantments(right);
        if (leftEnchants.isEmpty() || rightEnchants.isEmpty()) {
            return Optional.empty();
        }

        MergeState merged = mergeEnchantments(leftEnchants, rightEnchants, null);
        // changed is false when the addition brought nothing new or higher, and in that case no
        // result is offered.
        if (merged.enchantments().isEmpty() || !merged.changed()) {
            return Optional.empty();
        }

        ItemStack output = createEnchantedBook(merged.enchantments());
        return Optional.of(buildResult(output, merged));
    }

    private static Optional<Result> mergeBookWithItem(ItemStack item, ItemStack book) {
        if (item.is(Items.ENCHANTED_BOOK) || !book.is(Items.ENCHANTED_BOOK)) {
            return Optional.empty();
        }

        ItemEnchantments itemEnchants = readEnchantments(item);
        ItemEnchantments bookEnchants = readEnchantments(book);
        // The item may have no enchantments, but the book must have some.
        if (bookEnchants.isEmpty()) {
            return Optional.empty();
        }

        MergeState merged = mergeEnchantments(itemEnchants, bookEnchants, item);
        if (merged.enchantments().isEmpty() || !merged.changed()) {
            return Optional.empty();
        }

        // Only one item is produced even from a stack, and removing the stored enchantments leaves
        // the output with ordinary enchantments only.
        ItemStack output = item.copyWithCount(1);
        output.set(DataComponents.ENCHANTMENTS, toItemEnchantments(merged.enchantments()));
        output.remove(DataComponents.STORED_ENCHANTMENTS);
        // Resetting the prior-work penalty stops repeated merges from piling up extra vanilla
        // cost.
        clearAnvilPenalty(output);

        return Optional.of(buildResult(output, merged));
    }

    private static Result buildResult(ItemStack output, MergeState merged) {
        int xpCost = calculateXpCost(merged.upgradesApplied(), merged.maxResultLevel());
        return new Result(output, xpCost, 1, merged.upgradesApplied());
    }

    /**
     * Levels are keyed by registry key so that two holders of the same enchantment count as one.
     * holders keeps the first holder seen for each key, starting with the base, and holders
     * without a key are skipped.
     */
    private static MergeState mergeEnchantments(
            ItemEnchantments base,
            ItemEnchantments addition,
            ItemStack targetItem
    ) {
        Map<ResourceKey<Enchantment>, Integer> levels = new HashMap<>();
        Map<ResourceKey<Enchantment>, Holder<Enchantment>> holders = new HashMap<>();

        for (Object2IntMap.Entry<Holder<Enchantment>> entry : base.entrySet()) {
            ResourceKey<Enchantment> key = enchantmentKey(entry.getKey());
            if (key == null) {
                continue;
            }
            levels.put(key, entry.getIntValue());
            holders.putIfAbsent(key, entry.getKey());
        }

        int upgradesApplied = 0;
        // This tracks the highest level among enchantments added or raised in this merge; base
        // enchantments left unchanged do not count.
        int maxResultLevel = 0;
        boolean changed = false;

        for (Object2IntMap.Entry<Holder<Enchantment>> entry : addition.entrySet()) {
            Holder<Enchantment> additionHolder = entry.getKey();
            ResourceKey<Enchantment> key = enchantmentKey(additionHolder);
            if (key == null) {
                continue;
            }

            int additionLevel = entry.getIntValue();
            if (additionLevel <= 0) {
                continue;
            }
            // targetItem is null for book merges, which skips this check.
            if (targetItem != null && !canApplyToItem(additionHolder, targetItem)) {
                continue;
            }
            // The check runs against everything present so far, including additions accepted
            // earlier in this loop.
            if (!isCompatibleWithExisting(additionHolder, holders, levels)) {
                continue;
            }

            holders.putIfAbsent(key, additionHolder);
            Integer existingLevel = levels.get(key);

            if (existingLevel == null) {
                levels.put(key, additionLevel);
                maxResultLevel = Math.max(maxResultLevel, additionLevel);
                changed = true;
                continue;
            }

            // Looting III plus III gives IV, with upgradesApplied at 1 and maxResultLevel at 4; VI
            // plus VI gives VII. A lower incoming level is ignored and does not set changed.
            if (existingLevel.equals(additionLevel)) {
                int upgraded = existingLevel + 1;
                levels.put(key, upgraded);
                upgradesApplied++;
                maxResultLevel = Math.max(maxResultLevel, upgraded);
                changed = true;
            } else if (additionLevel > existingLevel) {
                levels.put(key, additionLevel);
                maxResultLevel = Math.max(maxResultLevel, additionLevel);
                changed = true;
            }
        }

        // Levels are mapped back to holders, since the enchantment component is built from
        // holders.
        Map<Holder<Enchantment>, Integer> mergedHolders = new HashMap<>();
        for (Map.Entry<ResourceKey<Enchantment>, Integer> entry : levels.entrySet()) {
            Holder<Enchantment> holder = holders.get(entry.getKey());
            if (holder != null) {
                mergedHolders.put(holder, entry.getValue());
            }
        }

        return new MergeState(mergedHolders, changed, upgradesApplied, maxResultLevel);
    }

    private static boolean isCompatibleWithExisting(
            Holder<Enchantment> candidate,
            Map<ResourceKey<Enchantment>, Holder<Enchantment>> existingHolders,
            Map<ResourceKey<Enchantment>, Integer> existingLevels
    ) {
        ResourceKey<Enchantment> candidateKey = enchantmentKey(candidate);
        if (candidateKey == null) {
            return false;
        }
        // An enchantment already present is only being raised or kept, so it skips the
        // compatibility test.
        if (existingLevels.containsKey(candidateKey)) {
            return true;
        }

        Set<Holder<Enchantment>> others = new HashSet<>();
        for (Map.Entry<ResourceKey<Enchantment>, Holder<Enchantment>> entry : existingHolders.entrySet()) {
            if (!entry.getKey().equals(candidateKey)) {
                others.add(entry.getValue());
            }
        }
        // With nothing else on the stack, any candidate fits.
        if (others.isEmpty()) {
            return true;
        }

        return EnchantmentHelper.isEnchantmentCompatible(others, candidate);
    }

    private static ResourceKey<Enchantment> enchantmentKey(Holder<Enchantment> holder) {
        return holder.unwrapKey().orElse(null);
    }

    /**
     * When the holder instance finds no level directly, the lookup falls back to matching by
     * registry key, returning 0 if nothing matches.
     */
    private static int getLevel(ItemEnchantments enchantments, Holder<Enchantment> enchantment) {
        int direct = enchantments.getLevel(enchantment);
        if (direct > 0) {
            return direct;
        }

        ResourceKey<Enchantment> key = enchantmentKey(enchantment);
        if (key == null) {
            return 0;
        }
        for (Object2IntMap.Entry<Holder<Enchantment>> entry : enchantments.entrySet()) {
            if (entry.getKey().unwrapKey().map(key::equals).orElse(false)) {
                return entry.getIntValue();
            }
        }
        return 0;
    }

    private static boolean canApplyToItem(Holder<Enchantment> enchantment, ItemStack item) {
        // Items recognised by TrupeEnchantableSupport accept any enchantment; every other item
        // defers to the enchantment's own canEnchant check.
        if (TrupeEnchantableSupport.isTrupeEnchantable(item)) {
            return true;
        }
        return enchantment.value().canEnchant(item);
    }

    private static ItemEnchantments readEnchantments(ItemStack stack) {
        // For enchanted books this reads the stored enchantments, and for other items it reads the
        // applied ones.
        return EnchantmentHelper.getEnchantmentsForCrafting(stack);
    }

    private static ItemStack createEnchantedBook(Map<Holder<Enchantment>, Integer> enchantments) {
        ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
        book.set(DataComponents.STORED_ENCHANTMENTS, toItemEnchantments(enchantments));
        clearAnvilPenalty(book);
        return book;
    }

    private static ItemEnchantments toItemEnchantments(Map<Holder<Enchantment>, Integer> enchantments) {
        ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        for (Map.Entry<Holder<Enchantment>, Integer> entry : enchantments.entrySet()) {
            mutable.set(entry.getKey(), entry.getValue());
        }
        return mutable.toImmutable();
    }

    private static void clearAnvilPenalty(ItemStack stack) {
        stack.set(DataComponents.REPAIR_COST, 0);
    }

    /**
     * With the defaults 3, 2 and 1, one upgrade to level IV costs 3 + 1×2 + 3×1 = 8 levels. A
     * merge with no upgrades costs only the base, so adding a new enchantment costs 3. The floor
     * of 1 keeps the cost positive.
     */
    private static int calculateXpCost(int upgradesApplied, int maxResultLevel) {
        int base = TrupeAnvilConfig.baseXp();
        int perUpgrade = TrupeAnvilConfig.xpPerUpgrade();
        int perLevel = TrupeAnvilConfig.xpPerLevel();
        if (upgradesApplied <= 0) {
            return Math.max(1, base);
        }
        return Math.max(
                1,
                base
                        + (upgradesApplied * perUpgrade)
                        + (Math.max(0, maxResultLevel - 1) * perLevel)
        );
    }

    /**
     * This record carries the merged levels from mergeEnchantments to the callers, together with
     * the flags and counts used for gating and pricing.
     */
    private record MergeState(
            Map<Holder<Enchantment>, Integer> enchantments,
            boolean changed,
            int upgradesApplied,
            int maxResultLevel
    ) {}
}
