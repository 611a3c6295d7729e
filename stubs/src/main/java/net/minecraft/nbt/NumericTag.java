// Stand-in for Minecraft's numeric NBT tags (net.minecraft.nbt): one record for byte/short/int/long/float/double, typed by the boxed value.
package net.minecraft.nbt;

public record NumericTag(Number value) implements Tag {
    public byte getId() {
        return switch (value) {
            case Byte b -> 1;
            case Short s -> 2;
            case Integer i -> 3;
            case Long l -> 4;
            case Float f -> 5;
            default -> 6;
        };
    }

    public NumericTag copy() {
        return this;
    }

    @Override
    public String toString() {
        return value + switch (getId()) {
            case 1 -> "b";
            case 2 -> "s";
            case 4 -> "L";
            case 5 -> "f";
            case 6 -> "d";
            default -> "";
        };
    }
}
