/*
 * Names the mod's custom enchantments as registry keys and maps each rune item id to the
 * enchantment that rune gives. Each constant is built once, when the class is initialised, through
 * key(), which places the path in the enchantment registry under the namespace that TrupeRpg.id
 * supplies. The static block then fills a lookup table from rune ids to those constants and
 * freezes it, so forRuneId only reads shared state that never changes after class loading.
 * enchantmentId goes the other way and strips a key back to its bare path.
 */
package br.com.torsania.truperpg.enchant.trupe;

import br.com.torsania.truperpg.TrupeRpg;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * Typed {@link ResourceKey} constants for the trupe-rpg enchantments, plus the
 * rune-item-id to enchantment-key map.
 */
public final class TrupeEnchantments {

    /**
     * The constructor is private and there are no instance members, so the class is only ever used
     * through its static fields and methods.
     */
    private TrupeEnchantments() {
    }

    /**
     * Static fields are initialised in textual order, so every constant from here down is already
     * set before the static block further on reads it. Blank lines split the constants into
     * groups, but the code treats all groups the same way.
     */
    public static final ResourceKey<Enchantment> CURSE_OF_BREAKING = key("curse_of_breaking");
    public static final ResourceKey<Enchantment> CURSE_OF_DEATH = key("curse_of_death");
    public static final ResourceKey<Enchantment> CURSE_OF_FRAGILITY = key("curse_of_fragility");
    public static final ResourceKey<Enchantment> CURSE_OF_MEDIOCRITY = key("curse_of_mediocrity");
    public static final ResourceKey<Enchantment> CURSE_OF_MISFORTUNE = key("curse_of_misfortune");
    public static final ResourceKey<Enchantment> EXP_HUNTER = key("exp_hunter");
    public static final ResourceKey<Enchantment> LUCKY_MINER = key("lucky_miner");
    public static final ResourceKey<Enchantment> PAIRAR = key("pairar");
    public static final ResourceKey<Enchantment> REBOUND = key("rebound");
    public static final ResourceKey<Enchantment> RIVER_MASTER = key("river_master");
    public static final ResourceKey<Enchantment> SEASONED_ANGLER = key("seasoned_angler");
    public static final ResourceKey<Enchantment> SMELTER = key("smelter");
    public static final ResourceKey<Enchantment> SURVIVALIST = key("survivalist");
    public static final ResourceKey<Enchantment> TUNNEL = key("tunnel");

    /**
     * Like the group above, each constant in this group appears exactly once as a value in the
     * rune map, under the id "rune_" followed by the same path passed to key().
     */
    public static final ResourceKey<Enchantment> BLAST_MINING = key("blast_mining");
    public static final ResourceKey<Enchantment> BLINDNESS = key("blindness");
    public static final ResourceKey<Enchantment> BUNNY_HOP = key("bunny_hop");
    public static final ResourceKey<Enchantment> CONFUSING_ARROWS = key("confusing_arrows");
    public static final ResourceKey<Enchantment> CONFUSION = key("confusion");
    public static final ResourceKey<Enchantment> CURE = key("cure");
    public static final ResourceKey<Enchantment> CURSE_OF_DROWNED = key("curse_of_drowned");
    public static final ResourceKey<Enchantment> DARKNESS_CLOAK = key("darkness_cloak");
    public static final ResourceKey<Enchantment> DOUBLE_CATCH = key("double_catch");
    public static final ResourceKey<Enchantment> FLARE = key("flare");
    public static final ResourceKey<Enchantment> HASTE = key("haste");
    public static final ResourceKey<Enchantment> HOVER = key("hover");
    public static final ResourceKey<Enchantment> LINGERING = key("lingering");
    public static final ResourceKey<Enchantment> NIMBLE = key("nimble");
    public static final ResourceKey<Enchantment> POISONED_ARROWS = key("poisoned_arrows");
    public static final ResourceKey<Enchantment> RESTORE = key("restore");
    public static final ResourceKey<Enchantment> SCAVENGER = key("scavenger");
    public static final ResourceKey<Enchantment> SELF_DESTRUCTION = key("self_destruction");
    public static final ResourceKey<Enchantment> SILK_CHEST = key("silk_chest");
    public static final ResourceKey<Enchantment> SNIPER = key("sniper");
    public static final ResourceKey<Enchantment> SWIPER = key("swiper");
    public static final ResourceKey<Enchantment> TELEKINESIS = key("telekinesis");
    public static final ResourceKey<Enchantment> TREASURE_HUNTER = key("treasure_hunter");
    public static final ResourceKey<Enchantment> VAMPIRIC_ARROWS = key("vampiric_arrows");
    public static final ResourceKey<Enchantment> VEINMINER = key("veinminer");
    public static final ResourceKey<Enchantment> VILLAGE_DEFENDER = key("village_defender");
    public static final ResourceKey<Enchantment> WITHERED_ARROWS = key("withered_arrows");

