/*
 * Builds a fixed, read-only catalog of class abilities grouped by line id and answers lookups
 * against it. The static initializer calls line once per line with Template values made by the ab
 * overloads; line turns each template into a ClassAbility, assigns its unlock tier and stores an
 * immutable list in BY_LINE. The public queries all go through forLine or find, so they share one
 * rule: a null or blank line id behaves like an unknown line. When an ability id is not found in
 * the given line, find falls back to ClassPurchasablePowerCatalog, so tier checks also cover
 * purchasable powers.
 */
package br.com.torsania.truperpg.playerclass;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

public final class ClassAbilityCatalog {
    /**
     * The private constructor keeps this class from being instantiated; every member is static.
     */
    private ClassAbilityCatalog() {
    }

    /**
     * Keyed by line id, case-sensitive. LinkedHashMap keeps lines in registration order for
     * allLines. It is written only from the static block, and each value is an immutable copy.
     */
    private static final Map<String, List<ClassAbility>> BY_LINE = new LinkedHashMap<>();

    static {
        // Every entry here uses the seven-argument ab, so manaCost is 0 and the tier comes from
        // its position: golpe_cortante needs tier 1, postura_ferrea tier 2 and lamina_precisa tier
        // 3.
        line("humanos-espada",
                ab("golpe_cortante", "Golpe Cortante", "Investida cortante que empurra inimigos.", "iron_sword", ClassAbilityKind.KNOCKBACK_SLAM, 80, 5.0f),
                ab("postura_ferrea", "Postura Ferrea", "Ganha resistencia por alguns segundos.", "shield", ClassAbilityKind.RESISTANCE_AURA, 120, 4.0f),
                ab("lamina_precisa", "Lamina Precisa", "Dispara uma onda de energia da lamina.", "netherite_sword", ClassAbilityKind.ARCANE_ORB, 100, 6.0f));

        // matilha_real sets tier 4 explicitly, which matches its fourth position, and costs 100
        // mana.
        line("humanos-furia",
                ab("grito_furia", "Grito de Furia", "Aumenta dano corpo a corpo.", "goat_horn", ClassAbilityKind.STRENGTH_AURA, 100, 5.0f),
                ab("investida_brutal", "Investida Brutal", "Arremessa inimigos a frente.", "iron_axe", ClassAbilityKind.KNOCKBACK_SLAM, 90, 6.0f),
                ab("explosao_sangue", "Explosao de Sangue", "Rajada infernal curta.", "blaze_powder", ClassAbilityKind.INFERNAL_BURST, 110, 7.0f),
                ab("matilha_real", "Matilha Real", "Invoca 10 lobos leais.", "bone", ClassAbilityKind.SUMMON_WOLF_LEGION, 160, 8.0f, 100, 4));

        line("humanos-sagrado",
                ab("luz_sagrada", "Luz Sagrada", "Raio sagrado contra alvos a frente.", "glowstone", ClassAbilityKind.HOLY_SMITE, 90, 6.0f),
                ab("cura_menor", "Cura Menor", "Restaura vida.", "golden_apple", ClassAbilityKind.HEAL_SELF, 120, 6.0f),
                ab("escudo_divino", "Escudo Divino", "Absorve dano por alguns segundos.", "totem_of_undying", ClassAbilityKind.RESISTANCE_AURA, 140, 5.0f));

        line("humanos-sombras",
                ab("passo_sombrio", "Passo Sombrio", "Avanca rapidamente na direcao olhada.", "ender_pearl", ClassAbilityKind.SHADOW_STEP, 100, 5.0f),
                ab("facada_sombria", "Facada Sombria", "Toque venenoso rapido.", "iron_sword", ClassAbilityKind.POISON_CLOUD, 80, 5.0f),
                ab("nevoa_escura", "Nevoa Escura", "Enfraquece inimigos proximos.", "black_dye", ClassAbilityKind.WEAKNESS_WAVE, 110, 4.0f));

        line("humanos-alquimia",
                ab("bomba_acida", "Bomba Acida", "Nuvem toxica no alvo.", "splash_potion", ClassAbilityKind.POISON_CLOUD, 90, 5.0f),
                ab("cura_quimica", "Cura Quimica", "Regenera vida com alquimia.", "potion", ClassAbilityKind.HEAL_SELF, 120, 7.0f),
                ab("veneno_arcano", "Veneno Arcano", "Mistura venenosa concentrada.", "spider_eye", ClassAbilityKind.WITHER_TOUCH, 100, 5.0f));

        line("anoes-guerra",
                ab("machado_giratorio", "Machado Giratorio", "Onda de impacto ao redor.", "iron_axe", ClassAbilityKind.KNOCKBACK_SLAM, 90, 6.0f),
                ab("provocar", "Provocar", "Espinhos reativos temporarios.", "cactus", ClassAbilityKind.THORN_VOLLEY, 110, 5.0f),
                ab("rugido_guerra", "Rugido de Guerra", "Forca e resistencia de batalha.", "iron_chestplate", ClassAbilityKind.STRENGTH_AURA, 120, 5.0f));

        line("anoes-forja",
                ab("martelada", "Martelada", "Golpe de forja com choque.", "iron_pickaxe", ClassAbilityKind.EARTH_QUAKE, 100, 6.0f),
                ab("runa_fogo", "Runa de Fogo", "Projétil flamejante.", "fire_charge", ClassAbilityKind.FIRE_BOLT, 80, 5.0f),
                ab("reforco_forja", "Reforco da Forja", "Pressa e resistencia.", "anvil", ClassAbilityKind.HASTE_BURST, 130, 4.0f));

        line("anoes-minerio",
                ab("tremor", "Tremor", "Abalo no chao proximo.", "iron_pickaxe", ClassAbilityKind.EARTH_QUAKE, 100, 5.0f),
                ab("fortuna_mineral", "Fortuna Mineral", "Impulso de sorte e pressa.", "diamond", ClassAbilityKind.GOLD_RUSH, 120, 4.0f),
                ab("picareta_magica", "Picareta Magica", "Rajada de energia mineral.", "golden_pickaxe", ClassAbilityKind.ARCANE_ORB, 90, 5.0f));

        line("anoes-construcao",
                ab("muralha", "Muralha", "Barreira de resistencia.", "bricks", ClassAbilityKind.RESISTANCE_AURA, 120, 5.0f),
                ab("reflexao", "Reflexao", "Espinhos defensivos.", "shield", ClassAbilityKind.THORN_VOLLEY, 100, 5.0f),
                ab("cimento", "Cimento", "Estabiliza e cura levemente.", "clay_ball", ClassAbilityKind.HEAL_SELF, 110, 4.0f));

        line("anoes-comercio",
                ab("sorte_dourada", "Sorte Dourada", "Impulso de sorte e velocidade.", "gold_ingot", ClassAbilityKind.GOLD_RUSH, 100, 4.0f),
                ab("sprint_comercial", "Sprint Comercial", "Rajada de vento para deslocar.", "feather", ClassAbilityKind.WIND_GUST, 90, 5.0f),
                ab("moeda_arcana", "Moeda Arcana", "Orbe dourado de energia.", "emerald", ClassAbilityKind.ARCANE_ORB, 80, 5.0f));

        // legiao_pestes uses the eight-argument ab: manaCost 100, requiredTier 0, so line gives it
        // its position tier, 4.
        line("demonios-sanguine",
                ab("drenar", "Drenar", "Rouba vida do alvo.", "ghast_tear", ClassAbilityKind.LIFE_DRAIN, 90, 6.0f),
                ab("mordida", "Mordida", "Toque necrotico.", "rotten_flesh", ClassAbilityKind.WITHER_TOUCH, 80, 5.0f),
                ab("niebla_carmesim", "Niebla Carmesim", "Mistura de sangue e veneno.", "redstone", ClassAbilityKind.BLOOD_MIST, 110, 6.0f),
                ab("legiao_pestes", "Legiao das Pestes", "Invoca 10 zombies leais.", "zombie_head", ClassAbilityKind.SUMMON_ZOMBIE_LEGION, 160, 8.0f, 100));

        line("demonios-infernal",
                ab("bola_fogo", "Bola de Fogo", "Projétil flamejante.", "fire_charge", ClassAbilityKind.FIRE_BOLT, 70, 6.0f),
                ab("chama_infernal", "Chama Infernal", "Explosao de fogo curta.", "blaze_rod", ClassAbilityKind.INFERNAL_BURST, 100, 7.0f),
                ab("raio_inferno", "Raio do Inferno", "Relampago ardente.", "lightning_rod", ClassAbilityKind.LIGHTNING_STRIKE, 110, 7.0f));

        line("demonios-asmodeus",
                ab("pacto_sombrio", "Pacto Sombrio", "Enfraquece inimigos.", "book", ClassAbilityKind.WEAKNESS_WAVE, 100, 5.0f),
                ab("corrente_maldita", "Corrente Maldita", "Corrente necrotica.", "chain", ClassAbilityKind.WITHER_TOUCH, 90, 6.0f),
                ab("maldicao", "Maldicao", "Orbe sombrio.", "wither_skeleton_skull", ClassAbilityKind.ARCANE_ORB, 100, 6.0f));

        line("demonios-abismo",
                ab("vazio", "Vazio", "Fenda abissal no alvo.", "obsidian", ClassAbilityKind.ABYSS_RIFT, 110, 7.0f),
                ab("corte_abissal", "Corte Abissal", "Passo pelo abismo.", "ender_pearl", ClassAbilityKind.SHADOW_STEP, 100, 5.0f),
                ab("teleporte", "Teleporte Abissal", "Relampago do vazio.", "end_crystal", ClassAbilityKind.LIGHTNING_STRIKE, 120, 6.0f));

        // chama_do_monarca is the fourth entry and asks for tier 4 explicitly, with manaCost 50
        // and the highest power in this line.
        line("demonios-diabrete",
                ab("travessura", "Travessura", "Faiscas caoticas.", "firework_rocket", ClassAbilityKind.SUMMON_SPARK, 70, 4.0f),
                ab("fogo_diabrete", "Fogo do Diabrete", "Bola de fogo menor.", "blaze_powder", ClassAbilityKind.FIRE_BOLT, 60, 5.0f),
                ab("reflexo_infernal", "Reflexo Infernal", "Explosao defensiva.", "magma_cream", ClassAbilityKind.INFERNAL_BURST, 90, 5.0f),
                ab("chama_do_monarca", "Chama do Monarca", "Bola de fogo devastadora do monarca.", "fire_charge", ClassAbilityKind.FIRE_BOLT, 70, 9.0f, 50, 4));

        // veu_gelido is passed cooldown 0 and manaCost 0 with an explicit tier 4; these values are
        // stored exactly as given.
        line("elfos-natureza",
                ab("raizes", "Raizes", "Enraiza e enfraquece.", "oak_sapling", ClassAbilityKind.WEAKNESS_WAVE, 100, 4.0f),
                ab("cura_natural", "Cura Natural", "Regenera com a natureza.", "sweet_berries", ClassAbilityKind.HEAL_SELF, 100, 7.0f),
                ab("espinhos", "Espinhos", "Volta de espinhos naturais.", "rose_bush", ClassAbilityKind.THORN_VOLLEY, 90, 5.0f),
                ab("veu_gelido", "Veu Gelido", "Passivo: invisivel e sem aggro de espada em punho enquanto selecionado.", "blue_ice", ClassAbilityKind.ICE_STEALTH_VEIL, 0, 5.0f, 0, 4));

        // Each entry in this line states its tier explicitly, and each value equals its position,
        // 1 to 4. Only caminho_fantasma has a nonzero mana cost, 5.
        line("elfos-tuatha",
                ab("sombra", "Sombra", "Passivo: invisibilidade total enquanto selecionado na barra.", "black_dye", ClassAbilityKind.SHADOW_VEIL, 0, 5.0f, 0, 1),
                ab("caminho_fantasma", "Caminho Fantasma", "Teleporte para onde voce olha. 5 mana a cada 10 blocos.", "ender_pearl", ClassAbilityKind.GHOST_PATH, 0, 6.0f, 5, 2),
                ab("lamina_efemera", "Lamina Efemera", "Passivo: dano magico, perfuracao e sangramento enquanto selecionado.", "iron_sword", ClassAbilityKind.EPHEMERAL_BLADE, 0, 7.0f, 0, 3),
                ab("combo_da_sombra", "Combo da Sombra", "Passivo: +500 dano e 4 golpes por ataque enquanto selecionado.", "netherite_sword", ClassAbilityKind.SHADOW_COMBO, 0, 8.0f, 0, 4));

        line("elfos-bardo",
                ab("acorde", "Acorde", "Inspiracao aliada.", "note_block", ClassAbilityKind.INSPIRE, 100, 4.0f),
                ab("rajada_sonica", "Rajada Sonica", "Onda de vento sonico.", "goat_horn", ClassAbilityKind.WIND_GUST, 90, 5.0f),
                ab("inspiracao", "Inspiracao", "Forca e cura leve.", "golden_apple", ClassAbilityKind.INSPIRE, 120, 5.0f));

        line("elfos-fe",
                ab("milagre", "Milagre", "Cura sagrada.", "golden_apple", ClassAbilityKind.HEAL_SELF, 110, 8.0f),
                ab("consagrar", "Consagrar", "Luz purificadora.", "glowstone_dust", ClassAbilityKind.HOLY_SMITE, 90, 6.0f),
                ab("purificar", "Purificar", "Remove maldicoes proximas.", "honey_bottle", ClassAbilityKind.HOLY_SMITE, 100, 5.0f));

        line("elfos-arco",
                ab("flecha_magica", "Flecha Magica", "Disparo arcano rapido.", "arrow", ClassAbilityKind.ARROW_VOLLEY, 70, 5.0f),
                ab("rajada_flechas", "Rajada de Flechas", "Varias flechas de energia.", "bow", ClassAbilityKind.ARROW_VOLLEY, 100, 7.0f),
                ab("marca_cacador", "Marca do Cacador", "Enfraquece o alvo marcado.", "spyglass", ClassAbilityKind.WEAKNESS_WAVE, 90, 4.0f));

        line("magos-arcano",
                ab("fogo", "Bola de Fogo", "Projétil de fogo arcano.", "fire_charge", ClassAbilityKind.FIRE_BOLT, 60, 6.0f),
                ab("vento", "Rajada de Vento", "Empurra inimigos com vento.", "wind_charge", ClassAbilityKind.WIND_GUST, 70, 5.0f),
                ab("raio", "Raio Arcano", "Relampago no alvo.", "lightning_rod", ClassAbilityKind.LIGHTNING_STRIKE, 80, 7.0f));

        line("magos-feiticeiro",
                ab("chama", "Chama Feiticeira", "Explosao flamejante.", "blaze_powder", ClassAbilityKind.FIRE_BOLT, 65, 6.0f),
                ab("gelo", "Nova Gelida", "Congela inimigos proximos.", "snowball", ClassAbilityKind.FROST_NOVA, 90, 5.0f),
                ab("tempestade", "Tempestade", "Raio e vento combinados.", "trident", ClassAbilityKind.LIGHTNING_STRIKE, 100, 7.0f));

        line("magos-invocador",
                ab("invocar", "Invocar Faiscas", "Espiritos arcanos ao redor.", "amethyst_shard", ClassAbilityKind.SUMMON_SPARK, 80, 4.0f),
                ab("comandar", "Comando Arcano", "Orbe de energia pura.", "ender_eye", ClassAbilityKind.ARCANE_ORB, 90, 6.0f),
                ab("explosao_arcana", "Explosao Arcana", "Detonacao magica.", "firework_star", ClassAbilityKind.ARCANE_ORB, 100, 7.0f));

        // Six entries, so position tiers run 1 to 6 unless overridden. ritual_aniquilacao sits
        // fifth but asks for tier 4, so it unlocks together with legiao_sombras. legiao_fantasma
        // asks for tier 5, so no ability in this line needs tier 6.
        line("magos-necromancia",
                ab("toque_mortal", "Toque Mortal", "Dreno necrotico.", "bone", ClassAbilityKind.LIFE_DRAIN, 85, 6.0f),
                ab("wither", "Maldicao Wither", "Decompoe o alvo.", "wither_rose", ClassAbilityKind.WITHER_TOUCH, 95, 6.0f),
                ab("drenar_alma", "Drenar Alma", "Mistura de sangue e sombra.", "soul_sand", ClassAbilityKind.BLOOD_MIST, 105, 7.0f),
                ab("legiao_sombras", "Legiao das Sombras", "Invoca 10 wither skeletons leais.", "wither_skeleton_skull", ClassAbilityKind.SUMMON_WITHER_LEGION, 160, 8.0f, 100),
                ab("ritual_aniquilacao", "Ritual da Aniquilacao", "Executa instantaneamente todos em um raio de 20 blocos.", "nether_star", ClassAbilityKind.SHADOW_RITUAL_KILL, 300, 10.0f, 150, 4),
                ab("legiao_fantasma", "Legiao Fantasma", "Invoca phantoms leais com alta vida e dano.", "phantom_membrane", ClassAbilityKind.SUMMON_PHANTOM_LEGION, 160, 8.0f, 100, 5));

        line("magos-dominador",
                ab("dominar", "Dominar", "Enfraquece inimigos a frente.", "iron_bars", ClassAbilityKind.WEAKNESS_WAVE, 90, 5.0f),
                ab("onda", "Onda de Dominacao", "Empurra e controla.", "echo_shard", ClassAbilityKind.KNOCKBACK_SLAM, 95, 6.0f),
                ab("supremacia", "Supremacia Arcana", "Relampago dominador.", "nether_star", ClassAbilityKind.LIGHTNING_STRIKE, 110, 8.0f));
    }

