/*
 * Copies two bundled theme JSON files and two bundled images from the mod's classpath into <game
 * dir>/config/fml, under the names theme-default.json, theme-darkmode.json, mojangstudios.png and
 * loading_background.png. Every call overwrites all four files, whether or not the version marker
 * exists. The marker only decides whether the restart notice is logged. Markers from older theme
 * versions are deleted. Any IOException, including a missing resource, stops the remaining steps
 * and is logged as a warning instead of being thrown.
 */
package br.com.torsania.truperpg.client.title;

import br.com.torsania.truperpg.TrupeRpg;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.neoforged.fml.loading.FMLPaths;

public final class TrupeEarlyLoadingThemeInstaller {

    /**
     * Forms the marker file name; with "7" the marker is .truperpg_earlyloading_v7.
     */
    private static final String THEME_VERSION = "7";
    private static final String EARLYLOADING_PREFIX = "/assets/truperpg/earlyloading/";
    private static final String LOADING_LOGO_RESOURCE =
            "/assets/truperpg/textures/gui/title/minecraft.png";
    private static final String LOADING_BACKGROUND_RESOURCE =
            "/assets/truperpg/textures/gui/title/background/panorama_overlay.png";

    private TrupeEarlyLoadingThemeInstaller() {
    }

    public static void installIfNeeded() {
        Path fmlConfig = FMLPaths.GAMEDIR.get().resolve("config/fml");
        Path marker = fmlConfig.resolve(".truperpg_earlyloading_v" + THEME_VERSION);

        try {
            Files.createDirectories(fmlConfig);
            // Copies run before the marker check, so edits made by hand to these four files are
            // replaced on every call.
            copyResource(EARLYLOADING_PREFIX + "theme-default.json", fmlConfig.resolve("theme-default.json"));
            copyResource(EARLYLOADING_PREFIX + "theme-darkmode.json", fmlConfig.resolve("theme-darkmode.json"));
            copyResource(LOADING_LOGO_RESOURCE, fmlConfig.resolve("mojangstudios.png"));
            copyResource(LOADING_BACKGROUND_RESOURCE, fmlConfig.resolve("loading_background.png"));

            // Removes the markers for versions one to six, so only the current version's marker
            // stays in the folder.
            Files.deleteIfExists(fmlConfig.resolve(".truperpg_earlyloading_v1"));
            Files.deleteIfExists(fmlConfig.resolve(".truperpg_earlyloading_v2"));
            Files.deleteIfExists(fmlConfig.resolve(".truperpg_earlyloading_v3"));
            Files.deleteIfExists(fmlConfig.resolve(".truperpg_earlyloading_v4"));
            Files.deleteIfExists(fmlConfig.resolve(".truperpg_earlyloading_v5"));
            Files.deleteIfExists(fmlConfig.resolve(".truperpg_earlyloading_v6"));

            // The marker is absent only on the first run of this theme version, so the restart
            // notice is logged once per version.
            if (!Files.exists(marker)) {
                Files.createFile(marker);
                TrupeRpg.LOGGER.info(
                        "Tema de carregamento Trupe instalado em {}. Reinicie o jogo para aplicar o fundo personalizado.",
                        fmlConfig
                );
            }
        } catch (IOException exception) {
            // Files copied before the failure stay in place, and no marker is written for this
            // run.
            TrupeRpg.LOGGER.warn("Nao foi possivel instalar o logo de carregamento Trupe.", exception);
        }
    }

    /**
     * A leading slash makes getResourceAsStream resolve from the classpath root. A null stream
     * becomes an IOException that names the path, and try-with-resources closes the stream after
     * copying.
     */
    private static void copyResource(String resourcePath, Path destination) throws IOException {
        try (InputStream input = TrupeEarlyLoadingThemeInstaller.class.getResourceAsStream(resourcePath)) {
            if (input == null) {
                throw new IOException("Recurso ausente no mod: " + resourcePath);
            }
            Files.copy(input, destination, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
