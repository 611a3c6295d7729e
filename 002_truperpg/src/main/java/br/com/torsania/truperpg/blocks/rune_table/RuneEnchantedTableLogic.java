/*
 * Rolls the offers shown by the rune table and scores the tools placed in it. rollOptions takes
 * the definitions returned for a tier, shuffles a copy, keeps up to three distinct ones, and gives
 * each a mana cost from rollManaCost. The random source is consumed in a fixed order: the shuffle
 * first, then one cost per kept option. toolTierBonus adds a material score for the chisel and one
 * for the hammer.
 */
package br.com.torsania.truperpg.blocks.rune_table;

import br.com.torsania.truperpg.content.runas.RuneDefinition;
import br.com.torsania.truperpg.content.runas.RuneTier;
import br.com.torsania.truperpg.content.runas.RunesEnchantQueries;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

public final class RuneEnchantedTableLogic {
    /**
     * Inclusive mana bands per tier; they follow on without gaps (49 then 50, 99 then 100, and so
     * on), and rollManaCost adds 1 to each width so the maximum can be rolled.
     */
    public static final int COMMON_MANA_MIN = 0;
    public static final int COMMON_MANA_MAX = 49;
    public static final int UNCOMMON_MANA_MIN = 50;
    public static final int UNCOMMON_MANA_MAX = 99;
    public static final int RARE_MANA_MIN = 100;
    public static final int RARE_MANA_MAX = 199;
    public static final int EPIC_MANA_MIN = 200;
    public static final int EPIC_MANA_MAX = 599;
    public static final int LEGENDARY_MANA_MIN = 600;
    public static final int LEGENDARY_MANA_MAX = 4999;
    public static final int ARTEFACT_MANA_MIN = 5000;
    public static final int ARTEFACT_MANA_MAX = 10_000;

    /**
     * One offered rune paired with its rolled mana cost.
     */
    public record EnchantOption(RuneDefinition definition, int manaCost) {
    }

    private RuneEnchantedTableLogic() {
    }

    public static List<EnchantOption> rollOptions(RuneTier tier, RandomSource random) {
        List<RuneDefinition> pool = RunesEnchantQueries.typedForTier(tier);
        // An empty pool returns an immutable empty list; otherwise the result is a mutable list.
        if (pool.isEmpty()) {
            return List.of();
        }

        // The pool is copied so the shuffle never reorders the list it came from; each step swaps
        // position i with a random j in 0..i (Fisher–Yates), and taking the first entries
        // afterwards yields distinct runes.
        List<RuneDefinition> shuffled = new ArrayList<>(pool);
        for (int i = shuffled.size() - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            RuneDefinition swap = shuffled.get(i);
            shuffled.set(i, shuffled.get(j));
            shuffled.set(j, swap);
        }

        // A pool of two definitions yields only two options, never padding to OPTION_COUNT.
        int count = Math.min(RuneEnchantedTableLayout.OPTION_COUNT, shuffled.size());
        List<EnchantOption> options = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            RuneDefinition definition = shuffled.get(i);
            options.add(new EnchantOption(definition, rollManaCost(tier, random)));
        }
        return options;
    }

    /**
     * For RARE, nextInt(199 - 100 + 1) gives 0..99, and adding 100 gives 100..199.
     */
    public static int rollManaCost(RuneTier tier, RandomSource random) {
        return switch (tier) {
            case COMMON -> random.nextInt(COMMON_MANA_MAX - COMMON_MANA_MIN + 1) + COMMON_MANA_MIN;
            case UNCOMMON -> random.nextInt(UNCOMMON_MANA_MAX - UNCOMMON_MANA_MIN + 1) + UNCOMMON_MANA_MIN;
            case RARE -> random.nextInt(RARE_MANA_MAX - RARE_MANA_MIN + 1) + RARE_MANA_MIN;
            case EPIC -> random.nextInt(EPIC_MANA_MAX - EPIC_MANA_MIN + 1) + EPIC_MANA_MIN;
            case LEGENDARY -> random.nextInt(LEGENDARY_MANA_MAX - LEGENDARY_MANA_MIN + 1) + LEGENDARY_MANA_MIN;
            case ARTEFACT -> random.nextInt(ARTEFACT_MANA_MAX - ARTEFACT_MANA_MIN + 1) + ARTEFACT_MANA_MIN;
        };
    }

    /**
     * Ranges from 0 to 6; a diamond chisel with an iron hammer scores 2 + 1 = 3.
     */
    public static int toolTierBonus(ItemStack chisel, ItemStack hammer) {
        int bonus = 0;
        bonus += tierBonus(chisel);
        bonus += tierBonus(hammer);
        return bonus;
    }

    /**
     * Scores by substring of the item's registry path, checked from netherite downward, so a path
     * containing several material words gets the highest one; empty stacks and unmatched materials
     * score 0.
     */
    private static int tierBonus(ItemStack stack) {
        if (stack.isEmpty()) {
            return 0;
        }
        String path = BuiltInRegistries.ITEM
                .getKey(stack.getItem())
                .getPath();
        if (path.contains("netherite")) {
            return 3;
        }
        if (path.contains("diamond")) {
            return 2;
        }
        if (path.contains("iron")) {
            return 1;
        }
        return 0;
    }
}
