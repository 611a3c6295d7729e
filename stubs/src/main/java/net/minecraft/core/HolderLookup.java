package net.minecraft.core;

public class HolderLookup {
}
