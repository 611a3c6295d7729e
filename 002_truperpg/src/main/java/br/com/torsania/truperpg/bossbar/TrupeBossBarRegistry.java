/*
 * Holds the process-wide set of custom boss bar styles and picks the style for a boss event.
 * bootstrap fills four static collections once: styles by key and by their glyph character, entity
 * type ids bound to style keys, and an ordered list of lowercase name tokens pointing at style
 * keys. resolve first checks whether the bar's name starts with a glyph, then matches tokens
 * against the name text, then against the component's contents. glyphComponent produces that
 * one-glyph name only for styles whose texture is ready.
 */
package br.com.torsania.truperpg.bossbar;

import br.com.torsania.truperpg.TrupeRpg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.BossEvent;

public final class TrupeBossBarRegistry {
    /**
     * Both maps are filled by register from the same style. A later style with an equal key, or an
     * equal glyph, replaces the earlier entry in that map only.
     */
    private static final Map<String, TrupeBossBarStyle> BY_KEY = new HashMap<>();
    private static final Map<Character, TrupeBossBarStyle> BY_GLYPH = new HashMap<>();
    private static final Map<Identifier, String> ENTITY_BINDINGS = new HashMap<>();
    /**
     * resolve scans this list in insertion order and stops at the first token contained in the
     * name, so the order of aliasName calls sets priority.
     */
    private static final List<NameMatcher> NAME_MATCHERS = new ArrayList<>();
    /**
     * Guards bootstrap so that repeated calls do not append duplicate matchers to the list or
     * rerun registration.
     */
    private static boolean bootstrapped;

    private TrupeBossBarRegistry() {
    }

