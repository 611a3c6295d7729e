// Stand-in for Brigadier's IntegerArgumentType (com.mojang.brigadier.arguments): an int within optional bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class IntegerArgumentType implements ArgumentType<Integer> {
    private final int min;
    private final int max;

    private IntegerArgumentType(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public static IntegerArgumentType integer() { return integer(Integer.MIN_VALUE); }
    public static IntegerArgumentType integer(int min) { return integer(min, Integer.MAX_VALUE); }
    public static IntegerArgumentType integer(int min, int max) { return new IntegerArgumentType(min, max); }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Through this stub's readInt, a trailing letter fails the whole number, where Brigadier
        // stops before it and leaves it unread.
        return NumberBounds.check(reader, start, reader.readInt(), min, max, "Integer");
    }
}
