// Stand-in for Minecraft's DimensionType (net.minecraft.world.level.dimension): a dimension's build height range.
package net.minecraft.world.level.dimension;

import java.nio.file.Path;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public record DimensionType(int minY, int height) {
    // The vanilla save layout: the overworld in the root, the nether in DIM-1, the end in DIM1, others by id.
    public static Path getStorageFolder(ResourceKey<Level> dimension, Path root) {
        if (dimension.equals(Level.OVERWORLD)) return root;
        if (dimension.equals(Level.NETHER)) return root.resolve("DIM-1");
        if (dimension.equals(Level.END)) return root.resolve("DIM1");
        Identifier id = dimension.identifier();
        return root.resolve("dimensions").resolve(id.getNamespace()).resolve(id.getPath());
    }
}
