/*
 * Declares the mod's rune items and an artefacts creative tab, and attaches a list of attribute
 * modifiers to each item. Static initialisation registers every item on ITEMS as a rare
 * ItemArtefact that stacks to one. init attaches ITEMS, the tab register and two listeners to the
 * mod event bus. During common setup, definitions are queued onto the main thread, where each
 * listed item first gets an empty definition and then its specific one, built from
 * ArtefactAttributes helpers. When creative tab contents are built, only the artefacts tab is
 * filled, in CREATIVE_ENTRIES order, so init has to run before the bus fires its registry events.
 */
package br.com.torsania.truperpg.content.artefacs;

import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.artefact.ArtefactAttributes;
import br.com.torsania.truperpg.artefact.ArtefactDefinitions;
import br.com.torsania.truperpg.attribute.TrupeCustomAttributeType;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ArtefactsBootstrap {
    /**
     * Must stay the first static field: the item fields below call register() during class
     * initialisation, and Java runs static initialisers in textual order, so moving ITEMS below
     * them would make register() hit a null field.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("truperpg");
    /**
     * Holds a single entry, the "artefacts" tab added in init; it shares the "truperpg" namespace
     * with ITEMS.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "truperpg");
    /**
     * addCreativeEntries compares each event's tab against this key, so it only matches the tab
     * registered in init if TrupeRpg.id("artefacts") yields the same id that CREATIVE_TABS gives
     * its "artefacts" entry.
     */
    public static final ResourceKey<CreativeModeTab> ARTEFACTS_TAB = ResourceKey.create(
            Registries.CREATIVE_MODE_TAB,
            TrupeRpg.id("artefacts")
    );

    /**
     * Each call below creates a DeferredItem whose get() only resolves once the item registry has
     * been populated, so none of these fields can be dereferenced during class initialisation; the
     * Java field name and the registry path often differ, and the path string is what identifies
     * the item.
     */
    public static final DeferredItem<Item> AQUA_DASHERS = register("aqua_dasher_rune");
    public static final DeferredItem<Item> CHARM_OF_SHRINKING = register("shirinking_rune");
    public static final DeferredItem<Item> CRYSTAL_HEART = register("blood_rune");
    public static final DeferredItem<Item> DIGGING_CLAWS = register("digging_rune");
    public static final DeferredItem<Item> ETERNAL_STEAK = register("saturation_rune");
    public static final DeferredItem<Item> FERAL_CLAWS = register("feral_rune");
    public static final DeferredItem<Item> FIRE_GAUNTLET = register("fire_rose_rune");
    public static final DeferredItem<Item> GOLDEN_HOOK = register("golden_hook_rune");
    public static final DeferredItem<Item> LOKI_RING = register("loki_rune");
    public static final DeferredItem<Item> OBSIDIAN_SKULL = register("obsidian_skull_rune");
    public static final DeferredItem<Item> ODIN_RING = register("odin_rune");
    public static final DeferredItem<Item> ODIN_EYE = register("odin_eye");
    public static final DeferredItem<Item> PANIC_NECKLACE = register("panic_rune");
    public static final DeferredItem<Item> RUNNING_SHOES = register("speed_rune");
    public static final DeferredItem<Item> SHOCK_PENDANT = register("shock_rune");
    public static final DeferredItem<Item> THORN_PENDANT = register("thorn_rune");
    public static final DeferredItem<Item> THOR_RING = register("thor_rune");

    /**
     * This group of four items gets its definitions from the block that follows the first
     * seventeen items in registerArtefactDefinitions.
     */
    public static final DeferredItem<Item> GRACA_FLASH = register("flash_rune");
    public static final DeferredItem<Item> GRACA_OCEANO = register("ocean_rune");
    public static final DeferredItem<Item> GRACA_SUNSHINE = register("sunshine_rune");
    public static final DeferredItem<Item> GRACA_TORNADO = register("tornado_rune");

    /**
     * Ten items form this group; each one appears again in CREATIVE_ENTRIES and in
     * registerArtefactDefinitions, and all three places have to be kept in step when one is added
     * or removed.
     */
    public static final DeferredItem<Item> MANDAMENTO_ALTRUISMO = register("altruism_rune");
    public static final DeferredItem<Item> MANDAMENTO_AMOR = register("love_rune");
    public static final DeferredItem<Item> MANDAMENTO_FE = register("faith_rune");
    public static final DeferredItem<Item> MANDAMENTO_PACIENCIA = register("patience_rune");
    public static final DeferredItem<Item> MANDAMENTO_PACIFISMO = register("pacifism_rune");
    public static final DeferredItem<Item> MANDAMENTO_PIEDADE = register("piety_rune");
    public static final DeferredItem<Item> MANDAMENTO_PUREZA = register("purity_rune");
    public static final DeferredItem<Item> MANDAMENTO_REPOUSO = register("rest_rune");
    public static final DeferredItem<Item> MANDAMENTO_RETENCAO = register("restraint_rune");
    public static final DeferredItem<Item> MANDAMENTO_VERDADE = register("truth_rune");

    /**
     * The last group, seven items, completes the thirty-eight entries that CREATIVE_ENTRIES lists.
     */
    public static final DeferredItem<Item> PECADO_BAN = register("greed_rune");
    public static final DeferredItem<Item> PECADO_DIANE = register("envy_rune");
    public static final DeferredItem<Item> PECADO_ESCANOR = register("pride_rune");
    public static final DeferredItem<Item> PECADO_GOWTHER = register("lust_rune");
    public static final DeferredItem<Item> PECADO_KING = register("sloth_rune");
    public static final DeferredItem<Item> PECADO_MELIODAS = register("wrath_rune");
    public static final DeferredItem<Item> PECADO_MERLIN = register("gluttony_rune");
    /**
     * Must be declared after every item field, because List.of rejects null elements and a field
     * not yet initialised would still be null here. The list drives both the empty-definition pass
     * and the creative tab contents, so its order is the display order, and an item left out gets
     * neither.
     */
    private static final List<DeferredItem<Item>> CREATIVE_ENTRIES = List.of(
            AQUA_DASHERS,
            CHARM_OF_SHRINKING,
            CRYSTAL_HEART,
            DIGGING_CLAWS,
            ETERNAL_STEAK,
            FERAL_CLAWS,
            FIRE_GAUNTLET,
            GOLDEN_HOOK,
            LOKI_RING,
            OBSIDIAN_SKULL,
            ODIN_RING,
            ODIN_EYE,
            PANIC_NECKLACE,
            RUNNING_SHOES,
            SHOCK_PENDANT,
            THORN_PENDANT,
            THOR_RING,
            GRACA_FLASH,
            GRACA_OCEANO,
            GRACA_SUNSHINE,
            GRACA_TORNADO,
            MANDAMENTO_ALTRUISMO,
            MANDAMENTO_AMOR,
            MANDAMENTO_FE,
            MANDAMENTO_PACIENCIA,
            MANDAMENTO_PACIFISMO,
            MANDAMENTO_PIEDADE,
            MANDAMENTO_PUREZA,
            MANDAMENTO_REPOUSO,
            MANDAMENTO_RETENCAO,
            MANDAMENTO_VERDADE,
            PECADO_BAN,
            PECADO_DIANE,
            PECADO_ESCANOR,
            PECADO_GOWTHER,
            PECADO_KING,
            PECADO_MELIODAS,
            PECADO_MERLIN
    );

    /**
     * Only static members are used, so no instance is ever created.
     */
    private ArtefactsBootstrap() {
    }

    /**
     * Shared factory for every rune: registerItem passes the adjusted Item.Properties to
     * ItemArtefact::new, so each item stacks to a single copy and shows Rare rarity; changing
     * these properties here changes all thirty-eight items at once.
     */
    private static DeferredItem<Item> register(String name) {
        return ITEMS.registerItem(
                name,
                ItemArtefact::new,
                properties -> properties.stacksTo(1).rarity(Rarity.RARE)
        );
    }

    /**
     * Called once with the mod event bus; all registration here is deferred, so nothing is
     * resolved until the bus fires its events.
     */
    public static void init(IEventBus modEventBus) {
        // Attaching ITEMS makes the bus fill in every DeferredItem declared above when the item
        // registry event fires.
        ITEMS.register(modEventBus);
        // The tab entry is added before CREATIVE_TABS is attached to the bus, because a
        // DeferredRegister does not accept new entries once its registry event has fired.
        CREATIVE_TABS.register("artefacts", () -> CreativeModeTab.builder()
                .title(Component.translatable("itemGroup.truperpg.artefacts"))
                .icon(() -> new ItemStack(CRYSTAL_HEART.get()))
                .build());
        // The register is attached only after its single entry has been added.
        CREATIVE_TABS.register(modEventBus);
        // Both listeners are mod-bus events, so they are added to the same bus passed in rather
        // than to the game bus.
        modEventBus.addListener(ArtefactsBootstrap::commonSetup);
        modEventBus.addListener(ArtefactsBootstrap::addCreativeEntries);
    }

    /**
     * Runs in common setup, after registries are populated, so item.get() and attribute lookups
     * resolve here.
     */
    private static void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork defers registerArtefactDefinitions to the main thread after the parallel
        // setup phase, so the definition map is not written from several mod-loading threads at
        // once.
        event.enqueueWork(ArtefactsBootstrap::registerArtefactDefinitions);
    }

    private static void registerArtefactDefinitions() {
        // Every artefact first gets an empty definition, then the specific ones are registered.
        for (var item : CREATIVE_ENTRIES) {
            // Runs for every entry in CREATIVE_ENTRIES, so an item added to that list without a
            // specific block below still receives a definition; at present every one of the
            // thirty-eight entries also has its own block.
            ArtefactDefinitions.register(item.get(), ArtefactDefinitions.empty());
        }

        // Each block pairs one item with a Definition holding an immutable List.of of modifiers;
        // the second argument of every helper is a literal value passed straight through, so
        // tuning an artefact means editing the number here.
        ArtefactDefinitions.register(AQUA_DASHERS.get(), new ArtefactDefinitions.Definition(List.of(
                ArtefactAttributes.multiplyTotal(Attributes.WATER_MOVEMENT_EFFICIENCY, 0.90D),
                ArtefactAttributes.multiplyTotal(Attributes.OXYGEN_BONUS, 0.50D)
        )));
        ArtefactDefinitions.register(CHARM_OF_SHRINKING.get(), new ArtefactDefinitions.Definition(List.of(
                ArtefactAttributes.add(Attributes.SCALE, -0.50D)
        )));
        ArtefactDefinitions.register(CRYSTAL_HEART.get(), new ArtefactDefinitions.Definition(List.of(
                ArtefactAttributes.multiplyTotal(Attributes.MAX_HEALTH, 0.20D)
        )));
        ArtefactDefinitions.register(DIGGING_CLAWS.get(), new ArtefactDefinitions.Definition(List.of(
                ArtefactAttributes.multiplyTotal(Attributes.MINING_EFFICIENCY, 0.20D)
        )));
        // Attributes from the other mod are looked up through require by namespace and path at
        // this point, rather than through Attributes constants, because they are not part of the
        // base game's attribute set.
        ArtefactDefinitions.register(ETERNAL_STEAK.get(), new ArtefactDefinitions.Definition(List.of(
                ArtefactAttributes.add(ArtefactAttributes.require("puffish_attributes", "stamina"), 20.0D),
                ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "consuming_speed"), 0.50D)
        )));
        ArtefactDefinitions.register(FERAL_CLAWS.get(), new ArtefactDefinitions.Definition(List.of(
                ArtefactAttributes.multiplyTotal(Attributes.LUCK, 0.20D)
        )));
        // Mixes one flat add with five multiplyTotal entries; the four weapon-damage entries share
        // the same 0.20 value, so they have to be edited together to keep them equal.
        ArtefactDefinitions.register(FIRE_GAUNTLET.get(), new ArtefactDefinitions.Definition(List.of(
                ArtefactAttributes.add(ArtefactAttributes.require("puffish_attributes", "melee_damage"), 100.0D),
                ArtefactAttributes.multiplyTotal(Attributes.SWEEPING_DAMAGE_RATIO, 0.50D),
                ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "sword_damage"), 0.20D),
                ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "axe_damage"), 0.20D),
                ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "trident_damage"), 0.20D),
                ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "mace_damage"), 0.20D)
        )));
        ArtefactDefinitions.register(GOLDEN_HOOK.get(), new ArtefactDefinitions.Definition(List.of(
                ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "experience"), 0.75D)
        )));
        // These four shred attributes, each given 30.0, are also the first four entries of
        // ODIN_RING below with the same values.
        ArtefactDefinitions.register(LOKI_RING.get(), new ArtefactDefinitions.Definition(List.of(
                ArtefactAttributes.add(ArtefactAttributes.require("puffish_attributes", "armor_shred"), 30.0D),
                ArtefactAttributes.add(ArtefactAttributes.require("puffish_attributes", "toughness_shred"), 30.0D),
                ArtefactAttributes.add(ArtefactAttributes.require("puffish_attributes", "protection_shred"), 30.0D),
                ArtefactAttributes.add(ArtefactAttributes.require("puffish_attributes", "resistance_shred"), 30.0D)
        )));
        ArtefactDefinitions.register(OBSIDIAN_SKULL.get(), new ArtefactDefinitions.Definition(List.of(
                ArtefactAttributes.multiplyTotal(Attributes.ARMOR, 0.20D),
                ArtefactAttributes.multiplyTotal(Attributes.ATTACK_DAMAGE, 0.20D)
        )));
        // Extends the LOKI_RING set with three more resistance shreds at 30.0 and adds
        // damage_reflection through multiplyTotal at 0.90.
        ArtefactDefinitions.register(ODIN_RING.get(), new ArtefactDefinitions.Definition(List.of(
                ArtefactAttributes.add(ArtefactAttributes.require("puffish_attributes", "armor_shred"), 30.0D),
                ArtefactAttributes.add(ArtefactAttributes.require("puffish_attributes", "toughness_shred"), 30.0D),
                ArtefactAttributes.add(ArtefactAttributes.require("puffish_attributes", "protection_shred"), 30.0D),
                ArtefactAttributes.add(ArtefactAttributes.require("puffish_attributes", "resistance_shred"), 30.0D),
                ArtefactAttributes.add(ArtefactAttributes.require("puffish_attributes", "magic_resistance_shred"), 30.0D),
                ArtefactAttributes.add(ArtefactAttributes.require("puffish_attributes", "melee_resistance_shred"), 30.0D),
                ArtefactAttributes.add(ArtefactAttributes.require("puffish_attributes", "ranged_resistance_shred"), 30.0D),
                ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "damage_reflection"), 0.90D)
        )));
        // trupeAdd and trupeMultiplyTotal take a TrupeCustomAttributeType constant instead of a
        // resolved attribute, so these entries depend on that enum rather than on any registry
        // lookup.
        ArtefactDefinitions.register(ODIN_EYE.get(), new ArtefactDefinitions.Definition(List.of(
                ArtefactAttributes.trupeMultiplyTotal(TrupeCustomAttributeType.MANA_REGEN, 0.50D)
        )));
        ArtefactDefinitions.register(PANIC_NECKLACE.get(), new ArtefactDefinitions.Definition(List.of(
                ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "natural_regeneration"), 0.30D),
                ArtefactAttributes.multiplyTotal(Attributes.MAX_ABSORPTION, 0.30D)
        )));
        ArtefactDefinitions.register(RUNNING_SHOES.get(), new ArtefactDefinitions.Definition(List.of(
                ArtefactAttributes.add(ArtefactAttributes.require("puffish_attributes", "sprinting_speed"), 0.30D)
        )));
        ArtefactDefinitions.register(SHOCK_PENDANT.get(), new ArtefactDefinitions.Definition(List.of(
                ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "magic_resistance"), 0.75D)
        )));
        // apothicMultiplyTotal takes only a bare path string, with no namespace argument at this
        // call site.
        ArtefactDefinitions.register(THORN_PENDANT.get(), new ArtefactDefinitions.Definition(List.of(
                ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "bow_projectile_speed"), 0.45D),
                ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "crossbow_projectile_speed"), 0.45D),
                ArtefactAttributes.apothicMultiplyTotal("draw_speed", 0.25D)
        )));
        // Uses the same three attributes as THORN_PENDANT with larger values, 0.75 against 0.45
        // for both projectile speeds and 0.50 against 0.25 for draw_speed.
        ArtefactDefinitions.register(THOR_RING.get(), new ArtefactDefinitions.Definition(List.of(
                ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "bow_projectile_speed"), 0.75D),
                ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "crossbow_projectile_speed"), 0.75D),
                ArtefactAttributes.apothicMultiplyTotal("draw_speed", 0.50D)
        )));

        // RUNNING_SHOES uses add on the same sprinting_speed attribute with 0.30, while this item
        // multiplies it with 0.50, so the two differ in helper as well as value.
        ArtefactDefinitions.register(GRACA_FLASH.get(), new ArtefactDefinitions.Definition(List.of(
                ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "sprinting_speed"), 0.50D)
        )));
        ArtefactDefinitions.register(GRACA_OCEANO.get(), new ArtefactDefinitions.Definition(List.of(
                ArtefactAttributes.multiplyTotal(Attributes.WATER_MOVEMENT_EFFICIENCY, 0.50D)
        )));
        // SOLAR_NOON_POWER gets 15000.0 here and 25000.0 in PECADO_ESCANOR; the four resistance
        // entries all take 3.0.
        ArtefactDefinitions.register(GRACA_SUNSHINE.get(), new ArtefactDefinitions.Definition(List.of(
                ArtefactAttributes.trupeAdd(TrupeCustomAttributeType.SOLAR_NOON_POWER, 15000.0D),
                ArtefactAttributes.apothicMultiplyTotal("ghost_health", 0.50D),
                ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "natural_regeneration"), 0.50D),
                ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "resistance"), 3.0D),
                ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "magic_resistance"), 3.0D),
                ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "melee_resistance"), 3.0D),
                ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "ranged_resistance"), 3.0D)
        )));
        // The three shred attributes here use multiplyTotal at 0.50, whereas LOKI_RING and
        // ODIN_RING add 30.0 to the same ones.
        ArtefactDefinitions.register(GRACA_TORNADO.get(), new ArtefactDefinitions.Definition(List.of(
                ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "breaking_speed"), 0.50D),
                ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "armor_shred"), 0.50D),
                ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "toughness_shred"), 0.50D),
                ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "protection_shred"), 0.50D)
        )));

        // healing appears again in MANDAMENTO_AMOR with 0.60 instead of 0.40.
        ArtefactDefinitions.register(MANDAMENTO_ALTRUISMO.get(), new ArtefactDefinitions.Definition(List.of(
                ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "healing"), 0.40D)
        )));
        ArtefactDefinitions.register(MANDAMENTO_AMOR.get(), new ArtefactDefinitions.Definition(List.of(
                ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "healing"), 0.60D),
                ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "magic_damage"), 0.60D),
                ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "sword_damage"), 0.60D)
        )));
        ArtefactDefinitions.register(MANDAMENTO_FE.get(), new ArtefactDefinitions.Definition(List.of(
                ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "magic_damage"), 0.40D),
                ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "sword_damage"), 0.40D)
        )));
        // Five entries: SCALE and BLOCK_BREAK_SPEED use add with 5.0, and ARMOR and
        // ARMOR_TOUGHNESS use multiplyTotal with 5.0; PECADO_DIANE follows the same layout with
        // 3.5.
        ArtefactDefinitions.register(MANDAMENTO_PACIENCIA.get(), new ArtefactDefinitions.Definition(List.of(
                ArtefactAttributes.add(Attributes.SCALE, 5.0D),
                ArtefactAttributes.add(Attributes.BLOCK_BREAK_SPEED, 5.0D),
                ArtefactAttributes.add(Attributes.BLOCK_BREAK_SPEED, 5.0D),
                ArtefactAttributes.multiplyTotal(Attributes.ARMOR, 5.0D),
                ArtefactAttributes.multiplyTotal(Attributes.ARMOR_TOUGHNESS, 5.0D)
        )));
        ArtefactDefinitions.register(MANDAMENTO_PACIFISMO.get(), new ArtefactDefinitions.Definition(List.of(
                ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "magic_resistance"), 0.50D),
                ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "melee_resistance"), 0.50D),
                ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "ranged_resistance"), 0.50D)
        )));
        ArtefactDefinitions.register(MANDAMENTO_PIEDADE.get(), new ArtefactDefinitions.Definition(List.of(
                ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "magic_resistance"), 1.0D),
                ArtefactAttributes.apothicMultiplyTotal("dodge_chance", 0.50D)
        )));
        // STRIKE_SELF_DAMAGE and IMMOBILIZE_RADIUS, in MANDAMENTO_VERDADE, are only handed to
        // trupeAdd here; their effect depends on whatever reads those enum types.
        ArtefactDefinitions.register(MANDAMENTO_PUREZA.get(), new ArtefactDefinitions.Definition(List.of(
                ArtefactAttributes.trupeAdd(TrupeCustomAttributeType.STRIKE_SELF_DAMAGE, 10.0D)
        )));
        ArtefactDefinitions.register(MANDAMENTO_REPOUSO.get(), new ArtefactDefinitions.Definition(List.of(
                ArtefactAttributes.apothicMultiplyTotal("life_steal", 0.10D),
                ArtefactAttributes.apothicMultiplyTotal("prot_shred", 0.50D)
        )));
        ArtefactDefinitions.register(MANDAMENTO_RETENCAO.get(), new ArtefactDefinitions.Definition(List.of(
                ArtefactAttributes.apothicMultiplyTotal("fire_damage", 0.50D),
                ArtefactAttributes.apothicMultiplyTotal("crit_damage", 0.50D)
        )));
        ArtefactDefinitions.register(MANDAMENTO_VERDADE.get(), new ArtefactDefinitions.Definition(List.of(
                ArtefactAttributes.trupeAdd(TrupeCustomAttributeType.IMMOBILIZE_RADIUS, 5.0D)
        )));

        // MAX_ABSORPTION and MAX_HEALTH are both vanilla Attributes constants, so this block needs
        // no require lookup.
        ArtefactDefinitions.register(PECADO_BAN.get(), new ArtefactDefinitions.Definition(List.of(
                ArtefactAttributes.multiplyTotal(Attributes.MAX_ABSORPTION, 1.0D),
                ArtefactAttributes.multiplyTotal(Attributes.MAX_HEALTH, 1.0D)
        )));
        // Same five attributes and helpers as MANDAMENTO_PACIENCIA, with 3.5 in every position
        // instead of 5.0.
        ArtefactDefinitions.register(PECADO_DIANE.get(), new ArtefactDefinitions.Definition(List.of(
                ArtefactAttributes.add(Attributes.SCALE, 3.5D),
                ArtefactAttributes.add(Attributes.BLOCK_BREAK_SPEED, 3.5D),
                ArtefactAttributes.add(Attributes.BLOCK_BREAK_SPEED, 3.5D),
                ArtefactAttributes.multiplyTotal(Attributes.ARMOR, 3.5D),
                ArtefactAttributes.multiplyTotal(Attributes.ARMOR_TOUGHNESS, 3.5D)
        )));
        // The only entry is SOLAR_NOON_POWER at 25000.0, the larger of the two values this file
        // gives that type.
        ArtefactDefinitions.register(PECADO_ESCANOR.get(), new ArtefactDefinitions.Definition(List.of(
                ArtefactAttributes.trupeAdd(TrupeCustomAttributeType.SOLAR_NOON_POWER, 25000.0D)
        )));
        ArtefactDefinitions.register(PECADO_GOWTHER.get(), new ArtefactDefinitions.Definition(List.of(
                ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "magic_damage"), 3.5D)
        )));
        ArtefactDefinitions.register(PECADO_KING.get(), new ArtefactDefinitions.Definition(List.of(
                ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "trident_damage"), 3.5D)
        )));
        // Five multiplyTotal entries, each at 1.0: damage_reflection plus four resistance
        // attributes.
        ArtefactDefinitions.register(PECADO_MELIODAS.get(), new ArtefactDefinitions.Definition(List.of(
                ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "damage_reflection"), 1.0D),
                ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "magic_resistance"), 1.0D),
                ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "melee_resistance"), 1.0D),
                ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "ranged_resistance"), 1.0D),
                ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "resistance"), 1.0D)
        )));
        ArtefactDefinitions.register(PECADO_MERLIN.get(), new ArtefactDefinitions.Definition(List.of(
                ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "magic_damage"), 1.0D),
                ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "magic_resistance"), 1.0D)
        )));
    }

    /**
     * Fired once for every creative tab, including vanilla and other mods' tabs, so the key check
     * below keeps these items out of all tabs except ARTEFACTS_TAB.
     */
    private static void addCreativeEntries(BuildCreativeModeTabContentsEvent event) {
        // Compares full resource keys, so a tab with the same path under another namespace does
        // not match.
        if (!event.getTabKey().equals(ARTEFACTS_TAB)) {
            return;
        }

        // Items are accepted in CREATIVE_ENTRIES order, which is the order they appear in the tab;
        // passing the DeferredItem works because accept takes an item-like value.
        for (var item : CREATIVE_ENTRIES) {
            event.accept(item);
        }
    }
}
