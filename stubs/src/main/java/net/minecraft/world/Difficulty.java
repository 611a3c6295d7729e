package net.minecraft.world;

public class Difficulty {
}
