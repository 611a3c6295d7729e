package net.minecraft.nbt;

public class NbtIo {
}