    public static void bootstrap() {
        if (bootstrapped) {
            return;
        }
        bootstrapped = true;

        // Each entry gives the builder a key, a glyph char and a texture file name, then size and
        // font ascent. Some entries add progress settings or pendingTexture. glyphComponent and
        // TrupeBossBarService skip any style whose textureReady is false.
        register(TrupeBossBarStyle.builder("witherstorm", (char) 0xE000, "witherstorm.png")
                .size(256, 64).fontAscent(18).progress(0.14F, 0.86F, 40, 6).build());
        register(TrupeBossBarStyle.builder("gray_demon", (char) 0xE001, "gray_demon.png")
                .size(200, 54).fontAscent(13).build());
        register(TrupeBossBarStyle.builder("red_demon", (char) 0xE002, "red_demon.png")
                .size(200, 54).fontAscent(13).build());
        register(TrupeBossBarStyle.builder("boss_derieri", (char) 0xE003, "boss_derieri.png")
                .size(200, 48).fontAscent(13).pendingTexture().build());
        register(TrupeBossBarStyle.builder("boss_drole", (char) 0xE004, "boss_drole.png")
                .size(200, 48).fontAscent(13).pendingTexture().build());
        register(TrupeBossBarStyle.builder("boss_estarossa", (char) 0xE005, "boss_estarossa.png")
                .size(200, 48).fontAscent(13).pendingTexture().build());
        register(TrupeBossBarStyle.builder("boss_fraudrin", (char) 0xE006, "boss_fraudrin.png")
                .size(200, 48).fontAscent(13).pendingTexture().build());
        register(TrupeBossBarStyle.builder("boss_galand", (char) 0xE007, "boss_galand.png")
                .size(200, 48).fontAscent(13).pendingTexture().build());
        register(TrupeBossBarStyle.builder("boss_gloxinia", (char) 0xE008, "boss_gloxinia.png")
                .size(200, 48).fontAscent(13).pendingTexture().build());
        register(TrupeBossBarStyle.builder("boss_gowther", (char) 0xE009, "boss_gowther.png")
                .size(200, 48).fontAscent(13).pendingTexture().build());
        register(TrupeBossBarStyle.builder("boss_melascula", (char) 0xE010, "boss_melascula.png")
                .size(200, 48).fontAscent(13).pendingTexture().build());
        register(TrupeBossBarStyle.builder("boss_monspiet", (char) 0xE011, "boss_monspiet.png")
                .size(200, 48).fontAscent(13).pendingTexture().build());
        register(TrupeBossBarStyle.builder("boss_zeldris", (char) 0xE012, "boss_zeldris.png")
                .size(200, 48).fontAscent(13).pendingTexture().build());
        register(TrupeBossBarStyle.builder("boss_fada", (char) 0xE013, "boss_fada.png")
                .size(200, 48).fontAscent(13).build());
        register(TrupeBossBarStyle.builder("boss_arcanus", (char) 0xE014, "boss_arcanus.png")
                .size(200, 48).fontAscent(13).build());

        register(TrupeBossBarStyle.builder("raid", (char) 0xE903, "raid.png")
                .size(190, 48).fontAscent(13).progress(0.10F, 0.90F, 20, 5).build());
        register(TrupeBossBarStyle.builder("ferrous", (char) 0xE904, "ferrous.png")
                .size(190, 54).fontAscent(13).progress(0.12F, 0.88F, 22, 5).build());
        register(TrupeBossBarStyle.builder("frostmaw", (char) 0xE905, "frostmaw.png")
                .size(190, 56).fontAscent(13).progress(0.12F, 0.88F, 23, 5).build());
        register(TrupeBossBarStyle.builder("wither", (char) 0xE906, "wither.png")
                .size(189, 52).fontAscent(13).build());
        register(TrupeBossBarStyle.builder("ender_dragon", (char) 0xE907, "enderdragon.png")
                .size(186, 42).fontAscent(13).build());

        register(TrupeBossBarStyle.builder("voidworm", (char) 0xE909, "voidworm.png")
                .size(232, 37).fontAscent(18).progress(0.08F, 0.92F, 18, 4).build());

        register(TrupeBossBarStyle.builder("swampjaw", (char) 0xE910, "swampjaw.png")
                .size(184, 47).fontAscent(13).progress(0.12F, 0.88F, 19, 5).build());

        register(TrupeBossBarStyle.builder("bellringer", (char) 0xE912, "bellringer.png")
                .size(176, 41).fontAscent(13).progress(0.10F, 0.90F, 20, 4).build());
        register(TrupeBossBarStyle.builder("nightlich", (char) 0xE913, "nightlich.png")
                .size(219, 51).fontAscent(18).progress(0.12F, 0.88F, 21, 5).build());
        register(TrupeBossBarStyle.builder("voidblossom", (char) 0xE914, "voidblossom.png")
                .size(193, 52).fontAscent(18).progress(0.12F, 0.88F, 21, 5).build());
        register(TrupeBossBarStyle.builder("obsidilith", (char) 0xE915, "obsidilith.png")
                .size(170, 47).fontAscent(18).progress(0.12F, 0.88F, 19, 5).build());
        register(TrupeBossBarStyle.builder("nethergauntlet", (char) 0xE916, "nethergauntlet.png")
                .size(194, 35).fontAscent(18).progress(0.10F, 0.90F, 17, 4).build());
        register(TrupeBossBarStyle.builder("morvath", (char) 0xE917, "morvath.png")
                .size(200, 48).fontAscent(13).build());
        register(TrupeBossBarStyle.builder("nytherion", (char) 0xE918, "nytherion.png")
                .size(200, 48).fontAscent(13).build());
        register(TrupeBossBarStyle.builder("vorthanox", (char) 0xE919, "vorthanox.png")
                .size(200, 48).fontAscent(13).build());

        // Binds five of this mod's entity ids to the styles with the same key. These can be read
        // back through entityBossKey.
        bindEntity(TrupeRpg.id("gray_demon"), "gray_demon");
        bindEntity(TrupeRpg.id("red_demon"), "red_demon");
        bindEntity(TrupeRpg.id("morvath"), "morvath");
        bindEntity(TrupeRpg.id("vorthanox"), "vorthanox");
        bindEntity(TrupeRpg.id("nytherion"), "nytherion");

        // Wither tokens are added first, so a name containing both "wither" and a later token
        // resolves to the wither style.
        aliasName("wither", "wither", "entity.minecraft.wither");
        aliasName("ender_dragon", "ender dragon", "ender dragon", "entity.minecraft.ender_dragon", "dragao", "drag\u00e3o");
        aliasName("raid", "raid", "incursao", "incurs\u00e3o");
        aliasName("gray_demon", "gray demon", "gray_demon", "dem\u00f4nio cinza", "demonio cinza");
        aliasName("red_demon", "red demon", "red_demon", "dem\u00f4nio vermelho", "demonio vermelho");
        aliasName("morvath", "morvath", "entity.truperpg.morvath");
        aliasName("vorthanox", "vorthanox", "entity.truperpg.vorthanox");
        aliasName("nytherion", "nytherion", "entity.truperpg.nytherion");
    }

