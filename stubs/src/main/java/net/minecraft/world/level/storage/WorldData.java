// Stand-in for Minecraft's WorldData (net.minecraft.world.level.storage): the saved data of a whole world.
package net.minecraft.world.level.storage;

public interface WorldData {
    ServerLevelData overworldData();

    long seed();
}
