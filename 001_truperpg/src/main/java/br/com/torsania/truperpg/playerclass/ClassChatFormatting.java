/*
 * Builds the bracketed, coloured class tag that goes in front of a player's chat name. A lookup by
 * UUID reads the player's RPG row from the row cache and takes the race, line, class key and tier
 * from it. It resolves the display name through the class tree registry and keeps the result in a
 * concurrent map shared by all threads. Lookups that fail are stored as an empty marker, so they
 * are not retried until invalidateCache or clearCache drops them. Certain classes of one line get
 * fixed per-word colour sets; every other class gets a single colour picked by keywords in its
 * name.
 */
package br.com.torsania.truperpg.playerclass;

import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.rpg.PlayerRpgRowCache;

import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerPlayer;

public final class ClassChatFormatting {
    /**
     * Line id whose class keys get the fixed palettes in buildStyledTag; classes of any other line
     * are coloured only by name keywords.
     */
    private static final String LINE_CAMINHO_DOS_MORTOS = "magos-necromancia";

    /**
     * Raw 0xRRGGBB values passed to TextColor.fromRgb; each three-colour group is applied to the
     * words of the display name in order.
     */
    private static final int NECROMANCER_PINK = 0xFF55AA;
    private static final int CAMINHO_CYAN = 0x33DDFF;
    private static final int CONJURADOR_RED = 0xCC2222;
    private static final int CONJURADOR_BLACK = 0x2A2A2A;
    private static final int MONARCA_PURPLE = 0xAA44CC;
    private static final int MONARCA_DARK_BLUE = 0x2244AA;
    private static final int MONARCA_BLACK = 0x1A1A1A;
    private static final int MONARCA_DESTRUICAO_RED = 0xCC2222;
    private static final int MONARCA_DESTRUICAO_SILVER = 0xBBBBBB;
    private static final int MONARCA_DESTRUICAO_BLACK = 0x1A1A1A;

    /**
     * Keyed by player UUID; holds CachedClassInfo.EMPTY for players with no resolvable class, so
     * their row is not read again on every message.
     */
    private static final ConcurrentHashMap<UUID, CachedClassInfo> CLASS_TAG_CACHE = new ConcurrentHashMap<>();

    private ClassChatFormatting() {}

    /**
     * Returns null for a null player or when no tag can be resolved, so callers must handle a null
     * component.
     */
    public static MutableComponent buildClassTag(ServerPlayer player) {
        if (player == null) {
            return null;
        }
        return buildClassTag(player.getUUID());
    }

    public static MutableComponent buildClassTag(UUID uuid) {
        CachedClassInfo info = resolveClassInfo(uuid);
        // No tag when resolution fails or the registry gives a blank name.
        if (info == null || info.displayName().isBlank()) {
            return null;
        }
        return buildStyledTag(info);
    }

    /**
     * Forces the next tag lookup for this player to reload from the row cache; the null check
     * matters because ConcurrentHashMap.remove throws on a null key.
     */
    public static void invalidateCache(UUID uuid) {
        if (uuid != null) {
            CLASS_TAG_CACHE.remove(uuid);
        }
    }

    /**
     * Drops every player's entry at once, so each tag is rebuilt on its next lookup.
     */
    public static void clearCache() {
        CLASS_TAG_CACHE.clear();
    }

    /**
     * A cached entry with a blank class key is the EMPTY marker and maps back to null. On a miss
     * the class is loaded and stored; a null result is stored as EMPTY because ConcurrentHashMap
     * cannot hold null values. Two threads that miss at the same time may both load, and the later
     * put wins.
     */
    private static CachedClassInfo resolveClassInfo(UUID uuid) {
        CachedClassInfo cached = CLASS_TAG_CACHE.get(uuid);
        if (cached != null) {
            return cached.classKey().isBlank() ? null : cached;
        }
        CachedClassInfo loaded = loadClassInfo(uuid);
        CLASS_TAG_CACHE.put(uuid, loaded == null ? CachedClassInfo.EMPTY : loaded);
        return loaded;
    }

    private static CachedClassInfo loadClassInfo(UUID uuid) {
        // Any null returned from here is cached as EMPTY by resolveClassInfo, whatever the cause.
        if (!ClassTreeRegistry.isLoaded()) {
            return null;
        }
        try {
            JsonObject row = PlayerRpgRowCache.get(uuid);
            if (row == null) {
                return null;
            }
            String raceId = stringVal(row, "class_race_id");
            String lineId = stringVal(row, "class_line_id");
            String classKey = stringVal(row, "class_key");
            int classTier = intVal(row, "class_tier", 0);
            // All three ids must be present and the tier positive; a missing tier reads as 0 and
            // so counts as no class.
            if (raceId.isBlank() || lineId.isBlank() || classKey.isBlank() || classTier <= 0) {
                return null;
            }
            // The tag text is the registry name for this exact race, line and key; a key absent
            // from the tree yields no tag.
            String displayName = ClassTreeRegistry.classEntry(raceId, lineId, classKey)
                    .map(ClassTreeRegistry.ClassEntry::name)
                    .orElse(null);
            if (displayName == null || displayName.isBlank()) {
                return null;
            }
            return new CachedClassInfo(classKey, lineId, displayName);
        } catch (Exception error) {
            TrupeRpg.LOGGER.debug("Falha ao ler classe para chat: {}", error.getMessage());
            return null;
        }
    }

