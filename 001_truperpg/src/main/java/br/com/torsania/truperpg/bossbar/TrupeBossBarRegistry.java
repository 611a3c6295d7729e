/*
 * Holds the static tables behind custom boss bars: styles by key and by glyph, entity types bound
 * to boss keys, and lowercase name tokens mapped to keys. bootstrap fills them once with the
 * built-in styles, bindings and aliases, and the API can add more later. resolve maps an existing
 * boss event to a style. It tries the first character of the name as a glyph, then a substring
 * match of the name against the alias tokens in insertion order, then the same match against the
 * string form of the name's contents.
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
     * BY_KEY and BY_GLYPH are filled together by register, so each style can be found from either
     * side.
     */
    private static final Map<String, TrupeBossBarStyle> BY_KEY = new HashMap<>();
    private static final Map<Character, TrupeBossBarStyle> BY_GLYPH = new HashMap<>();
    private static final Map<Identifier, String> ENTITY_BINDINGS = new HashMap<>();
    /**
     * This is a list, not a map, so insertion order decides which token wins in resolve.
     */
    private static final List<NameMatcher> NAME_MATCHERS = new ArrayList<>();

    /**
     * A second call to bootstrap returns at once, so entries are not added twice.
     */
    private static boolean bootstrapped;

    private TrupeBossBarRegistry() {
    }

    public static void bootstrap() {
        if (bootstrapped) {
            return;
        }
        bootstrapped = true;

        // Unlike the styles below, this one sets its progress strip explicitly: it starts at 14%
        // of the 256-pixel width and ends at 86%, with its top at y 40 and a height of 6.
        register(TrupeBossBarStyle.builder("witherstorm", '\uE000', "witherstorm.png")
                .size(256, 64)
                .fontAscent(18)
                .progress(0.14F, 0.86F, 40, 6)
                .build());
        // Styles without a progress call keep the builder defaults of 0.12 to 0.88 and a height of
        // 5. With progressY unset, build derives it as round(48 * 0.42) = 20.
        register(TrupeBossBarStyle.builder("gray_demon", '\uE001', "demonio_cinza.png").size(200, 48).fontAscent(13).build());
        register(TrupeBossBarStyle.builder("red_demon", '\uE002', "demonio_vermelho.png").size(200, 48).fontAscent(13).build());
        register(TrupeBossBarStyle.builder("boss_derieri", '\uE003', "boss_derieri.png").size(200, 48).fontAscent(13).build());
        register(TrupeBossBarStyle.builder("boss_drole", '\uE004', "boss_drole.png").size(200, 48).fontAscent(13).build());
        register(TrupeBossBarStyle.builder("boss_estarossa", '\uE005', "boss_estarossa.png").size(200, 48).fontAscent(13).build());
        register(TrupeBossBarStyle.builder("boss_fraudrin", '\uE006', "boss_fraudrin.png").size(200, 48).fontAscent(13).build());
        register(TrupeBossBarStyle.builder("boss_galand", '\uE007', "boss_galand.png").size(200, 48).fontAscent(13).build());
        register(TrupeBossBarStyle.builder("boss_gloxinia", '\uE008', "boss_gloxinia.png").size(200, 48).fontAscent(13).build());
        register(TrupeBossBarStyle.builder("boss_gowther", '\uE009', "boss_gowther.png").size(200, 48).fontAscent(13).build());
        register(TrupeBossBarStyle.builder("boss_melascula", '\uE010', "boss_melascula.png").size(200, 48).fontAscent(13).build());
        register(TrupeBossBarStyle.builder("boss_monspiet", '\uE011', "boss_monspiet.png").size(200, 48).fontAscent(13).build());
        register(TrupeBossBarStyle.builder("boss_zeldris", '\uE012', "boss_zeldris.png").size(200, 48).fontAscent(13).build());
        register(TrupeBossBarStyle.builder("boss_fada", '\uE013', "boss_fada.png").size(200, 48).fontAscent(13).build());
        register(TrupeBossBarStyle.builder("boss_arcanus", '\uE014', "boss_arcanus.png").size(200, 48).fontAscent(13).build());

        register(TrupeBossBarStyle.builder("raid", '\uE903', "raid.png").size(190, 48).fontAscent(13).progress(0.10F, 0.90F, 20, 5).build());
        register(TrupeBossBarStyle.builder("ferrous", '\uE904', "ferrous.png").size(190, 54).fontAscent(13).progress(0.12F, 0.88F, 22, 5).build());
        register(TrupeBossBarStyle.builder("frostmaw", '\uE905', "frostmaw.png").size(190, 56).fontAscent(13).progress(0.12F, 0.88F, 23, 5).build());
        register(TrupeBossBarStyle.builder("wither", '\uE906', "wither.png").size(189, 52).fontAscent(13).build());
        register(TrupeBossBarStyle.builder("ender_dragon", '\uE907', "enderdragon.png").size(186, 42).fontAscent(13).build());
        register(TrupeBossBarStyle.builder("voidworm", '\uE909', "voidworm.png").size(232, 37).fontAscent(18).progress(0.08F, 0.92F, 18, 4).build());
        register(TrupeBossBarStyle.builder("swampjaw", '\uE910', "swampjaw.png").size(184, 47).fontAscent(13).progress(0.12F, 0.88F, 19, 5).build());
        register(TrupeBossBarStyle.builder("bellringer", '\uE912', "bellringer.png").size(176, 41).fontAscent(13).progress(0.10F, 0.90F, 20, 4).build());
        register(TrupeBossBarStyle.builder("nightlich", '\uE913', "nightlich.png").size(219, 51).fontAscent(18).progress(0.12F, 0.88F, 21, 5).build());
        register(TrupeBossBarStyle.builder("voidblossom", '\uE914', "voidblossom.png").size(193, 52).fontAscent(18).progress(0.12F, 0.88F, 21, 5).build());
        register(TrupeBossBarStyle.builder("obsidilith", '\uE915', "obsidilith.png").size(170, 47).fontAscent(18).progress(0.12F, 0.88F, 19, 5).build());
        register(TrupeBossBarStyle.builder("nethergauntlet", '\uE916', "nethergauntlet.png").size(194, 35).fontAscent(18).progress(0.10F, 0.90F, 17, 4).build());
        register(TrupeBossBarStyle.builder("morvath", '\uE917', "morvath.png").size(200, 48).fontAscent(13).build());
        register(TrupeBossBarStyle.builder("nytherion", '\uE918', "nytherion.png").size(200, 48).fontAscent(13).build());
        register(TrupeBossBarStyle.builder("vorthanox", '\uE919', "vorthanox.png").size(200, 48).fontAscent(13).build());

        // Only these five entity types get bars from the tick handler. The other styles are
        // reached through resolve or the API.
        bindEntity(TrupeRpg.id("gray_demon"), "gray_demon");
        bindEntity(TrupeRpg.id("red_demon"), "red_demon");
        bindEntity(TrupeRpg.id("morvath"), "morvath");
        bindEntity(TrupeRpg.id("vorthanox"), "vorthanox");
        bindEntity(TrupeRpg.id("nytherion"), "nytherion");

        // Tokens match as substrings of the lowercased name, so a short token like "wither" also
        // matches longer names that contain it.
        aliasName("wither", "wither", "entity.minecraft.wither");
        aliasName("ender_dragon", "ender dragon", "ender dragon", "entity.minecraft.ender_dragon", "dragao", "dragão");
        aliasName("raid", "raid", "incursao", "incursão");
        aliasName("gray_demon", "gray demon", "gray_demon", "demônio cinza", "demonio cinza");
        aliasName("red_demon", "red demon", "red_demon", "demônio vermelho", "demonio vermelho");
        aliasName("morvath", "morvath", "entity.truperpg.morvath");
        aliasName("vorthanox", "vorthanox", "entity.truperpg.vorthanox");
        aliasName("nytherion", "nytherion", "entity.truperpg.nytherion");
    }

    /**
     * A new style with an existing key or glyph replaces the old entry in that map. If a key is
     * registered again with a different glyph, the old glyph entry is left in place.
     */
    public static void register(TrupeBossBarStyle style) {
        BY_KEY.put(style.key(), style);
        BY_GLYPH.put(style.glyph(), style);
    }

    public static void bindEntity(Identifier entityType, String bossKey) {
        ENTITY_BINDINGS.put(entityType, bossKey);
    }

    /**
     * Each token is lowercased with the ROOT locale so that matching does not depend on the
     * server's locale. Tokens are appended, never replaced.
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
     * This returns empty for a null event or a null name, and when nothing matches.
     */
    public static Optional<TrupeBossBarStyle> resolve(BossEvent event) {
        if (event == null || event.getName() == null) {
            return Optional.empty();
        }

        String raw = event.getName().getString();
        if (!raw.isEmpty()) {
            Optional<TrupeBossBarStyle> glyphStyle = byGlyph(raw.charAt(0));
            if (glyphStyle.isPresent()) {
                return glyphStyle;
            }
        }

        // For example, "The Wither" becomes "the wither", which contains "wither" and maps to the
        // wither key.
        String normalized = normalize(raw);
        for (NameMatcher matcher : NAME_MATCHERS) {
            if (normalized.contains(matcher.token())) {
                // The first matching token decides the result. If its key has no registered style,
                // the result is empty and later tokens are not tried.
                return byKey(matcher.bossKey());
            }
        }

        // Contents are matched through their string form. This lets tokens such as
        // entity.minecraft.wither match text that the visible string does not show.
        String contents = event.getName().getContents().toString().toLowerCase(Locale.ROOT);
        for (NameMatcher matcher : NAME_MATCHERS) {
            if (contents.contains(matcher.token())) {
                return byKey(matcher.bossKey());
            }
        }

        return Optional.empty();
    }

    /**
     * This returns null, not an Optional, when the key is unknown, so callers must check for null.
     */
    public static Component glyphComponent(String bossKey) {
        return byKey(bossKey).map(style -> Component.literal(String.valueOf(style.glyph()))).orElse(null);
    }

    /**
     * Trimming only removes edges. Inner spaces stay, so "ender  dragon" with two spaces would not
     * contain "ender dragon".
     */
    private static String normalize(String raw) {
        return raw == null ? "" : raw.toLowerCase(Locale.ROOT).trim();
    }

    private record NameMatcher(String token, String bossKey) {
    }
}
