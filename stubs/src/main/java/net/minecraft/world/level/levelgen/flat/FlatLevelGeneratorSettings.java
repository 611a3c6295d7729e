package net.minecraft.world.level.levelgen.flat;

public class FlatLevelGeneratorSettings {
}