    /**
     * Later registration wins. Nothing checks that the key and glyph are unique across styles.
     */
    public static void register(TrupeBossBarStyle style) {
        BY_KEY.put(style.key(), style);
        BY_GLYPH.put(style.glyph(), style);
    }

    public static void bindEntity(Identifier entityType, String bossKey) {
        ENTITY_BINDINGS.put(entityType, bossKey);
    }

    /**
     * Adds one matcher per token, all pointing at bossKey, with each token lowercased under
     * Locale.ROOT to compare against the lowercased name. The key is not checked against BY_KEY,
     * so a match on an unregistered key makes resolve return empty.
     */
    public static void aliasName(String bossKey, String... tokens) {
        for (String token : tokens) {
            NAME_MATCHERS.add(new NameMatcher(token.toLowerCase(Locale.ROOT), bossKey));
        }
    }

    public static Optional<TrupeBossBarStyle> byKey(String key) {
        return Optional.ofNullable(BY_KEY.get(key));
    }

    public static Optional<TrupeBossBarStyle> byGlyph(char glyph) {
        return Optional.ofNullable(BY_GLYPH.get(glyph));
    }

    public static Optional<String> entityBossKey(Identifier entityType) {
        return Optional.ofNullable(ENTITY_BINDINGS.get(entityType));
    }

    /**
     * Example: for the name "The Wither", 'T' is no glyph, so the name normalizes to "the wither".
     * The first matcher whose token it contains is "wither", which yields byKey("wither"). A token
     * hit ends the search even if byKey then finds nothing.
     */
    public static Optional<TrupeBossBarStyle> resolve(BossEvent event) {
        if (event == null || event.getName() == null) {
            return Optional.empty();
        }

        String raw = event.getName().getString();
        // charAt(0) needs a non-empty string. An empty name goes straight to token matching, where
        // it can match nothing.
        if (!raw.isEmpty()) {
            Optional<TrupeBossBarStyle> glyphStyle = byGlyph(raw.charAt(0));
            if (glyphStyle.isPresent()) {
                return glyphStyle;
            }
        }

        String normalized = normalize(raw);
        for (NameMatcher matcher : NAME_MATCHERS) {
            if (normalized.contains(matcher.token())) {
                return byKey(matcher.bossKey());
            }
        }

        // This is the fallback when the flattened text matched no token. It uses the lowercased
        // string form of the top-level contents, which for a translatable name can include its
        // key, such as "entity.minecraft.wither". This text is not trimmed.
        String contents = event.getName().getContents().toString().toLowerCase(Locale.ROOT);
        for (NameMatcher matcher : NAME_MATCHERS) {
            if (contents.contains(matcher.token())) {
                return byKey(matcher.bossKey());
            }
        }
        return Optional.empty();
    }

    /**
     * Returns a literal one-character component holding the style's glyph. It returns null when
     * the key is unknown or the texture is not ready, so callers must handle null.
     */
    public static Component glyphComponent(String bossKey) {
        return byKey(bossKey)
                .filter(TrupeBossBarStyle::textureReady)
                .map(style -> Component.literal(String.valueOf(style.glyph())))
                .orElse(null);
    }

    private static String normalize(String raw) {
        // A null name becomes "", which contains no non-empty token.
        return raw == null ? "" : raw.toLowerCase(Locale.ROOT).trim();
    }

    private record NameMatcher(String token, String bossKey) {
    }
}