    private static MutableComponent buildStyledTag(CachedClassInfo info) {
        // Matching on classKey is exact and case-sensitive; only this one line is checked for the
        // fixed palettes.
        if (LINE_CAMINHO_DOS_MORTOS.equals(info.lineId())) {
            return switch (info.classKey()) {
                case "Necromancer" -> singleColorBracketTag(info.displayName(), NECROMANCER_PINK);
                case "CaminhoDosMortos" -> singleColorBracketTag(info.displayName(), CAMINHO_CYAN);
                // For a three-word name the words come out red, black, red; the brackets and
                // spaces stay unstyled.
                case "ConjuradorDaMorte" -> multiColorBracketTag(info.displayName(), CONJURADOR_RED, CONJURADOR_BLACK, CONJURADOR_RED);
                case "MonarcaDaSombras" -> multiColorBracketTag(info.displayName(), MONARCA_PURPLE, MONARCA_DARK_BLUE, MONARCA_BLACK);
                case "MonarcaDaDestruicao" -> multiColorBracketTag(info.displayName(), MONARCA_DESTRUICAO_RED, MONARCA_DESTRUICAO_SILVER, MONARCA_DESTRUICAO_BLACK);
                // Keys of this line that have no palette fall back to keyword colouring, as
                // classes of other lines do.
                default -> singleColorBracketTag(info.displayName(), colorForTag(info.displayName()).getValue());
            };
        }
        TextColor color = colorForTag(info.displayName());
        return singleColorBracketTag(info.displayName(), color.getValue());
    }

    private static MutableComponent singleColorBracketTag(String displayName, int rgb) {
        return Component.literal("[" + displayName + "]")
                .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(rgb)));
    }

    /**
     * Splits on single spaces and gives word i the colour wordColors[i]; words past the last
     * colour reuse it. For example, a four-word name with three colours gets colours 0, 1, 2, 2.
     * At least one colour is required, and every caller passes three.
     */
    private static MutableComponent multiColorBracketTag(String displayName, int... wordColors) {
        String[] words = displayName.split(" ");
        MutableComponent tag = Component.literal("[");
        for (int i = 0; i < words.length; i++) {
            if (i > 0) {
                tag.append(Component.literal(" "));
            }
            int color = wordColors[Math.min(i, wordColors.length - 1)];
            tag.append(Component.literal(words[i]).withStyle(Style.EMPTY.withColor(TextColor.fromRgb(color))));
        }
        tag.append(Component.literal("]"));
        return tag;
    }

    /**
     * Groups are tested in order and the first match wins; the name is lower-cased with
     * Locale.ROOT so the accented keywords match. Example: "Guerreiro Infernal" contains "fe" only
     * inside "infernal", so the exclusion skips gold and the name turns red.
     */
    private static TextColor colorForTag(String tag) {
        String normalized = tag.toLowerCase(Locale.ROOT);
        if (normalized.contains("sagrado") || normalized.contains("fé")
                || (normalized.contains("fe") && !normalized.contains("infernal"))) {
            return TextColor.fromRgb(0xFFE066);
        }
        if (normalized.contains("infernal") || normalized.contains("fúria") || normalized.contains("furia")
                || normalized.contains("sangu") || normalized.contains("demônio") || normalized.contains("demons")) {
            return TextColor.fromRgb(0xFF5555);
        }
        if (normalized.contains("sombra") || normalized.contains("necro") || normalized.contains("abismo")) {
            return TextColor.fromRgb(0xAA66CC);
        }
        if (normalized.contains("mago") || normalized.contains("arcano") || normalized.contains("feitice")
                || normalized.contains("invocador") || normalized.contains("dominador")) {
            return TextColor.fromRgb(0x88AAFF);
        }
        if (normalized.contains("natureza") || normalized.contains("elfo") || normalized.contains("bardo")) {
            return TextColor.fromRgb(0x55DD88);
        }
        if (normalized.contains("anão") || normalized.contains("anao") || normalized.contains("forja")
                || normalized.contains("guerra")) {
            return TextColor.fromRgb(0xCCAA77);
        }
        // Light blue when no keyword matches.
        return TextColor.fromRgb(0x55CCFF);
    }

    /**
     * Missing or JSON-null keys give "", which loadClassInfo treats as absent.
     */
    private static String stringVal(JsonObject row, String key) {
        return row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsString() : "";
    }

    /**
     * Missing or JSON-null keys give the fallback; with the fallback 0, a missing tier fails the
     * tier > 0 check.
     */
    private static int intVal(JsonObject row, String key, int fallback) {
        return row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsInt() : fallback;
    }

    /**
     * Cached result; EMPTY, with its blank classKey, marks "no class" and is recognised by
     * resolveClassInfo.
     */
    private record CachedClassInfo(String classKey, String lineId, String displayName) {
        private static final CachedClassInfo EMPTY = new CachedClassInfo("", "", "");
    }
}
