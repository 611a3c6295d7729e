/*
 * Keeps the server's warp destinations in memory, reads them from warps.json in the Trupe folder
 * and writes changes back. load fills the list from the file, the bundled resource or the built-in
 * defaults, and apply puts the result in place. Every change to the list is followed by
 * rebuildIndexes, so the slot and id lookups match the list. upsert replaces one warp by id,
 * reindexes and saves. The static helpers parse, merge and serialize entries and build the menu
 * icon for a warp.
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
     * Size of the menu chest. Only slots 0 to 26 are indexed, so a warp with a slot outside that
     * range stays in the list and in the saved file, but bySlot never returns it.
     */
    private static final int CHEST_SIZE = 27;

    /**
     * This list is what gets written to disk, in this order. After load the bundled warps come
     * first, and upsert appends at the end.
     */
    private final List<WarpDefinition> warps = new ArrayList<>();
    /**
     * Built from warps by rebuildIndexes. When two warps share a slot, the later one in list order
     * owns it.
     */
    private final Map<Integer, WarpDefinition> warpsBySlot = new HashMap<>();
    /**
     * Keys are lower-cased ids, so lookups ignore case while the stored warp keeps its id as
     * written.
     */
    private final Map<String, WarpDefinition> warpsById = new HashMap<>();

    /**
     * The unmodifiable wrapper is a view of the live list, so callers see later reloads and
     * upserts.
     */
    public List<WarpDefinition> warps() {
        return Collections.unmodifiableList(warps);
    }

    public Optional<WarpDefinition> bySlot(int slot) {
        return Optional.ofNullable(warpsBySlot.get(slot));
    }

    public Optional<WarpDefinition> byId(String id) {
        if (id == null) {
            return Optional.empty();
        }
        // Lower-casing here matches the keys built by rebuildIndexes, so "Spawn" and "spawn" find
        // the same warp.
        return Optional.ofNullable(warpsById.get(id.toLowerCase(Locale.ROOT)));
    }

    /**
     * Creates the file from the bundled resource when it is missing. Bundled warps are merged in,
     * and the file is rewritten in normalized form. On a read error or invalid content the built-in
     * defaults are used and the file is left as it is. If only the rewrite fails, the loaded warps
     * are kept.
     */
    public void load() {
        Path path = configPath();
        try {
            if (!Files.exists(path)) {
                copyDefault(path);
            }
            // If the file was missing it has just been copied, so this read sees either the
            // admin's file or the fresh default. An IOException from either step goes to the outer
            // catch.
            String json = Files.readString(path, StandardCharsets.UTF_8);
            List<WarpDefinition> parsed = parse(json);
            // Blank text and an empty list never reach this branch, because parse already returns
            // the defaults for them. Only invalid content gives null.
            if (parsed == null) {
                apply(defaultWarps());
                return;
            }
            // Bundled ids missing from the file are added back, so deleting a bundled entry from
            // warps.json only lasts until the next load.
            List<WarpDefinition> loaded = ensureBundledWarps(parsed);
            apply(loaded);
            String normalized = toJson(loaded);
            // toJson emits Gson's compact single-line form. A hand-formatted file, or one that
            // just gained bundled entries, differs and is rewritten. An already normalized file is
            // not touched.
            if (!json.trim().equals(normalized)) {
                try {
                    Files.writeString(path, normalized, StandardCharsets.UTF_8);
                    TrupeRpg.LOGGER.info("Warps Trupe: configuracao normalizada em {}.", path.toAbsolutePath());
                } catch (IOException e) {
                    TrupeRpg.LOGGER.warn("Warps Trupe: nao foi possivel normalizar {}.", path.toAbsolutePath(), e);
                }
            }
            TrupeRpg.LOGGER.info("Warps Trupe: {} destinos carregados de {}.", warps.size(), path.toAbsolutePath());
        } catch (IOException e) {
            TrupeRpg.LOGGER.error("Falha ao carregar warps.json — usando padrao embutido.", e);
            apply(defaultWarps());
        }
    }

    /**
     * The folder is created first so saving also works before load has run. If the write throws,
     * the in-memory list is not rolled back.
     */
    public void save() throws IOException {
        Files.createDirectories(configPath().getParent());
        Files.writeString(configPath(), toJson(warps), StandardCharsets.UTF_8);
        rebuildIndexes();
    }

    /**
     * Replaces any warp whose id matches, ignoring case, and appends the new one, so it moves to
     * the end of the list and of the file. A null warp or a blank id returns without saving. The
     * list and indexes change before save runs, so if save throws, the edit stays in memory but
     * not on disk.
     */
    public void upsert(WarpDefinition warp) throws IOException {
        if (warp == null || warp.id() == null || warp.id().isBlank()) {
            return;
        }
        String id = warp.id().toLowerCase(Locale.ROOT);
        warps.removeIf(existing -> existing.id().equalsIgnoreCase(id));
        warps.add(warp);
        rebuildIndexes();
        save();
    }

    public static Path configPath() {
        return TrupeServerPaths.trupeDir().resolve("warps.json");
    }

    /**
     * Gives the same built-in list that load falls back on. List.of makes it immutable.
     */
    public static List<WarpDefinition> bundledDefaults() {
        return defaultWarps();
    }

    /** Icone do warp com o nome na cor da raridade artefato, sem italico. */
    public static ItemStack createIconStack(WarpDefinition warp) {
        ItemStack stack = WarpIcons.createStack(warp);
        // A custom name is only set when the warp has a non-blank name. Otherwise the stack is
        // returned as WarpIcons built it.
        if (warp == null || warp.name() == null || warp.name().isBlank()) {
            return stack;
        }
        int color = artefactNameColor();
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(warp.name())
                .withStyle(Style.EMPTY.withColor(color).withItalic(false)));
        return stack;
    }

    private static int artefactNameColor() {
        EconomyRarity artefact = EconomyRarityRegistry.get("artefact");
        // This color is used when the registry has no "artefact" rarity, so the icon name still
        // gets a color.
        return artefact != null ? artefact.nameColor() : 0xFFFF5555;
    }

    /**
     * The whole list is replaced at once and then reindexed, so lookups match the new list.
     */
    private void apply(List<WarpDefinition> loaded) {
        warps.clear();
        warps.addAll(loaded);
        rebuildIndexes();
    }

    private void rebuildIndexes() {
        warpsBySlot.clear();
        warpsById.clear();
        for (WarpDefinition warp : warps) {
            // Out-of-range slots are skipped only in this index, and the warp can still be found
            // by id.
            if (warp.slot() >= 0 && warp.slot() < CHEST_SIZE) {
                warpsBySlot.put(warp.slot(), warp);
            }
            // If ids repeat, ignoring case, the last one in list order is kept.
            warpsById.put(warp.id().toLowerCase(Locale.ROOT), warp);
        }
    }

    /**
     * Falls back to the full default list for blank text, a missing or empty "warps" array, or no
     * usable entries. Returns null on any exception, including a non-object root or a wrong-typed
     * field.
     */
    private static List<WarpDefinition> parse(String json) {
        // Blank text counts as an empty catalog rather than an error, so load still merges the
        // defaults and writes them.
        if (json == null || json.isBlank()) {
            return defaultWarps();
        }
        try {
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            // A "warps" value that is not an array throws here and ends in the null return below.
            JsonArray array = root.getAsJsonArray("warps");
            if (array == null || array.isEmpty()) {
                return defaultWarps();
            }
            List<WarpDefinition> parsed = new ArrayList<>();
            for (JsonElement element : array) {
                if (!element.isJsonObject()) {
                    // Non-object elements and entries with a blank id are skipped one by one, so
                    // they do not fail the whole file.
                    continue;
                }
                JsonObject entry = element.getAsJsonObject();
                String id = readString(entry, "id", "");
                if (id.isBlank()) {
                    continue;
                }
                // Missing or null fields take defaults: slot 0, icon from WarpIcons, name equal to
                // the id, empty destination, command and permission, safe and close_on_use true,
                // cooldown 3. For example {"id":"mina"} gives a warp at slot 0 named "mina". After
                // the merge it comes after banco, so it takes slot 0 in bySlot.
                parsed.add(new WarpDefinition(
                        id,
                        readInt(entry, "slot", 0),
                        readString(entry, "icon", WarpIcons.defaultIconId(id)),
                        readString(entry, "name", id),
                        readString(entry, "destination", ""),
                        readString(entry, "command", ""),
                        readString(entry, "permission", ""),
                        readBool(entry, "safe", true),
                        readBool(entry, "close_on_use", true),
                        readInt(entry, "cooldown", 3)
                ));
            }
            // If every entry was skipped, the defaults are used instead of an empty catalog.
            return parsed.isEmpty() ? defaultWarps() : parsed;
        } catch (Exception e) {
            TrupeRpg.LOGGER.warn("warps.json invalido — usando padrao.", e);
            return null;
        }
    }

    /**
     * Every field is written out, so a normalized file also shows the defaults that parse filled
     * in.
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

    private static List<WarpDefinition> defaultWarps() {
        return List.of(
                WarpDefinition.defaults("banco", 0, "truperpg:warp_banco", "Warp Banco",
                        "e:overworld:-17442.5,-39,-235347.441"),
                WarpDefinition.defaults("spawn", 4, "truperpg:warp_spawn", "Warp Spawn",
                        "e:overworld:-17454.5,-40,-235397.5"),
                WarpDefinition.defaults("help", 8, "truperpg:warp_help", "Warp Help", ""),
                WarpDefinition.defaults("clans", 9, "truperpg:warp_clans", "Warp Clans",
                        "e:overworld:-17235.5,-41,-235375.5"),
                WarpDefinition.defaults("encantamentos", 13, "truperpg:warp_encantamentos", "Warp Encantamentos",
                        "e:overworld:-17090.5,33,-235524.5"),
                WarpDefinition.defaults("loja", 17, "truperpg:warp_loja", "Warp Loja",
                        "e:overworld:-17607.5,-45,-235381.5"),
                WarpDefinition.defaults("duelo", 18, "truperpg:warp_duelo", "Warp Duelo",
                        "e:world_dungeons:15.5,71,-126.5"),
                WarpDefinition.defaults("hardcore", 22, "truperpg:warp_hardcore", "Warp Hardcore",
                        "e:world_survival:160.5,66,-47.5"),
                WarpDefinition.defaults("pets", 26, "truperpg:warp_pets", "Warp Pets",
                        "e:overworld:-17487.5,-39,-235395.5")
        );
    }

    /** Garante os destinos padrao embutidos, mantendo as entradas ja existentes e as extras de warps.json. */
    private static List<WarpDefinition> ensureBundledWarps(List<WarpDefinition> loaded) {
        // The LinkedHashMap keeps file order for the extras. If the file repeats an id, the first
        // position is kept but the last entry's value is used.
        Map<String, WarpDefinition> byId = new LinkedHashMap<>();
        for (WarpDefinition warp : loaded) {
            byId.put(warp.id().toLowerCase(Locale.ROOT), warp);
        }
        List<WarpDefinition> merged = new ArrayList<>();
        // Bundled ids come first, in default order, and each uses the file's version when there is
        // one. Removing it from byId keeps it out of the extras. For example, a file holding mina
        // and spawn yields banco, the file's spawn, the other bundled warps, and then mina.
        for (WarpDefinition defaults : defaultWarps()) {
            String key = defaults.id().toLowerCase(Locale.ROOT);
            WarpDefinition existing = byId.remove(key);
            merged.add(existing != null ? existing : defaults);
        }
        for (WarpDefinition extra : byId.values()) {
            merged.add(extra);
        }
        return merged;
    }

    private static void copyDefault(Path target) throws IOException {
        Files.createDirectories(target.getParent());
        // The resource text is copied unchanged, and load normalizes it afterwards.
        try (InputStream stream = WarpCatalog.class.getResourceAsStream("/default_warps.json")) {
            if (stream == null) {
                // Without the bundled resource the built-in list is written instead, so the read
                // in load still finds a file.
                Files.writeString(target, toJson(defaultWarps()), StandardCharsets.UTF_8);
                return;
            }
            Files.writeString(target, new String(stream.readAllBytes(), StandardCharsets.UTF_8), StandardCharsets.UTF_8);
        }
    }

    private static String readString(JsonObject object, String key, String fallback) {
        if (!object.has(key) || object.get(key).isJsonNull()) {
            return fallback;
        }
        // A value of the wrong type throws here, and parse turns that into null.
        return object.get(key).getAsString();
    }

    private static int readInt(JsonObject object, String key, int fallback) {
        if (!object.has(key) || object.get(key).isJsonNull()) {
            return fallback;
        }
        // A non-numeric value throws, and parse turns that into null.
        return object.get(key).getAsInt();
    }

    private static boolean readBool(JsonObject object, String key, boolean fallback) {
        if (!object.has(key) || object.get(key).isJsonNull()) {
            return fallback;
        }
        // Gson reads a string value with Boolean.parseBoolean, so any text other than "true", in
        // any case, reads as false instead of failing.
        return object.get(key).getAsBoolean();
    }
}