    /**
     * Holds ab's arguments until line knows each entry's position. A requiredTier of 0 or less
     * means that position is used instead.
     */
    private record Template(String suffix, String name, String description, String icon, ClassAbilityKind kind,
            int cooldown, float power, int manaCost, int requiredTier) {
    }

    /**
     * Short form: manaCost and requiredTier default to 0, so the tier comes from the entry's
     * position.
     */
    private static Template ab(String suffix, String name, String description, String icon, ClassAbilityKind kind,
            int cooldown, float power) {
        return ab(suffix, name, description, icon, kind, cooldown, power, 0, 0);
    }

    /**
     * Adds a mana cost and keeps requiredTier at 0, which means the position-based tier.
     */
    private static Template ab(String suffix, String name, String description, String icon, ClassAbilityKind kind,
            int cooldown, float power, int manaCost) {
        return ab(suffix, name, description, icon, kind, cooldown, power, manaCost, 0);
    }

    /** requiredTier 0 usa a posicao na linha (indice + 1) como tier exigido. */
    private static Template ab(String suffix, String name, String description, String icon, ClassAbilityKind kind,
            int cooldown, float power, int manaCost, int requiredTier) {
        return new Template(suffix, name, description, icon, kind, cooldown, power, manaCost, requiredTier);
    }

