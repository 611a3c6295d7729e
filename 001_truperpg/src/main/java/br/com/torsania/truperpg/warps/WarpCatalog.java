/*
 * Holds the server's warp list, loaded from warps.json in the trupe data directory, with lookup
 * indexes by menu slot and by lower-cased id that are rebuilt whenever the list changes. Loading
 * seeds the file if it is missing, parses it, then rebuilds the list from the fixed default set.
 * Matching file entries supply only behaviour fields such as destination, command and cooldown.
 * Edits made through upsert are saved to the file at once. It also builds named icon stacks
 * coloured with the artefact rarity's name colour.
 */
package br.com.torsania.truperpg.warps;

import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.economy.EconomyRarity;
import br.com.torsania.truperpg.economy.EconomyRarityRegistry;
import br.com.torsania.truperpg.storage.TrupeServerPaths;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.world.item.ItemStack;

public final class WarpCatalog {
    /**
     * Ordered list as loaded or upserted. Both maps below are derived from it and must be rebuilt
     * after any change to it.
     */
    private final List<WarpDefinition> warps = new ArrayList<>();
    /**
     * Only slots 0-26 are indexed, and when two warps share a slot the later one in the list wins.
     */
    private final Map<Integer, WarpDefinition> warpsBySlot = new HashMap<>();
    private final Map<String, WarpDefinition> warpsById = new HashMap<>();

    public List<WarpDefinition> warps() {
        return Collections.unmodifiableList(warps);
    }

    public Optional<WarpDefinition> bySlot(int slot) {
        return Optional.ofNullable(warpsBySlot.get(slot));
    }

    public Optional<WarpDefinition> byId(String id) {
        // Ids match case-insensitively because rebuildIndexes lower-cases the index keys.
        if (id == null) return Optional.empty();
        return Optional.ofNullable(warpsById.get(id.toLowerCase(Locale.ROOT)));
    }

    /**
     * A missing file is first seeded from the bundled resource. The result is then forced onto the
     * default warp set. It is written back only when its compact JSON differs from the file,
     * ignoring surrounding whitespace. Read errors fall back to the built-in list without touching
     * the file. If only the write-back fails, the loaded warps are kept.
     */
    public void load() {
        Path path = configPath();
        try {
            if (!Files.exists(path)) {
                copyDefault(path);
            }
            String json = Files.readString(path, StandardCharsets.UTF_8);
            // ensureBundledWarps returns exactly the default warps in default order. File entries
            // with other ids are dropped here and disappear from the file when it is rewritten.
            List<WarpDefinition> loaded = ensureBundledWarps(parse(json));
            apply(loaded);
            String normalized = toJson(loaded);
            if (!json.trim().equals(normalized)) {
                try {
                    Files.writeString(path, normalized, StandardCharsets.UTF_8);
                    TrupeRpg.LOGGER.info("Warps Trupe: configuracao normalizada em {}.", path.toAbsolutePath());
                } catch (IOException error) {
                    TrupeRpg.LOGGER.warn("Warps Trupe: nao foi possivel normalizar {}.", path.toAbsolutePath(), error);
                }
            }
            TrupeRpg.LOGGER.info("Warps Trupe: {} destinos carregados de {}.", warps.size(), path.toAbsolutePath());
        } catch (IOException | UncheckedIOException error) {
            TrupeRpg.LOGGER.error("Falha ao carregar warps.json — usando padrao embutido.", error);
            // apply copies into the mutable list, so the immutable List.of result still allows
            // later upserts.
            apply(defaultWarps());
        }
    }

    /**
     * Writes the in-memory list as it stands, without the default merge done by load, so added
     * warps stay in the file until the next load.
     */
    public void save() throws IOException {
        Files.createDirectories(configPath().getParent());
        Files.writeString(configPath(), toJson(warps), StandardCharsets.UTF_8);
        rebuildIndexes();
    }

    public void upsert(WarpDefinition warp) throws IOException {
        if (warp == null || warp.id() == null || warp.id().isBlank()) return;
        String id = warp.id().toLowerCase(Locale.ROOT);
        // Replacing removes by case-insensitive id and then appends, so an updated warp moves to
        // the end of the list. If save throws, the in-memory change stays.
        warps.removeIf(existing -> existing.id().equalsIgnoreCase(id));
        warps.add(warp);
        rebuildIndexes();
        save();
    }

