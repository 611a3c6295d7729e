// Stand-in for Minecraft's Language (net.minecraft.locale): the translations in force, from vanilla's and each loaded
// mod's assets/<namespace>/lang/en_us.json (the file a server reads and every client language falls back to). Of
// vanilla's file, the stand-in holds the names of the vanilla things it registers and the texts the mod shows.
package net.minecraft.locale;

import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class Language {
    private static Map<String, String> translations = Map.of();

    private Language() {
    }

    public static void load(ClassLoader loader, Iterable<String> namespaces) {
        Map<String, String> loaded = new HashMap<>();
        for (String namespace : com.google.common.collect.Iterables.concat(java.util.List.of("minecraft"), namespaces)) {
            try (InputStream in = loader.getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
                if (in != null) {
                    JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                            .entrySet().forEach(entry -> loaded.put(entry.getKey(), entry.getValue().getAsString()));
                }
            } catch (IOException error) {
                throw new UncheckedIOException(error);
            }
        }
        translations = Map.copyOf(loaded);
    }

    /** The key's text, or the key itself where no file has it. */
    public static String getOrDefault(String key) {
        return translations.getOrDefault(key, key);
    }
}
