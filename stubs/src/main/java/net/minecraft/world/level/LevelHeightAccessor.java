package net.minecraft.world.level;

public class LevelHeightAccessor {
}
