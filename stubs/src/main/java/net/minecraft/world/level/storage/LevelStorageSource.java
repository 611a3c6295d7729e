// Stand-in for Minecraft's LevelStorageSource (net.minecraft.world.level.storage): access to one world's folder.
package net.minecraft.world.level.storage;

import java.nio.file.Path;

public class LevelStorageSource {
    public static class LevelStorageAccess {
        private final Path levelDir;

        public LevelStorageAccess(Path levelDir) {
            this.levelDir = levelDir;
        }

        public Path getLevelPath(LevelResource resource) {
            return levelDir.resolve(resource.id()).normalize();
        }
    }
}
