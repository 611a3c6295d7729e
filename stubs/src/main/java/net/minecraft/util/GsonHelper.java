package net.minecraft.util;

public class GsonHelper {
}