    /**
     * Nothing in the shown code depends on how the constants are grouped. The map entries follow
     * the same order only for readability, because a HashMap ignores insertion order.
     */
    public static final ResourceKey<Enchantment> AQUAMAN = key("aquaman");
    public static final ResourceKey<Enchantment> AUTO_REEL = key("auto_reel");
    public static final ResourceKey<Enchantment> BOMBER = key("bomber");
    public static final ResourceKey<Enchantment> COLD_STEEL = key("cold_steel");
    public static final ResourceKey<Enchantment> DARKNESS_ARROWS = key("darkness_arrows");
    public static final ResourceKey<Enchantment> ELECTRIFIED_ARROWS = key("electrified_arrows");
    public static final ResourceKey<Enchantment> ELEMENTAL_PROTECTION = key("elemental_protection");
    public static final ResourceKey<Enchantment> EXHAUST = key("exhaust");
    public static final ResourceKey<Enchantment> EXPLOSIVE_ARROWS = key("explosive_arrows");
    public static final ResourceKey<Enchantment> ICE_ASPECT = key("ice_aspect");
    public static final ResourceKey<Enchantment> INFERNUS = key("infernus");
    public static final ResourceKey<Enchantment> NIGHT_VISION = key("night_vision");
    public static final ResourceKey<Enchantment> SONIC = key("sonic");
    public static final ResourceKey<Enchantment> WITHER = key("wither");

    /**
     * Adding an enchantment here does not make any rune produce it. A matching entry also has to
     * be added to the static block, or forRuneId will return empty for that rune.
     */
    public static final ResourceKey<Enchantment> BANE_OF_NETHERSPAWN = key("bane_of_netherspawn");
    public static final ResourceKey<Enchantment> CUTTER = key("cutter");
    public static final ResourceKey<Enchantment> DOUBLE_STRIKE = key("double_strike");
    public static final ResourceKey<Enchantment> DRAGONFIRE_ARROWS = key("dragonfire_arrows");
    public static final ResourceKey<Enchantment> ENDER_BOW = key("ender_bow");
    public static final ResourceKey<Enchantment> FLAME_WALKER = key("flame_walker");
    public static final ResourceKey<Enchantment> GHAST = key("ghast");
    public static final ResourceKey<Enchantment> ICE_SHIELD = key("ice_shield");
    public static final ResourceKey<Enchantment> PARALYZE = key("paralyze");
    public static final ResourceKey<Enchantment> RAGE = key("rage");
    public static final ResourceKey<Enchantment> REGROWTH = key("regrowth");
    public static final ResourceKey<Enchantment> SURPRISE = key("surprise");
    public static final ResourceKey<Enchantment> TEMPER = key("temper");
    public static final ResourceKey<Enchantment> THUNDER = key("thunder");

    /**
     * This last group closes out the list. Together the groups hold 77 constants, and the static
     * block contains exactly 77 entries, one for each constant.
     */
    public static final ResourceKey<Enchantment> DECAPITATOR = key("decapitator");
    public static final ResourceKey<Enchantment> DIVINE_TOUCH = key("divine_touch");
    public static final ResourceKey<Enchantment> FIRE_SHIELD = key("fire_shield");
    public static final ResourceKey<Enchantment> HARDENED = key("hardened");
    public static final ResourceKey<Enchantment> REPLANTER = key("replanter");
    public static final ResourceKey<Enchantment> SATURATION = key("saturation");
    public static final ResourceKey<Enchantment> SOULBOUND = key("soulbound");
    public static final ResourceKey<Enchantment> THRIFTY = key("thrifty");

    /**
     * Builds a key in the enchantment registry, with the identifier that TrupeRpg.id makes from
     * the given path. The method is public, so other code can make keys in the same namespace, and
     * each call creates a new key object.
     */
    public static ResourceKey<Enchantment> key(String path) {
        return ResourceKey.create(Registries.ENCHANTMENT, TrupeRpg.id(path));
    }

    /** Rune item id (without namespace) to the enchantment it produces. */
    private static final Map<String, ResourceKey<Enchantment>> RUNE_TO_ENCHANT;

