/*
 * Turns a coin amount into a short display string: it rounds to cents, then picks millions,
 * thousands or the plain amount by size, and drops decimals that are close to zero.
 */
package br.com.torsania.truperpg.util;

import java.util.Locale;

/** Formatacao compacta de moedas: 0 → "0", 1300 → "1.3k", 12345 → "12.3k", 1000000 → "1M". */
public final class CoinFormat {
    private CoinFormat() {
    }

    public static String format(double coins) {
        // Rounding happens before the unit is chosen, so 999.996 becomes 1000.0 and prints as
        // "1k", not "1000".
        double value = Math.round(coins * 100.0) / 100.0;
        double abs = Math.abs(value);
        if (abs >= 1_000_000.0) {
            return formatUnit(value / 1_000_000.0, "M");
        }
        if (abs >= 1_000.0) {
            return formatUnit(value / 1_000.0, "k");
        }
        if (Math.abs(value - Math.rint(value)) < 0.001) {
            return String.format(Locale.ROOT, "%.0f", value);
        }
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private static String formatUnit(double value, String suffix) {
        double abs = Math.abs(value);
        if (abs >= 100) {
            return String.format(Locale.ROOT, "%.0f%s", value, suffix);
        }
        // A value within a twentieth of a whole unit loses its decimal, so 1049 gives 1.049, which
        // prints as "1k".
        if (Math.abs(value - Math.rint(value)) < 0.05) {
            return String.format(Locale.ROOT, "%.0f%s", value, suffix);
        }
        return String.format(Locale.ROOT, "%.1f%s", value, suffix);
    }
}
