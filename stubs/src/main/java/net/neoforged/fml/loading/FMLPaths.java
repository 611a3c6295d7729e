// Stand-in for FML's FMLPaths (net.neoforged.fml.loading): well-known game folders.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR;

    private static Path gameDir = Path.of("").toAbsolutePath();

    public Path get() {
        return gameDir;
    }

    public static void setGameDir(Path dir) {
        gameDir = dir.toAbsolutePath();
    }
}
