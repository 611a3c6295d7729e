package net.minecraft.world.level.dimension;

public class LevelStem {
}
