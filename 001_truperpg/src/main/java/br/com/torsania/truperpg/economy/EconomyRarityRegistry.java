/*
 * Keeps the process-wide set of rarity tiers in two static fields, a lookup map and an ordered
 * list. Both start from six built-in tiers and are replaced together when update gets tiers parsed
 * from server JSON. parse turns one JSON object into a tier, filling in missing values with
 * fallbacks. get finds a tier by id or by lower-cased label, and forToolLevel and
 * fromVanillaRarity map a level or a vanilla rarity onto a tier. Neither field is changed in
 * place, so a reader keeps the snapshot it read.
 */
package br.com.torsania.truperpg.economy;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.item.Rarity;

public final class EconomyRarityRegistry {

    /**
     * Fixed ids whose textures ship with the mod. hasBundledTexture checks these ids whatever
     * tiers are registered.
     */
    private static final Set<String> BUNDLED_TEXTURES = Set.of(
            "artefact", "legendary", "epic", "rare", "uncommon", "common");

    /**
     * Marks a range with no upper limit. matchesToolLevel treats a maximum at this value, or one
     * below it, as unbounded.
     */
    public static final int UNBOUNDED_TOOL_LEVEL = Integer.MAX_VALUE;

    private static volatile Map<String, EconomyRarity> byId = defaultsById();

    private static volatile List<EconomyRarity> ordered = defaultsOrdered();

    private EconomyRarityRegistry() {}

    /**
     * A null or empty list, or one where no entry has an id, keeps the current tiers, so ordered
     * is never left empty. When two entries share a key, for example one tier's id equals
     * another's lower-cased label, the later entry wins in the map and both stay in ordered.
     */
    public static void update(List<EconomyRarity> rarities) {
        if (rarities == null || rarities.isEmpty()) {
            return;
        }
        Map<String, EconomyRarity> nextById = new LinkedHashMap<>();
        List<EconomyRarity> nextOrdered = new ArrayList<>();
        for (EconomyRarity rarity : rarities) {
            if (rarity == null || rarity.id() == null || rarity.id().isBlank()) {
                continue;
            }
            nextById.put(rarity.id(), rarity);
            nextById.put(rarity.displayName().toLowerCase(Locale.ROOT), rarity);
            nextOrdered.add(rarity);
        }
        if (nextById.isEmpty()) {
            return;
        }
        byId = Collections.unmodifiableMap(nextById);
        ordered = Collections.unmodifiableList(nextOrdered);
    }

    public static EconomyRarity get(String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        // For example " Epic " becomes "epic". The spelling "artifact" is mapped to the stored id
        // "artefact".
        String normalized = raw.trim().toLowerCase(Locale.ROOT);
        if ("artifact".equals(normalized)) {
            normalized = "artefact";
        }
        return byId.get(normalized);
    }

    /**
     * A negative level counts as 0. Among tiers whose range holds the level, the smallest
     * sortOrder wins, and on a tie the first in list order wins. With the built-in ranges every
     * level matches: 75 gives rare (51 to 100) and -5 gives common. The fallbacks below apply only
     * when server ranges leave gaps, in this order: artefact for levels at or above its minimum,
     * then common, then the last tier in the list.
     */
    public static EconomyRarity forToolLevel(int level) {
        int clamped = Math.max(0, level);
        EconomyRarity match = null;
        int bestSort = Integer.MAX_VALUE;
        for (EconomyRarity rarity : ordered) {
            if (!rarity.hasToolLevelRange()) {
                continue;
            }
            if (matchesToolLevel(rarity, clamped) && rarity.sortOrder() < bestSort) {
                match = rarity;
                bestSort = rarity.sortOrder();
            }
        }
        if (match != null) {
            return match;
        }
        EconomyRarity artefact = get("artefact");
        if (artefact != null && artefact.hasToolLevelRange() && clamped >= artefact.minToolLevel()) {
            return artefact;
        }
        EconomyRarity common = get("common");
        return common != null ? common : ordered.getLast();
    }

    private static boolean matchesToolLevel(EconomyRarity rarity, int level) {
        if (level < rarity.minToolLevel()) {
            return false;
        }
        if (rarity.maxToolLevel() >= UNBOUNDED_TOOL_LEVEL - 1) {
            return true;
        }
        return level <= rarity.maxToolLevel();
    }

    /**
     * Vanilla COMMON maps to null, not to the common tier. UNCOMMON, RARE and EPIC go through get,
     * so each is null if the current tiers lack that id.
     */
    public static EconomyRarity fromVanillaRarity(Rarity rarity) {
        if (rarity == null || rarity == Rarity.COMMON) {
            return null;
        }
        return switch (rarity) {
            case UNCOMMON -> get("uncommon");
            case RARE -> get("rare");
            case EPIC -> get("epic");
            default -> null;
        };
    }

    /**
     * Returns the current unmodifiable list. A later update replaces the field, so a caller that
     * kept this reference still sees the old tiers.
     */
    public static Collection<EconomyRarity> all() {
        return ordered;
    }

    public static boolean hasBundledTexture(String id) {
        return id != null && BUNDLED_TEXTURES.contains(id.trim().toLowerCase(Locale.ROOT));
    }

