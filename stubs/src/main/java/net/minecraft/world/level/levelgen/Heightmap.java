// Stand-in for Minecraft's Heightmap (net.minecraft.world.level.levelgen): the kinds of column height a level can report.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public enum Types {
        WORLD_SURFACE, OCEAN_FLOOR, MOTION_BLOCKING, MOTION_BLOCKING_NO_LEAVES
    }
}