    /**
     * Registers one line. Each ability id is lineId + "_" + suffix, for example
     * "magos-arcano_fogo", and each icon gets the "minecraft:" prefix. Calling it again with the
     * same lineId would replace the earlier list.
     */
    private static void line(String lineId, Template... templates) {
        List<ClassAbility> abilities = new ArrayList<>();
        for (int i = 0; i < templates.length; i++) {
            Template template = templates[i];
            // Explicit tiers win when positive; otherwise index i maps to tier i + 1, so the first
            // entry needs tier 1.
            int tierRequired = template.requiredTier() > 0 ? template.requiredTier() : (i + 1);
            abilities.add(new ClassAbility(
                    lineId + "_" + template.suffix(),
                    lineId,
                    template.name(),
                    template.description(),
                    "minecraft:" + template.icon(),
                    template.kind(),
                    template.cooldown(),
                    template.power(),
                    template.manaCost(),
                    tierRequired));
        }
        // List.copyOf stores an unmodifiable list, so callers of forLine and allLines cannot alter
        // the catalog.
        BY_LINE.put(lineId, List.copyOf(abilities));
    }

    /** Todas as habilidades da linha. */
    public static List<ClassAbility> forLine(String lineId) {
        // The lookup is exact, with no trimming or case folding, so " magos-arcano" finds nothing
        // and yields the empty list.
        if (lineId == null || lineId.isBlank()) {
            return List.of();
        }
        // Unknown line ids also give an immutable empty list, never null.
        return BY_LINE.getOrDefault(lineId, List.of());
    }

