package net.minecraft.util;

public class Mth {
}
