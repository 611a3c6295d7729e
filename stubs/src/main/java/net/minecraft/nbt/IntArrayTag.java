// Stand-in for Minecraft's IntArrayTag (net.minecraft.nbt): an NBT int array.
package net.minecraft.nbt;

import java.util.Arrays;

public record IntArrayTag(int[] value) implements Tag {
    public byte getId() {
        return 11;
    }

    public IntArrayTag copy() {
        return new IntArrayTag(value.clone());
    }

    @Override
    public String toString() {
        return Arrays.toString(value).replace("[", "[I;").replace(" ", "");
    }
}
