/*
 * Turns the overworld clock into a 0–1 factor for how near it is to noon, and maps that factor to
 * a bonus between a fixed midnight floor and a noon cap given by the caller.
 */
package br.com.torsania.truperpg.attribute;

import net.minecraft.util.Mth;

public final class SolarCycleHelper {
    public static final long NOON_TIME = 6000L;
    public static final long MIDNIGHT_TIME = 18000L;

    private static final long DAY_LENGTH = 24000L;
    private static final double HALF_DAY = 12000.0D;

    /** Bônus mínimo à meia-noite. */
    public static final double MIDNIGHT_BONUS = 20.0D;

    private SolarCycleHelper() {
    }

    /**
     * Bônus interpolado linearmente entre {@link #MIDNIGHT_BONUS} (fator 0,
     * meia-noite) e {@code noonMaxBonus} (fator 1, meio-dia). O fator é
     * limitado a [0, 1].
     */
    public static double bonusAtFactor(double noonMaxBonus, double factor) {
        // A noon cap under 20 is raised to 20, which gives a flat 20 at every factor. A cap of 100
        // at factor 0.5 gives 20 + 80 × 0.5 = 60.
        double ceiling = Math.max(noonMaxBonus, MIDNIGHT_BONUS);
        return MIDNIGHT_BONUS + (ceiling - MIDNIGHT_BONUS) * Mth.clamp(factor, 0.0D, 1.0D);
    }

    public static double noonProximityFactor(long clockTime) {
        // floorMod keeps negative and multi-day times in 0–23999; for example, -6000 becomes
        // 18000. The factor is 0.5 at 0, rises to 1 at 6000, falls to 0 at 18000 and climbs back
        // toward 0.5 by 23999, with no jump between the pieces. Time 12000 gives 1 - 6000/12000 =
        // 0.5.
        long normalized = Math.floorMod(clockTime, DAY_LENGTH);
        if (normalized < NOON_TIME) {
            return 0.5D + ((double) normalized / NOON_TIME) * 0.5D;
        }
        if (normalized < MIDNIGHT_TIME) {
            return 1.0D - ((double) (normalized - NOON_TIME) / HALF_DAY);
        }
        return (double) (normalized - MIDNIGHT_TIME) / HALF_DAY;
    }
}
