/*
 * Holds the fixed, ordered list of custom runes. Each entry pairs a rune id with its tier, a
 * texture path and an optional enchantment id. No logic runs here. RunesEnchantQueries reads the
 * list once in its static initializer. It files each entry with a null enchantment id as its
 * tier's generic rune and puts the rest, in list order, under that tier's typed runes. It also
 * scans the list to map an item back to its definition. An entry is found only when RunesBootstrap
 * returns that same item for the entry's id.
 */
package br.com.torsania.truperpg.content.runas;

import java.util.List;

/**
 * Catálogo de runas customizadas.
 *
 * <p>Cada entrada define id, tier, tex_id e — quando a runa é tipada — o id do
 * encantamento que ela aplica. Entradas com encantamento {@code null} são as
 * runas genéricas de cada tier.
 */
public final class RunesCatalog {

    /**
     * Private so the class is never instantiated; the catalog is reached only through the static
     * list.
     */
    private RunesCatalog() {}

    /**
     * List.of makes the list unmodifiable and throws at class load on a null element, though an
     * entry may still hold a null enchantment id. Order matters: typedForTier returns a tier's
     * typed runes in this order, and definitionForItem returns the first entry whose id resolves
     * to the item. Each tier here has exactly one null-enchantment entry; a second would overwrite
     * the first in the generic map, and a tier with none gives an empty blankForTier. In every
     * typed entry the id is "rune_" plus the enchantment id, as "rune_haste" with "haste", and the
     * texture path ends in that enchantment id.
     */
    public static final List<RuneDefinition> ALL = List.of(
        // ═══ COMUM (15) ═══
        new RuneDefinition("rune_common",                RuneTier.COMMON,    "runas/runes_basic/rune_common",                null),
        new RuneDefinition("rune_curse_of_breaking",     RuneTier.COMMON,    "runas/common/curse_of_breaking",     "curse_of_breaking"),
        new RuneDefinition("rune_curse_of_death",        RuneTier.COMMON,    "runas/common/curse_of_death",        "curse_of_death"),
        new RuneDefinition("rune_curse_of_fragility",    RuneTier.COMMON,    "runas/common/curse_of_fragility",    "curse_of_fragility"),
        new RuneDefinition("rune_curse_of_mediocrity",   RuneTier.COMMON,    "runas/common/curse_of_mediocrity",   "curse_of_mediocrity"),
        new RuneDefinition("rune_curse_of_misfortune",   RuneTier.COMMON,    "runas/common/curse_of_misfortune",   "curse_of_misfortune"),
        new RuneDefinition("rune_exp_hunter",            RuneTier.COMMON,    "runas/common/exp_hunter",            "exp_hunter"),
        new RuneDefinition("rune_lucky_miner",           RuneTier.COMMON,    "runas/common/lucky_miner",           "lucky_miner"),
        new RuneDefinition("rune_pairar",                RuneTier.COMMON,    "runas/common/pairar",                "pairar"),
        new RuneDefinition("rune_rebound",               RuneTier.COMMON,    "runas/common/rebound",               "rebound"),
        new RuneDefinition("rune_river_master",          RuneTier.COMMON,    "runas/common/river_master",          "river_master"),
        new RuneDefinition("rune_seasoned_angler",       RuneTier.COMMON,    "runas/common/seasoned_angler",       "seasoned_angler"),
        new RuneDefinition("rune_smelter",               RuneTier.COMMON,    "runas/common/smelter",               "smelter"),
        new RuneDefinition("rune_survivalist",           RuneTier.COMMON,    "runas/common/survivalist",           "survivalist"),
        new RuneDefinition("rune_tunnel",                RuneTier.COMMON,    "runas/common/tunnel",                "tunnel"),

        // ═══ INCOMUM (1, só a genérica) ═══
        new RuneDefinition("rune_uncommon",              RuneTier.UNCOMMON,  "runas/runes_basic/rune_uncommon",              null),

        // ═══ RARO (28) ═══
        new RuneDefinition("rune_rare",                  RuneTier.RARE,      "runas/runes_basic/rune_rare",                  null),
        new RuneDefinition("rune_blast_mining",          RuneTier.RARE,      "runas/rare/blast_mining",                      "blast_mining"),
        new RuneDefinition("rune_blindness",             RuneTier.RARE,      "runas/rare/blindness",                         "blindness"),
        new RuneDefinition("rune_bunny_hop",             RuneTier.RARE,      "runas/rare/bunny_hop",                         "bunny_hop"),
        new RuneDefinition("rune_confusing_arrows",      RuneTier.RARE,      "runas/rare/confusing_arrows",                  "confusing_arrows"),
        new RuneDefinition("rune_confusion",             RuneTier.RARE,      "runas/rare/confusion",                         "confusion"),
        new RuneDefinition("rune_cure",                  RuneTier.RARE,      "runas/rare/cure",                              "cure"),
        new RuneDefinition("rune_curse_of_drowned",      RuneTier.RARE,      "runas/rare/curse_of_drowned",        "curse_of_drowned"),
        new RuneDefinition("rune_darkness_cloak",        RuneTier.RARE,      "runas/rare/darkness_cloak",                    "darkness_cloak"),
        new RuneDefinition("rune_double_catch",          RuneTier.RARE,      "runas/rare/double_catch",                      "double_catch"),
        new RuneDefinition("rune_flare",                 RuneTier.RARE,      "runas/rare/flare",                             "flare"),
        new RuneDefinition("rune_haste",                 RuneTier.RARE,      "runas/rare/haste",                             "haste"),
        new RuneDefinition("rune_hover",                 RuneTier.RARE,      "runas/rare/hover",                             "hover"),
        new RuneDefinition("rune_lingering",             RuneTier.RARE,      "runas/rare/lingering",                         "lingering"),
        new RuneDefinition("rune_nimble",                RuneTier.RARE,      "runas/rare/nimble",                            "nimble"),
        new RuneDefinition("rune_poisoned_arrows",       RuneTier.RARE,      "runas/rare/poisoned_arrows",                   "poisoned_arrows"),
        new RuneDefinition("rune_restore",               RuneTier.RARE,      "runas/rare/restore",                           "restore"),
        new RuneDefinition("rune_scavenger",             RuneTier.RARE,      "runas/rare/scavenger",                         "scavenger"),
        new RuneDefinition("rune_self_destruction",      RuneTier.RARE,      "runas/rare/self_destruction",                  "self_destruction"),
        new RuneDefinition("rune_silk_chest",            RuneTier.RARE,      "runas/rare/silk_chest",                        "silk_chest"),
        new RuneDefinition("rune_sniper",                RuneTier.RARE,      "runas/rare/sniper",                            "sniper"),
        new RuneDefinition("rune_swiper",                RuneTier.RARE,      "runas/rare/swiper",                            "swiper"),
        new RuneDefinition("rune_telekinesis",           RuneTier.RARE,      "runas/rare/telekinesis",                       "telekinesis"),
        new RuneDefinition("rune_treasure_hunter",       RuneTier.RARE,      "runas/rare/treasure_hunter",                   "treasure_hunter"),
        new RuneDefinition("rune_vampiric_arrows",       RuneTier.RARE,      "runas/rare/vampiric_arrows",                   "vampiric_arrows"),
        new RuneDefinition("rune_veinminer",             RuneTier.RARE,      "runas/rare/veinminer",                         "veinminer"),
        new RuneDefinition("rune_village_defender",      RuneTier.RARE,      "runas/rare/village_defender",                  "village_defender"),
        new RuneDefinition("rune_withered_arrows",       RuneTier.RARE,      "runas/rare/withered_arrows",                   "withered_arrows"),

        // ═══ ÉPICO (15) ═══
        new RuneDefinition("rune_epic",                  RuneTier.EPIC,      "runas/runes_basic/rune_epic",                  null),
        new RuneDefinition("rune_aquaman",               RuneTier.EPIC,      "runas/epic/aquaman",                           "aquaman"),
        new RuneDefinition("rune_auto_reel",             RuneTier.EPIC,      "runas/epic/auto_reel",                         "auto_reel"),
        new RuneDefinition("rune_bomber",                RuneTier.EPIC,      "runas/epic/bomber",                            "bomber"),
        new RuneDefinition("rune_cold_steel",            RuneTier.EPIC,      "runas/epic/cold_steel",                        "cold_steel"),
        new RuneDefinition("rune_darkness_arrows",       RuneTier.EPIC,      "runas/epic/darkness_arrows",                   "darkness_arrows"),
        new RuneDefinition("rune_electrified_arrows",    RuneTier.EPIC,      "runas/epic/electrified_arrows",                "electrified_arrows"),
        new RuneDefinition("rune_elemental_protection",  RuneTier.EPIC,      "runas/epic/elemental_protection",              "elemental_protection"),
        new RuneDefinition("rune_exhaust",               RuneTier.EPIC,      "runas/epic/exhaust",                           "exhaust"),
        new RuneDefinition("rune_explosive_arrows",      RuneTier.EPIC,      "runas/epic/explosive_arrows",                  "explosive_arrows"),
        new RuneDefinition("rune_ice_aspect",            RuneTier.EPIC,      "runas/epic/ice_aspect",                        "ice_aspect"),
        new RuneDefinition("rune_infernus",              RuneTier.EPIC,      "runas/epic/infernus",                          "infernus"),
        new RuneDefinition("rune_night_vision",          RuneTier.EPIC,      "runas/epic/night_vision",                      "night_vision"),
        new RuneDefinition("rune_sonic",                 RuneTier.EPIC,      "runas/epic/sonic",                             "sonic"),
        new RuneDefinition("rune_wither",                RuneTier.EPIC,      "runas/epic/wither",                            "wither"),

        // ═══ LENDÁRIO (15) ═══
        new RuneDefinition("rune_legendary",             RuneTier.LEGENDARY, "runas/runes_basic/rune_legendary",             null),
        new RuneDefinition("rune_bane_of_netherspawn",   RuneTier.LEGENDARY, "runas/legendary/bane_of_netherspawn",          "bane_of_netherspawn"),
        new RuneDefinition("rune_cutter",                RuneTier.LEGENDARY, "runas/legendary/cutter",                       "cutter"),
        new RuneDefinition("rune_double_strike",         RuneTier.LEGENDARY, "runas/legendary/double_strike",                "double_strike"),
        new RuneDefinition("rune_dragonfire_arrows",     RuneTier.LEGENDARY, "runas/legendary/dragonfire_arrows",            "dragonfire_arrows"),
        new RuneDefinition("rune_ender_bow",             RuneTier.LEGENDARY, "runas/legendary/ender_bow",                    "ender_bow"),
        new RuneDefinition("rune_flame_walker",          RuneTier.LEGENDARY, "runas/legendary/flame_walker",                 "flame_walker"),
        new RuneDefinition("rune_ghast",                 RuneTier.LEGENDARY, "runas/legendary/ghast",                        "ghast"),
        new RuneDefinition("rune_ice_shield",            RuneTier.LEGENDARY, "runas/legendary/ice_shield",                   "ice_shield"),
        new RuneDefinition("rune_paralyze",              RuneTier.LEGENDARY, "runas/legendary/paralyze",                     "paralyze"),
        new RuneDefinition("rune_rage",                  RuneTier.LEGENDARY, "runas/legendary/rage",                         "rage"),
        new RuneDefinition("rune_regrowth",              RuneTier.LEGENDARY, "runas/legendary/regrowth",                     "regrowth"),
        new RuneDefinition("rune_surprise",              RuneTier.LEGENDARY, "runas/legendary/surprise",                     "surprise"),
        new RuneDefinition("rune_temper",                RuneTier.LEGENDARY, "runas/legendary/temper",                       "temper"),
        new RuneDefinition("rune_thunder",               RuneTier.LEGENDARY, "runas/legendary/thunder",                      "thunder"),

        // ═══ ARTEFATO (9) ═══
        new RuneDefinition("rune_artefact",              RuneTier.ARTEFACT,  "runas/runes_basic/rune_artefact",              null),
        new RuneDefinition("rune_decapitator",           RuneTier.ARTEFACT,  "runas/artefacs/decapitator",                   "decapitator"),
        new RuneDefinition("rune_divine_touch",          RuneTier.ARTEFACT,  "runas/artefacs/divine_touch",                  "divine_touch"),
        new RuneDefinition("rune_fire_shield",           RuneTier.ARTEFACT,  "runas/artefacs/fire_shield",                   "fire_shield"),
        new RuneDefinition("rune_hardened",              RuneTier.ARTEFACT,  "runas/artefacs/hardened",                      "hardened"),
        new RuneDefinition("rune_replanter",             RuneTier.ARTEFACT,  "runas/artefacs/replanter",                     "replanter"),
        new RuneDefinition("rune_saturation",            RuneTier.ARTEFACT,  "runas/artefacs/saturation",                    "saturation"),
        new RuneDefinition("rune_soulbound",             RuneTier.ARTEFACT,  "runas/artefacs/soulbound",                     "soulbound"),
        new RuneDefinition("rune_thrifty",               RuneTier.ARTEFACT,  "runas/artefacs/thrifty",                       "thrifty")
    );
}
