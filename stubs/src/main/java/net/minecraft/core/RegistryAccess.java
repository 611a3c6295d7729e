package net.minecraft.core;

public class RegistryAccess {
}
