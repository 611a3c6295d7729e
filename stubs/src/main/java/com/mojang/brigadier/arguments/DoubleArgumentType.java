// Stand-in for Brigadier's DoubleArgumentType (com.mojang.brigadier.arguments): a double within optional bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class DoubleArgumentType implements ArgumentType<Double> {
    private final double min;
    private final double max;

    private DoubleArgumentType(double min, double max) {
        this.min = min;
        this.max = max;
    }

    public static DoubleArgumentType doubleArg(double min) { return new DoubleArgumentType(min, Double.MAX_VALUE); }

    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, Double.class);
    }

    @Override
    public Double parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Out-of-range messages here say "at least" or "at most", unlike Brigadier's "must not be
        // less/more than".
        return NumberBounds.check(reader, start, reader.readDouble(), min, max, "Double");
    }
}
