package net.minecraft.world;

public class ContainerHelper {
}
