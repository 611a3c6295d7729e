package net.minecraft.util;

public class Util {
}
