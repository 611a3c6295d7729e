package net.minecraft.util;

public class ByIdMap {
}
