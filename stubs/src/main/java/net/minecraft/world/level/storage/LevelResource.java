// Stand-in for Minecraft's LevelResource (net.minecraft.world.level.storage): a named folder inside the world.
package net.minecraft.world.level.storage;

public record LevelResource(String id) {
    public static final LevelResource ROOT = new LevelResource(".");
    public static final LevelResource PLAYER_DATA_DIR = new LevelResource("playerdata");
}
