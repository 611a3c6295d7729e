package net.minecraft.world;

public class SimpleContainer {
}
