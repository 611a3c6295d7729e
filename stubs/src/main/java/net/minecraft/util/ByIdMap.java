// Stand-in for Minecraft's ByIdMap (net.minecraft.util): looks values up by a dense integer id.
package net.minecraft.util;

import java.util.function.IntFunction;
import java.util.function.ToIntFunction;

public final class ByIdMap {
    public enum OutOfBoundsStrategy { WRAP }

    private ByIdMap() {
    }

    public static <T> IntFunction<T> continuous(ToIntFunction<T> idGetter, T[] values, OutOfBoundsStrategy strategy) {
        Object[] byId = new Object[values.length];
        for (T value : values) {
            byId[idGetter.applyAsInt(value)] = value;
        }
        @SuppressWarnings("unchecked") IntFunction<T> lookup = id -> (T) byId[Math.floorMod(id, byId.length)];
        return lookup;
    }
}