    /** As habilidades da linha liberadas ate o tier atual da classe. */
    public static List<ClassAbility> forLine(String lineId, int classTier) {
        // Returns the abilities whose requiredTier is at or below classTier. For magos-necromancia
        // at tier 4 that is toque_mortal, wither, drenar_alma, legiao_sombras and
        // ritual_aniquilacao; legiao_fantasma waits for tier 5.
        List<ClassAbility> all = forLine(lineId);
        if (all.isEmpty() || classTier <= 0) {
            // A tier of zero or less unlocks nothing, even for entries that would otherwise need
            // tier 1.
            return List.of();
        }
        // Keeps line order; Stream.toList returns an unmodifiable list.
        return all.stream().filter(ability -> classTier >= ability.requiredTier()).toList();
    }

    /**
     * True only for a registered line with at least one ability. Null, blank and unknown ids give
     * false.
     */
    public static boolean hasAbilities(String lineId) {
        return !forLine(lineId).isEmpty();
    }

    /** Verdadeiro quando o tier da classe atingiu o requiredTier da habilidade. */
    public static boolean isUnlockedForTier(String lineId, String abilityId, int classTier) {
        // Rejects a tier of zero or less before any lookup. A purchasable power returned by find
        // is compared by its own requiredTier.
        if (abilityId == null || abilityId.isBlank() || classTier <= 0) {
            return false;
        }
        // An id found nowhere gives false rather than an error.
        return find(lineId, abilityId)
                .map(ability -> classTier >= ability.requiredTier())
                .orElse(false);
    }

