package net.minecraft.core.component;

public class DataComponents {
}
