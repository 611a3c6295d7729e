package net.minecraft.nbt;

public class Tag {
}