    /**
     * Returns -1 as the "not found" value for a blank id, a null or blank line, or an id absent
     * from both catalogs. A found ability always returns its positive tier.
     */
    public static int requiredTier(String lineId, String abilityId) {
        if (abilityId == null || abilityId.isBlank()) {
            return -1;
        }
        return find(lineId, abilityId).map(ClassAbility::requiredTier).orElse(-1);
    }

    /**
     * The line id must also be non-blank; otherwise the purchasable fallback is never reached.
     */
    public static Optional<ClassAbility> find(String lineId, String abilityId) {
        if (lineId == null || lineId.isBlank() || abilityId == null || abilityId.isBlank()) {
            return Optional.empty();
        }
        // Trimming and lower-casing lets " MAGOS-ARCANO_FOGO " match. The comparison below also
        // ignores case, but the normalized form is also the key passed to the purchasable catalog.
        String normalized = abilityId.trim().toLowerCase(java.util.Locale.ROOT);
        for (ClassAbility ability : forLine(lineId)) {
            // Line ability ids carry the line prefix, so a bare suffix such as "fogo" never
            // matches here and goes to the fallback.
            if (ability.id().equalsIgnoreCase(normalized)) {
                return Optional.of(ability);
            }
        }
        // Fora da linha: procura entre os poderes compraveis.
        return ClassPurchasablePowerCatalog.find(normalized)
                .map(ClassPurchasablePowerCatalog::toAbility);
    }

    /** Todas as habilidades conhecidas por linha. */
    public static Map<String, List<ClassAbility>> allLines() {
        // A read-only view of BY_LINE in registration order; its lists are already immutable.
        return Collections.unmodifiableMap(BY_LINE);
    }
}
