package net.minecraft.core;

public class Holder<T> {
}
