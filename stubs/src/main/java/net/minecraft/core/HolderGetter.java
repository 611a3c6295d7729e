package net.minecraft.core;

public class HolderGetter<T> {
}
