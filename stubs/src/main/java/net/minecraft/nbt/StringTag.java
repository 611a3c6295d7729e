// Stand-in for Minecraft's StringTag (net.minecraft.nbt): an NBT string.
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
    public static StringTag valueOf(String value) {
        return new StringTag(value);
    }

    public byte getId() {
        return 8;
    }

    public StringTag copy() {
        return this;
    }

    @Override
    public String toString() {
        // Always double-quoted; vanilla switches to single quotes for text holding a double quote
        // but no single one.
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
