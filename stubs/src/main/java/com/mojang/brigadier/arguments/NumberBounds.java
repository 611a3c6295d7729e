// Part of the Brigadier stand-in (com.mojang.brigadier.arguments), not in Brigadier: the bound check the numeric
// argument types share.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

final class NumberBounds {
    private NumberBounds() {
    }

    /** The value read from start when it lies within min and max; else the cursor goes back to start and the error is thrown. */
    static <N extends Number> N check(StringReader reader, int start, N value, N min, N max, String kind) throws CommandSyntaxException {
        boolean low = value.doubleValue() < min.doubleValue();
        if (low || value.doubleValue() > max.doubleValue()) {
            reader.setCursor(start);
            throw reader.error(kind + " must be " + (low ? "at least " + min : "at most " + max) + ", found " + value);
        }
        return value;
    }
}