    public static Path configPath() {
        return TrupeServerPaths.trupeDir().resolve("warps.json");
    }

    public static List<WarpDefinition> bundledDefaults() {
        return defaultWarps();
    }

    public static ItemStack createIconStack(WarpDefinition warp) {
        ItemStack stack = WarpIcons.createStack(warp);
        // A warp without a usable name keeps the stack WarpIcons built, with no custom name.
        if (warp == null || warp.name() == null || warp.name().isBlank()) return stack;
        int color = artefactNameColor();
        stack.set(
            DataComponents.CUSTOM_NAME,
            Component.literal(warp.name()).withStyle(Style.EMPTY.withColor(color).withItalic(false)));
        return stack;
    }

    private static int artefactNameColor() {
        EconomyRarity artefact = EconomyRarityRegistry.get("artefact");
        // Falls back to a fixed colour when no rarity is registered under artefact.
        return artefact != null ? artefact.nameColor() : 0xFFFF5555;
    }

    private void apply(List<WarpDefinition> loaded) {
        warps.clear();
        warps.addAll(loaded);
        rebuildIndexes();
    }

    private void rebuildIndexes() {
        warpsBySlot.clear();
        warpsById.clear();
        for (WarpDefinition warp : warps) {
            if (warp.slot() >= 0 && warp.slot() < 27) {
                warpsBySlot.put(warp.slot(), warp);
            }
            warpsById.put(warp.id().toLowerCase(Locale.ROOT), warp);
        }
    }

    private static List<WarpDefinition> parse(String json) {
        // Blank text, a missing or empty warps array, and an array with no usable entries all
        // yield the default list, never an empty one.
        if (json == null || json.isBlank()) return defaultWarps();
        // Any malformed value, such as a non-numeric slot, throws here. That rejects the whole
        // file, not just the one entry, and load() falls back to the defaults.
        try {
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            JsonArray array = root.getAsJsonArray("warps");
            if (array == null || array.isEmpty()) return defaultWarps();

            List<WarpDefinition> parsed = new ArrayList<>();
            for (JsonElement element : array) {
                // Entries that are not objects, or that have a blank id, are skipped without a
                // warning.
                if (!element.isJsonObject()) continue;
                JsonObject entry = element.getAsJsonObject();
                String id = readString(entry, "id", "");
                if (id.isBlank()) continue;
                // The file's icon field is never read; the icon always comes from the id. Missing
                // fields fall back to slot 0, name equal to id, safe and close_on_use true, and a
                // cooldown of 3.
                parsed.add(new WarpDefinition(
                    id,
                    readInt(entry, "slot", 0),
                    WarpIcons.defaultIconId(id),
                    readString(entry, "name", id),
                    readString(entry, "destination", ""),
                    readString(entry, "command", ""),
                    readString(entry, "permission", ""),
                    readBool(entry, "safe", true),
                    readBool(entry, "close_on_use", true),
                    readInt(entry, "cooldown", 3)));
            }
            return parsed.isEmpty() ? defaultWarps() : parsed;
        } catch (Exception error) {
            TrupeRpg.LOGGER.warn("warps.json invalido — usando padrao.", error);
            throw new UncheckedIOException(new IOException("warps.json invalido", error));
        }
    }

    /**
     * Produces compact single-line JSON. Because load compares it with the trimmed file text, a
     * pretty-printed file is rewritten even when its values match.
     */
    private static String toJson(List<WarpDefinition> entries) {
        JsonObject root = new JsonObject();
        JsonArray array = new JsonArray();
        for (WarpDefinition warp : entries) {
            JsonObject entry = new JsonObject();
            entry.addProperty("id", warp.id());
            entry.addProperty("slot", warp.slot());
            entry.addProperty("icon", warp.icon());
            entry.addProperty("name", warp.name());
            entry.addProperty("destination", warp.destination());
            entry.addProperty("command", warp.command());
            entry.addProperty("permission", warp.permission());
            entry.addProperty("safe", warp.safe());
            entry.addProperty("close_on_use", warp.closeOnUse());
            entry.addProperty("cooldown", warp.cooldownSeconds());
            array.add(entry);
        }
        root.add("warps", array);
        return root.toString();
    }

