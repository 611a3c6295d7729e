package net.minecraft.world;

public class Containers {
}
