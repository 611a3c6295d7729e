// Stand-in for Minecraft's ClientLevel (net.minecraft.client.multiplayer): the client's copy of a level, with the level data the server sent.
package net.minecraft.client.multiplayer;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.LevelData;

public class ClientLevel extends Level {
    private final LevelData levelData;

    public ClientLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess, Holder<DimensionType> dimensionType, LevelData levelData) {
        super(dimension, registryAccess, dimensionType, true);
        this.levelData = levelData;
    }

    @Override
    public LevelData getLevelData() {
        return levelData;
    }
}
