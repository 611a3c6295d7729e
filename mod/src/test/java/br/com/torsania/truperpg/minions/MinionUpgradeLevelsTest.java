/*
 * Unit checks, with no server, on the pure formulas for what each minion level costs and requires
 * and for the range and cycle length it gives. Each case fixes exact numbers at chosen levels.
 */
package br.com.torsania.truperpg.minions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The upgrade levels minions rest on: what each level asks and gives. */
class MinionUpgradeLevelsTest {
    @Test
    void theFirstUpgradeIsFreeAndTheNextOnesGrow() {
        MinionUpgradeLevels.LevelStats first = MinionUpgradeLevels.nextLevelRequirements(0);
        assertEquals(0L, first.coinCost());
        assertEquals(10, first.requiredActions());
        MinionUpgradeLevels.LevelStats second = MinionUpgradeLevels.nextLevelRequirements(1);
        assertEquals(595L, second.coinCost());
        assertEquals(28, second.requiredActions());
        // A negative level is clamped, so level -3 costs the same as level 0.
        assertEquals(first.coinCost(), MinionUpgradeLevels.nextLevelRequirements(-3).coinCost(), "a negative level counts as 0");
        // The boundary for level 1: it needs 28 actions, so 27 is refused and 28 is enough.
        assertFalse(MinionUpgradeLevels.canUpgrade(1, 27));
        assertTrue(MinionUpgradeLevels.canUpgrade(1, 28));
    }

    @Test
    void levelsWidenTheRangeAndShortenTheCycleWithinBounds() {
        // At level 0 the range is 3 blocks and the cycle is 200 ticks; level 10 moves these to 5
        // and 182.
        MinionUpgradeLevels.LevelStats base = MinionUpgradeLevels.statsForLevel(0);
        assertEquals(3, base.range());
        assertEquals(200, base.speedTicks());
        MinionUpgradeLevels.LevelStats ten = MinionUpgradeLevels.statsForLevel(10);
        assertEquals(5, ten.range());
        assertEquals(182, ten.speedTicks());
        MinionUpgradeLevels.LevelStats far = MinionUpgradeLevels.statsForLevel(10_000);
        // A very high level shows the limits: the range reaches 10 and the cycle stops at 100
        // ticks.
        assertEquals(10, far.range(), "range tends to 9.6");
        assertEquals(100, far.speedTicks(), "the cycle tends to 100 ticks");
    }
}
