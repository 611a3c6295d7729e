package net.minecraft.util;

public class TriState {
}