    /**
     * Three warps in each row of nine, at the left, middle and right positions: 0, 4, 8 / 9, 13,
     * 17 / 18, 22, 26.
     */
    private static List<WarpDefinition> defaultWarps() {
        return List.of(
            WarpDefinition.defaults("banco", 0, "truperpg:warp_banco", "Warp Banco", ""),
            WarpDefinition.defaults("spawn", 4, "truperpg:warp_spawn", "Warp Spawn", ""),
            WarpDefinition.defaults("help", 8, "truperpg:warp_help", "Warp Help", ""),
            WarpDefinition.defaults("clans", 9, "truperpg:warp_clans", "Warp Clans", ""),
            WarpDefinition.defaults("encantamentos", 13, "truperpg:warp_encantamentos", "Warp Encantamentos", ""),
            WarpDefinition.defaults("loja", 17, "truperpg:warp_loja", "Warp Loja", ""),
            WarpDefinition.defaults("duelo", 18, "truperpg:warp_duelo", "Warp Duelo", ""),
            WarpDefinition.defaults("hardcore", 22, "truperpg:warp_hardcore", "Warp Hardcore", ""),
            WarpDefinition.defaults("pets", 26, "truperpg:warp_pets", "Warp Pets", ""));
    }

    /**
     * Only entries accepted by WarpIcons.isBundledWarpId are considered, and a later entry with
     * the same lower-cased id replaces an earlier one.
     */
    private static List<WarpDefinition> ensureBundledWarps(List<WarpDefinition> loaded) {
        Map<String, WarpDefinition> byId = new LinkedHashMap<>();
        for (WarpDefinition warp : loaded) {
            if (WarpIcons.isBundledWarpId(warp.id())) {
                byId.put(warp.id().toLowerCase(Locale.ROOT), warp);
            }
        }

        List<WarpDefinition> merged = new ArrayList<>();
        // The output follows the default list, so its size and order never depend on the file.
        for (WarpDefinition defaults : defaultWarps()) {
            merged.add(mergeBundledWarp(defaults, byId.get(defaults.id().toLowerCase(Locale.ROOT))));
        }
        return merged;
    }

    /**
     * The defaults supply id, slot, icon and name; the file entry supplies destination, command,
     * permission, safe, close_on_use and cooldown. For example, an accepted entry spawn with slot
     * 20 and cooldown 5 comes out at slot 4, named Warp Spawn, with cooldown 5.
     */
    private static WarpDefinition mergeBundledWarp(WarpDefinition defaults, WarpDefinition existing) {
        if (existing == null) return defaults;
        return new WarpDefinition(
            defaults.id(),
            defaults.slot(),
            defaults.icon(),
            defaults.name(),
            existing.destination(),
            existing.command(),
            existing.permission(),
            existing.safe(),
            existing.closeOnUse(),
            existing.cooldownSeconds());
    }

    private static void copyDefault(Path target) throws IOException {
        Files.createDirectories(target.getParent());
        // Copies the bundled resource's text as is, or writes the built-in list when the resource
        // is not on the classpath. Either way, load then parses the result and may normalize it in
        // the same pass.
        try (InputStream stream = WarpCatalog.class.getResourceAsStream("/default_warps.json")) {
            if (stream == null) {
                Files.writeString(target, toJson(defaultWarps()), StandardCharsets.UTF_8);
                return;
            }
            Files.writeString(target, new String(stream.readAllBytes(), StandardCharsets.UTF_8), StandardCharsets.UTF_8);
        }
    }

    private static String readString(JsonObject object, String key, String fallback) {
        // Missing keys and explicit JSON nulls both take the fallback. A string field also accepts
        // a number or boolean value, because getAsString converts primitives.
        if (!object.has(key) || object.get(key).isJsonNull()) return fallback;
        return object.get(key).getAsString();
    }

    private static int readInt(JsonObject object, String key, int fallback) {
        if (!object.has(key) || object.get(key).isJsonNull()) return fallback;
        return object.get(key).getAsInt();
    }

    private static boolean readBool(JsonObject object, String key, boolean fallback) {
        if (!object.has(key) || object.get(key).isJsonNull()) return fallback;
        // A string value is read with Boolean.parseBoolean, so any text other than true reads as
        // false.
        return object.get(key).getAsBoolean();
    }
}
