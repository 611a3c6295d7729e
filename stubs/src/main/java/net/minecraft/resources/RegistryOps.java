package net.minecraft.resources;

public class RegistryOps {
}
