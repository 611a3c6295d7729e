// Stand-in for Minecraft's ByteArrayTag (net.minecraft.nbt): an NBT byte array.
package net.minecraft.nbt;

import java.util.Arrays;

public record ByteArrayTag(byte[] value) implements Tag {
    public byte getId() {
        return 7;
    }

    public ByteArrayTag copy() {
        return new ByteArrayTag(value.clone());
    }

    @Override
    public String toString() {
        return Arrays.toString(value).replace("[", "[B;").replace(" ", "");
    }
}
