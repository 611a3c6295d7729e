/*
 * Resolves the mod's "trupe" folder under the world root and keeps it in a static field that the
 * path getters read.
 */
package br.com.torsania.truperpg.storage;

import br.com.torsania.truperpg.TrupeRpg;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Pastas do mod dentro do mundo. ensureServerLayout cria e guarda a raiz; os outros metodos so
 * respondem depois dele.
 */
public final class TrupeServerPaths {
    /**
     * Volatile, so threads other than the one that called ensureServerLayout see the stored path.
     */
    private static volatile Path trupeDir;

    private TrupeServerPaths() {
    }

    public static void ensureServerLayout(MinecraftServer server) {
        Path dir = server.getWorldPath(LevelResource.ROOT).resolve("trupe").toAbsolutePath().normalize();
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            // A failed create is only logged; the path is still stored, so errors surface later,
            // at file access.
            TrupeRpg.LOGGER.error("Falha ao criar pasta {}: {}", dir, e.getMessage());
        }
        trupeDir = dir;
    }

    public static Path trupeDir() {
        return trupeDir;
    }

    public static Path gameDatabasePath() {
        // Before ensureServerLayout, trupeDir is null and this throws NullPointerException, while
        // trupeDir() just returns null.
        return trupeDir.resolve("trupe_game.db");
    }
}
