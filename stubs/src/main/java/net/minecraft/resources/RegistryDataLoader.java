// Stand-in for Minecraft's RegistryDataLoader (net.minecraft.resources): fills the data-driven registries from the
// data packs on the class path (here only data/<namespace>/enchantment/*.json, the mods' own files). A tag in
// supported_items holds the items the stand-in's Items bound to it. The block tags of those data packs
// (data/<namespace>/tags/block/**.json) are added to the ones the stand-in's Blocks bound, as the host's tag loading
// merges them.
package net.minecraft.resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;

public final class RegistryDataLoader {
    private RegistryDataLoader() {
    }

    public static void loadEnchantments(Registry<Enchantment> registry, ClassLoader loader) {
        forEachDataPack(loader, data -> load(registry, data));
    }

    // Each value of a block tag file is a block id (a missing block is passed over); the tag's id is the file's path.
    public static void loadBlockTags(ClassLoader loader) {
        forEachDataPack(loader, data -> {
            List<Path> files = new ArrayList<>();
            try (Stream<Path> walk = Files.walk(data)) {
                walk.map(data::relativize).filter(p -> p.getNameCount() > 3 && p.subpath(1, 3).toString().equals("tags/block")
                        && p.toString().endsWith(".json")).sorted().forEach(files::add);
            }
            for (Path file : files) {
                String path = file.subpath(3, file.getNameCount()).toString();
                var tag = BuiltInRegistries.BLOCK.getOrThrow(net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.BLOCK,
                        Identifier.fromNamespaceAndPath(file.getName(0).toString(), path.substring(0, path.length() - 5))));
                // An object entry makes getAsString throw and the replace field is ignored, unlike
                // Minecraft's tag loading, which accepts both.
                for (JsonElement value : JsonParser.parseString(Files.readString(data.resolve(file.toString()))).getAsJsonObject().getAsJsonArray("values")) {
                    BuiltInRegistries.BLOCK.getOptional(Identifier.parse(value.getAsString())).map(BuiltInRegistries.BLOCK::wrapAsHolder)
                            .filter(holder -> !tag.contains(holder)).ifPresent(tag.contents()::add);
                }
            }
        });
    }

    private interface DataPack {
        void load(Path data) throws IOException;
    }

    private static void forEachDataPack(ClassLoader loader, DataPack pack) {
        try {
            for (URL url : Collections.list(loader.getResources("data"))) {
                URI uri = url.toURI();
                if (uri.getScheme().equals("jar")) {
                    FileSystem jar;
                    try {
                        jar = FileSystems.newFileSystem(uri, Map.of());
                    } catch (FileSystemAlreadyExistsException open) {
                        jar = FileSystems.getFileSystem(uri);
                    }
                    pack.load(jar.getPath("/data"));
                } else {
                    pack.load(Path.of(uri));
                }
            }
        } catch (IOException | java.net.URISyntaxException error) {
            throw new IllegalStateException("Could not read the data packs", error);
        }
    }

    private static void load(Registry<Enchantment> registry, Path data) throws IOException {
        List<Path> files = new ArrayList<>();
        try (Stream<Path> walk = Files.walk(data)) {
            walk.filter(p -> p.getNameCount() == data.getNameCount() + 3 && p.getParent().getFileName().toString().equals("enchantment")
                    && p.getFileName().toString().endsWith(".json")).sorted().forEach(files::add);
        }
        for (Path file : files) {
            String namespace = file.getParent().getParent().getFileName().toString();
            String name = file.getFileName().toString();
            Identifier id = Identifier.fromNamespaceAndPath(namespace, name.substring(0, name.length() - 5));
            if (registry.containsKey(id)) {
                continue;
            }
            JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            JsonElement description = json.get("description");
            // Reads only a plain string or an object with translate or text, and falls back to the
            // id's path when description is absent; Minecraft decodes the full text component and
            // rejects a file without one.
            Component text = description == null ? Component.literal(id.getPath())
                    : description.isJsonPrimitive() ? Component.literal(description.getAsString())
                    : description.getAsJsonObject().has("translate") ? Component.translatable(description.getAsJsonObject().get("translate").getAsString())
                    : Component.literal(description.getAsJsonObject().has("text") ? description.getAsJsonObject().get("text").getAsString() : id.getPath());
            Set<Item> supported = new HashSet<>();
            JsonElement items = json.get("supported_items");
            for (JsonElement item : items == null ? List.<JsonElement>of() : items.isJsonArray() ? items.getAsJsonArray().asList() : List.of(items)) {
                String itemId = item.getAsString();
                if (itemId.startsWith("#")) {
                    for (var holder : BuiltInRegistries.ITEM.getOrThrow(net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.ITEM,
                            Identifier.parse(itemId.substring(1)))).contents()) {
                        supported.add(holder.value());
                    }
                } else {
                    // An unknown item id is skipped silently, where Minecraft's registry loading
                    // fails on it.
                    BuiltInRegistries.ITEM.getOptional(Identifier.parse(itemId)).ifPresent(supported::add);
                }
            }
            // Only the description and supported items come from the file; every other field is
            // ignored, unlike Minecraft, which decodes them all.
            registry.register(id, new Enchantment(text, Set.copyOf(supported), Set.of()));
        }
    }
}