    /**
     * The slug comes from "slug", or from "id" when that is blank, and with neither the object is
     * rejected with null. The label defaults to the slug as given, untrimmed, and the sort order
     * defaults to 999. The stored id is the trimmed, lower-cased slug. Missing tool levels come
     * from the slug's fallbacks, and the background and border colors default to the built-in
     * common tier's colors.
     */
    public static EconomyRarity parse(JsonObject json) {
        if (json == null) {
            return null;
        }
        String slug = readString(json, "slug");
        if (slug.isBlank()) {
            slug = readString(json, "id");
        }
        if (slug.isBlank()) {
            return null;
        }
        String label = readString(json, "label");
        if (label.isBlank()) {
            label = slug;
        }
        int sortOrder = json.has("sort_order") && !json.get("sort_order").isJsonNull()
                ? json.get("sort_order").getAsInt() : 999;
        int minLevel = readOptionalInt(json, "min_tool_level", fallbackMinToolLevel(slug));
        int maxLevel = readOptionalInt(json, "max_tool_level", fallbackMaxToolLevel(slug));
        return new EconomyRarity(
                slug.trim().toLowerCase(Locale.ROOT),
                label,
                sortOrder,
                parseColor(readString(json, "name_color"), 0xFFFFFFFF),
                parseColor(readString(json, "badge_text_color"), 0xFFFFFFFF),
                parseColor(readString(json, "background_start"), 0xFF1A1A1A),
                parseColor(readString(json, "background_end"), 0xFF2A2A2A),
                parseColor(readString(json, "border_start"), 0xFF555555),
                parseColor(readString(json, "border_end"), 0xFF888888),
                minLevel,
                maxLevel);
    }

    /**
     * These ranges match the built-in tiers. Any other slug gets -1, so without explicit levels it
     * has no range.
     */
    private static int fallbackMinToolLevel(String slug) {
        return switch (slug.trim().toLowerCase(Locale.ROOT)) {
            case "artefact" -> 1001;
            case "legendary" -> 501;
            case "epic" -> 101;
            case "rare" -> 51;
            case "uncommon" -> 11;
            case "common" -> 0;
            default -> -1;
        };
    }

    private static int fallbackMaxToolLevel(String slug) {
        return switch (slug.trim().toLowerCase(Locale.ROOT)) {
            case "artefact" -> UNBOUNDED_TOOL_LEVEL;
            case "legendary" -> 1000;
            case "epic" -> 500;
            case "rare" -> 100;
            case "uncommon" -> 50;
            case "common" -> 10;
            default -> -1;
        };
    }

    /**
     * A value that getAsInt cannot read, such as a non-numeric string, also gives the fallback.
     */
    private static int readOptionalInt(JsonObject json, String key, int fallback) {
        if (!json.has(key) || json.get(key).isJsonNull()) {
            return fallback;
        }
        try {
            return json.get(key).getAsInt();
        } catch (Exception ignored) {
            return fallback;
        }
    }

    /**
     * Builds its own tier objects through a separate defaultsOrdered call. At startup the objects
     * in byId are therefore different instances from those in ordered.
     */
    private static Map<String, EconomyRarity> defaultsById() {
        Map<String, EconomyRarity> map = new LinkedHashMap<>();
        for (EconomyRarity rarity : defaultsOrdered()) {
            map.put(rarity.id(), rarity);
            map.put(rarity.displayName().toLowerCase(Locale.ROOT), rarity);
        }
        return map;
    }

    /**
     * Sort order runs from 0 for artefact to 5 for common. The ranges are contiguous: 0-10, 11-50,
     * 51-100, 101-500, 501-1000 and 1001 upward.
     */
    private static List<EconomyRarity> defaultsOrdered() {
        List<EconomyRarity> list = new ArrayList<>();
        list.add(new EconomyRarity(
                "artefact", "Artefact", 0,
                0xFFFF5555, 0xFFFFFFFF,
                0xFF330808, 0xFF661010,
                0xFFAA2222, 0xFFFF3333,
                1001, Integer.MAX_VALUE));
        list.add(new EconomyRarity(
                "legendary", "Legendary", 1,
                0xFFFFD700, 0xFFFFFFFF,
                0xFF332800, 0xFF664D00,
                0xFFAA7700, 0xFFFFAA00,
                501, 1000));
        list.add(new EconomyRarity(
                "epic", "Epic", 2,
                0xFFBB55FF, 0xFFFFFFFF,
                0xFF220833, 0xFF441066,
                0xFF7718AA, 0xFFAA33EE,
                101, 500));
        list.add(new EconomyRarity(
                "rare", "Rare", 3,
                0xFF55AAFF, 0xFFFFFFFF,
                0xFF081833, 0xFF103366,
                0xFF2255AA, 0xFF3388FF,
                51, 100));
        list.add(new EconomyRarity(
                "uncommon", "Uncommon", 4,
                0xFF55FF55, 0xFFFFFFFF,
                0xFF082208, 0xFF104410,
                0xFF228822, 0xFF33CC33,
                11, 50));
        list.add(new EconomyRarity(
                "common", "Common", 5,
                0xFFCCCCCC, 0xFFFFFFFF,
                0xFF1A1A1A, 0xFF2A2A2A,
                0xFF555555, 0xFF888888,
                0, 10));
        return list;
    }

    /**
     * Drops an optional leading #. Six hex digits get full alpha, so "#55AAFF" gives 0xFF55AAFF.
     * Eight digits are read as AARRGGBB through Long, because values such as FF000000 exceed
     * Integer.parseInt's range, so "80FF0000" gives 0x80FF0000. Any other length or a bad digit
     * gives the fallback.
     */
    private static int parseColor(String raw, int fallback) {
        if (raw == null || raw.isBlank()) {
            return fallback;
        }
        String value = raw.trim();
        if (value.startsWith("#")) {
            value = value.substring(1);
        }
        try {
            if (value.length() == 6) {
                return 0xFF000000 | Integer.parseInt(value, 16);
            }
            if (value.length() == 8) {
                return (int) Long.parseLong(value, 16);
            }
        } catch (NumberFormatException ignored) {
        }
        return fallback;
    }

    private static String readString(JsonObject json, String key) {
        if (!json.has(key) || json.get(key).isJsonNull()) {
            return "";
        }
        return json.get(key).getAsString();
    }
}
