// Stand-in for Minecraft's DataComponentType (net.minecraft.core.component): a named key of a typed item component, with its codec when it is saved.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

public final class DataComponentType<T> {
    private final String name;
    private final Codec<T> codec;

    DataComponentType(String name, Codec<T> codec) {
        this.name = name;
        this.codec = codec;
    }

    public Codec<T> codec() {
        return codec;
    }

    @Override
    public String toString() {
        return name;
    }
}
