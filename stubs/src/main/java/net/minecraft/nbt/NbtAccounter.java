package net.minecraft.nbt;

public class NbtAccounter {
}
