// Stand-in for Minecraft's LongArrayTag (net.minecraft.nbt): an NBT long array.
package net.minecraft.nbt;

import java.util.Arrays;

public record LongArrayTag(long[] value) implements Tag {
    public byte getId() {
        return 12;
    }

    public LongArrayTag copy() {
        return new LongArrayTag(value.clone());
    }

    @Override
    public String toString() {
        return Arrays.toString(value).replace("[", "[L;").replace(" ", "");
    }
}
