// Stand-in for Minecraft's LevelChunk (net.minecraft.world.level.chunk): a 16x16 column of a level, by chunk x/z.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;

public class LevelChunk {
    private final Level level;
    private final int x;
    private final int z;

    public LevelChunk(Level level, int x, int z) {
        this.level = level;
        this.x = x;
        this.z = z;
    }

}
