/*
 * Calls the table's roll logic directly with a RandomSource, with no server. RANGES is indexed by
 * the tier's ordinal, so its rows follow the order of RuneTier's constants. The cost test rolls
 * each tier many times and checks every roll against its inclusive bounds; the options test checks
 * count, tier and distinct ids for one roll per tier.
 */
package br.com.torsania.truperpg.blocks.rune_table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.torsania.truperpg.content.runas.RuneTier;
import br.com.torsania.truperpg.content.runas.RunesEnchantQueries;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.util.RandomSource;

import org.junit.jupiter.api.Test;

/** The rolls the rune table rests on: each tier's mana cost range and the options drawn from its pool. */
class RuneEnchantedTableLogicTest {
    /**
     * Inclusive low and high cost for each tier in ordinal order: row 0 is COMMON, 0 to 49.
     */
    private static final int[][] RANGES = {{0, 49}, {50, 99}, {100, 199}, {200, 599}, {600, 4999}, {5000, 10_000}};

    @Test
    void eachTiersCostStaysInItsRange() {
        RandomSource random = RandomSource.create();
        for (RuneTier tier : RuneTier.values()) {
            int[] range = RANGES[tier.ordinal()];
            int low = Integer.MAX_VALUE;
            // 2000 rolls per tier, keeping the lowest cost seen.
            for (int roll = 0; roll < 2000; roll++) {
                int cost = RuneEnchantedTableLogic.rollManaCost(tier, random);
                assertTrue(cost >= range[0] && cost <= range[1], tier + " cost " + cost);
                low = Math.min(low, cost);
            }
            // Only the common tier has to reach 0 in those rolls.
            assertTrue(tier != RuneTier.COMMON || low == 0, "a common rune may cost nothing");
        }
    }

    @Test
    void optionsAreThreeDifferentRunesOfTheBlanksTier() {
        RandomSource random = RandomSource.create();
        for (RuneTier tier : RuneTier.values()) {
            List<RuneEnchantedTableLogic.EnchantOption> options = RuneEnchantedTableLogic.rollOptions(tier, random);
            int pool = RunesEnchantQueries.typedForTier(tier).size();
            // A pool smaller than three gives all of its runes, e.g. two options from a pool of 2.
            assertEquals(Math.min(3, pool), options.size(), tier.toString());
            Set<String> ids = new HashSet<>();
            for (RuneEnchantedTableLogic.EnchantOption option : options) {
                assertEquals(tier, option.definition().tier());
                // Set.add returns false on an id already drawn.
                assertTrue(ids.add(option.definition().id()), "drawn twice: " + option.definition().id());
            }
        }
    }
}
