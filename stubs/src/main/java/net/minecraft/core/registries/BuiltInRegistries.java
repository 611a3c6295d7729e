package net.minecraft.core.registries;

public class BuiltInRegistries {
}