    static {
        // Entries are collected in an ordinary mutable map first, then copied into an unmodifiable
        // one. No code outside this block ever holds the mutable version.
        Map<String, ResourceKey<Enchantment>> m = new HashMap<>();
        // Keys are bare item paths without a namespace, always "rune_" plus the enchantment path.
        // If a key were put twice, the later put would silently replace the earlier value, so keys
        // must stay distinct.
        m.put("rune_curse_of_breaking", CURSE_OF_BREAKING);
        m.put("rune_curse_of_death", CURSE_OF_DEATH);
        m.put("rune_curse_of_fragility", CURSE_OF_FRAGILITY);
        m.put("rune_curse_of_mediocrity", CURSE_OF_MEDIOCRITY);
        m.put("rune_curse_of_misfortune", CURSE_OF_MISFORTUNE);
        m.put("rune_exp_hunter", EXP_HUNTER);
        m.put("rune_lucky_miner", LUCKY_MINER);
        m.put("rune_pairar", PAIRAR);
        m.put("rune_rebound", REBOUND);
        m.put("rune_river_master", RIVER_MASTER);
        m.put("rune_seasoned_angler", SEASONED_ANGLER);
        m.put("rune_smelter", SMELTER);
        m.put("rune_survivalist", SURVIVALIST);
        m.put("rune_tunnel", TUNNEL);
        m.put("rune_blast_mining", BLAST_MINING);
        m.put("rune_blindness", BLINDNESS);
        m.put("rune_bunny_hop", BUNNY_HOP);
        m.put("rune_confusing_arrows", CONFUSING_ARROWS);
        m.put("rune_confusion", CONFUSION);
        m.put("rune_cure", CURE);
        m.put("rune_curse_of_drowned", CURSE_OF_DROWNED);
        m.put("rune_darkness_cloak", DARKNESS_CLOAK);
        m.put("rune_double_catch", DOUBLE_CATCH);
        m.put("rune_flare", FLARE);
        m.put("rune_haste", HASTE);
        m.put("rune_hover", HOVER);
        m.put("rune_lingering", LINGERING);
        m.put("rune_nimble", NIMBLE);
        m.put("rune_poisoned_arrows", POISONED_ARROWS);
        m.put("rune_restore", RESTORE);
        m.put("rune_scavenger", SCAVENGER);
        m.put("rune_self_destruction", SELF_DESTRUCTION);
        m.put("rune_silk_chest", SILK_CHEST);
        m.put("rune_sniper", SNIPER);
        m.put("rune_swiper", SWIPER);
        m.put("rune_telekinesis", TELEKINESIS);
        m.put("rune_treasure_hunter", TREASURE_HUNTER);
        m.put("rune_vampiric_arrows", VAMPIRIC_ARROWS);
        m.put("rune_veinminer", VEINMINER);
        m.put("rune_village_defender", VILLAGE_DEFENDER);
        m.put("rune_withered_arrows", WITHERED_ARROWS);
        m.put("rune_aquaman", AQUAMAN);
        m.put("rune_auto_reel", AUTO_REEL);
        m.put("rune_bomber", BOMBER);
        m.put("rune_cold_steel", COLD_STEEL);
        m.put("rune_darkness_arrows", DARKNESS_ARROWS);
        m.put("rune_electrified_arrows", ELECTRIFIED_ARROWS);
        m.put("rune_elemental_protection", ELEMENTAL_PROTECTION);
        m.put("rune_exhaust", EXHAUST);
        m.put("rune_explosive_arrows", EXPLOSIVE_ARROWS);
        m.put("rune_ice_aspect", ICE_ASPECT);
        m.put("rune_infernus", INFERNUS);
        m.put("rune_night_vision", NIGHT_VISION);
        m.put("rune_sonic", SONIC);
        m.put("rune_wither", WITHER);
        m.put("rune_bane_of_netherspawn", BANE_OF_NETHERSPAWN);
        m.put("rune_cutter", CUTTER);
        m.put("rune_double_strike", DOUBLE_STRIKE);
        m.put("rune_dragonfire_arrows", DRAGONFIRE_ARROWS);
        m.put("rune_ender_bow", ENDER_BOW);
        m.put("rune_flame_walker", FLAME_WALKER);
        m.put("rune_ghast", GHAST);
        m.put("rune_ice_shield", ICE_SHIELD);
        m.put("rune_paralyze", PARALYZE);
        m.put("rune_rage", RAGE);
        m.put("rune_regrowth", REGROWTH);
        m.put("rune_surprise", SURPRISE);
        m.put("rune_temper", TEMPER);
        m.put("rune_thunder", THUNDER);
        m.put("rune_decapitator", DECAPITATOR);
        m.put("rune_divine_touch", DIVINE_TOUCH);
        m.put("rune_fire_shield", FIRE_SHIELD);
        m.put("rune_hardened", HARDENED);
        m.put("rune_replanter", REPLANTER);
        m.put("rune_saturation", SATURATION);
        m.put("rune_soulbound", SOULBOUND);
        m.put("rune_thrifty", THRIFTY);
        // Map.copyOf throws NullPointerException on any null value. That would happen if this
        // block were moved above the constant declarations, because the constants would still be
        // null when it runs. The resulting map rejects every change, so lookups are fixed once the
        // class is loaded.
        RUNE_TO_ENCHANT = Map.copyOf(m);
    }

    /**
     * @return the enchantment a rune item produces, or empty if the id has no mapping.
     */
    public static Optional<ResourceKey<Enchantment>> forRuneId(String runeId) {
        // A missing id makes get return null, and ofNullable turns that into an empty Optional.
        // For example, "rune_tunnel" gives TUNNEL. Plain "tunnel" gives empty, because it lacks
        // the prefix, and so does any id that still carries a namespace, because keys are stored
        // bare.
        return Optional.ofNullable(RUNE_TO_ENCHANT.get(runeId));
    }

    /** Short enchantment id (no namespace). */
    public static String enchantmentId(ResourceKey<Enchantment> key) {
        // Keeps only the path part of the key's identifier and drops the namespace. Keys from
        // different namespaces that share a path therefore give the same string, so this should
        // not be used as a unique id across namespaces.
        return key.identifier().getPath();
    }
}
