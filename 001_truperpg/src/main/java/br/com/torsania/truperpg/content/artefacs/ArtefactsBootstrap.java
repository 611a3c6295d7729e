/*
 * Declares the mod's artefact items and a creative tab for them, and attaches their attribute
 * bonuses during setup. Class initialization queues each item in the item register as its field is
 * declared. init then attaches the item and tab registers to the mod bus and hooks up two
 * listeners. During common setup, a task on the main thread fills the bonus table: first an empty
 * definition for each listed item, then each item's own list of attribute modifiers. When creative
 * tab contents are built, the same list supplies the artefacts tab's items in order.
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

/**
 * Static-only holder whose field order matters, because static initializers run from top to bottom
 * and each later field reads the ones above it.
 */
public final class ArtefactsBootstrap {

    /**
     * Must stay declared above the item fields. Otherwise register() would call registerItem on a
     * field that is still null, and loading the class would fail.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("truperpg");
    /**
     * Holds only the artefacts tab, which init adds under the name artefacts in this same truperpg
     * namespace.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
        DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "truperpg");
    /**
     * Key that addCreativeEntries compares against. The id built by TrupeRpg.id must equal the id
     * the tab is registered under in init, or the tab is built with none of these items.
     */
    public static final ResourceKey<CreativeModeTab> ARTEFACTS_TAB =
        ResourceKey.create(Registries.CREATIVE_MODE_TAB, TrupeRpg.id("artefacts"));

    /**
     * Each field is a lazy handle. Its get() is not usable until the item registry has been
     * filled, which is why items are only resolved inside suppliers, the setup task and the tab
     * event.
     */
    public static final DeferredItem<Item> AQUA_DASHERS = register("aqua_dashers");
    public static final DeferredItem<Item> CHARM_OF_SHRINKING = register("charm_of_shrinking");
    public static final DeferredItem<Item> CRYSTAL_HEART = register("crystal_heart");
    public static final DeferredItem<Item> DIGGING_CLAWS = register("digging_claws");
    public static final DeferredItem<Item> ETERNAL_STEAK = register("eternal_steak");
    public static final DeferredItem<Item> FERAL_CLAWS = register("feral_claws");
    public static final DeferredItem<Item> FIRE_GAUNTLET = register("fire_gauntlet");
    public static final DeferredItem<Item> GOLDEN_HOOK = register("golden_hook");
    public static final DeferredItem<Item> LOKI_RING = register("loki_ring");
    public static final DeferredItem<Item> OBSIDIAN_SKULL = register("obsidian_skull");
    public static final DeferredItem<Item> ODIN_RING = register("odin_ring");
    public static final DeferredItem<Item> PANIC_NECKLACE = register("panic_necklace");
    public static final DeferredItem<Item> RUNNING_SHOES = register("running_shoes");
    public static final DeferredItem<Item> SHOCK_PENDANT = register("shock_pendant");
    public static final DeferredItem<Item> THORN_PENDANT = register("thorn_pendant");
    public static final DeferredItem<Item> THOR_RING = register("thor_ring");
    /**
     * The graca, mandamento and pecado groups below go through the same register helper, so they
     * share stack size and rarity with the sixteen items above.
     */
    public static final DeferredItem<Item> GRACA_FLASH = register("graca_flash");
    public static final DeferredItem<Item> GRACA_OCEANO = register("graca_oceano");
    public static final DeferredItem<Item> GRACA_SUNSHINE = register("graca_sunshine");
    public static final DeferredItem<Item> GRACA_TORNADO = register("graca_tornado");
    public static final DeferredItem<Item> MANDAMENTO_ALTRUISMO = register("mandamento_altruismo");
    public static final DeferredItem<Item> MANDAMENTO_AMOR = register("mandamento_amor");
    public static final DeferredItem<Item> MANDAMENTO_FE = register("mandamento_fe");
    public static final DeferredItem<Item> MANDAMENTO_PACIENCIA = register("mandamento_paciencia");
    public static final DeferredItem<Item> MANDAMENTO_PACIFISMO = register("mandamento_pacifismo");
    public static final DeferredItem<Item> MANDAMENTO_PIEDADE = register("mandamento_piedade");
    public static final DeferredItem<Item> MANDAMENTO_PUREZA = register("mandamento_pureza");
    public static final DeferredItem<Item> MANDAMENTO_REPOUSO = register("mandamento_repouso");
    public static final DeferredItem<Item> MANDAMENTO_RETENCAO = register("mandamento_retencao");
    public static final DeferredItem<Item> MANDAMENTO_VERDADE = register("mandamento_verdade");
    public static final DeferredItem<Item> PECADO_BAN = register("pecado_ban");
    public static final DeferredItem<Item> PECADO_DIANE = register("pecado_diane");
    public static final DeferredItem<Item> PECADO_ESCANOR = register("pecado_escanor");
    public static final DeferredItem<Item> PECADO_GOWTHER = register("pecado_gowther");
    public static final DeferredItem<Item> PECADO_KING = register("pecado_king");
    public static final DeferredItem<Item> PECADO_MELIODAS = register("pecado_meliodas");
    public static final DeferredItem<Item> PECADO_MERLIN = register("pecado_merlin");

    /**
     * Drives both the empty-definition loop and the tab contents, so an item declared above but
     * left out of this list gets neither. It must come after all 37 item fields: List.of rejects
     * null elements, and any field not yet initialized here would still be null.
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
     * Prevents instances, since everything here is reached statically.
     */
    private ArtefactsBootstrap() {
    }

    /**
     * Queues an item named name in the truperpg namespace. registerItem passes the properties,
     * after the lambda sets a stack limit of one and RARE rarity, to the ItemArtefact constructor.
     * So every artefact made here differs only by its definition.
     */
    private static DeferredItem<Item> register(String name) {
        return ITEMS.registerItem(
            name,
            ItemArtefact::new,
            properties -> properties.stacksTo(1).rarity(Rarity.RARE)
        );
    }

    /**
     * Needs the mod event bus before its registry events fire. By the time this runs, the static
     * initializers have run, so all 37 items are already queued when ITEMS is attached.
     */
    public static void init(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
        // The icon is a supplier, so CRYSTAL_HEART is resolved only when the tab asks for its
        // icon, not while this entry is being queued.
        CREATIVE_TABS.register("artefacts", () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.truperpg.artefacts"))
            .icon(() -> new ItemStack(CRYSTAL_HEART.get()))
            .build());
        // Attached after the tab entry is added, so its single entry is in place when the creative
        // tab registry event runs.
        CREATIVE_TABS.register(modEventBus);
        // addListener takes the event type from each method's parameter: FMLCommonSetupEvent for
        // the first, BuildCreativeModeTabContentsEvent for the second.
        modEventBus.addListener(ArtefactsBootstrap::commonSetup);
        modEventBus.addListener(ArtefactsBootstrap::addCreativeEntries);
    }

    private static void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork runs the task on the main thread after the parallel setup phase, so the
        // ArtefactDefinitions writes are not made from a worker thread. By then every DeferredItem
        // is bound and get() works.
        event.enqueueWork(ArtefactsBootstrap::registerArtefactDefinitions);
    }

    private static void registerArtefactDefinitions() {
        // Gives every listed item an empty definition before the item-specific calls below. Each
        // of those calls registers its item a second time, so which definition an item ends up
        // with depends on how ArtefactDefinitions.register handles a key it already holds.
        for (DeferredItem<Item> item : CREATIVE_ENTRIES) {
            ArtefactDefinitions.register(item.get(), ArtefactDefinitions.empty());
        }
        // Each call below pairs one item with an immutable List.of of modifiers, made by add,
        // multiplyTotal, trupeAdd or apothicMultiplyTotal. The amounts run from 0.1 up to 25000.0.
        ArtefactDefinitions.register(AQUA_DASHERS.get(), new ArtefactDefinitions.Definition(List.of(
            ArtefactAttributes.multiplyTotal(Attributes.WATER_MOVEMENT_EFFICIENCY, 0.9D),
            ArtefactAttributes.multiplyTotal(Attributes.OXYGEN_BONUS, 0.5D)
        )));
        ArtefactDefinitions.register(CHARM_OF_SHRINKING.get(), new ArtefactDefinitions.Definition(List.of(
            ArtefactAttributes.add(Attributes.SCALE, -0.5D)
        )));
        ArtefactDefinitions.register(CRYSTAL_HEART.get(), new ArtefactDefinitions.Definition(List.of(
            ArtefactAttributes.multiplyTotal(Attributes.MAX_HEALTH, 0.2D)
        )));
        ArtefactDefinitions.register(DIGGING_CLAWS.get(), new ArtefactDefinitions.Definition(List.of(
            ArtefactAttributes.multiplyTotal(Attributes.MINING_EFFICIENCY, 0.2D)
        )));
        // require looks up an attribute by namespace and path when this task runs, not when the
        // class loads. So ids from puffish_attributes are only resolved at setup time.
        ArtefactDefinitions.register(ETERNAL_STEAK.get(), new ArtefactDefinitions.Definition(List.of(
            ArtefactAttributes.add(ArtefactAttributes.require("puffish_attributes", "stamina"), 20.0D),
            ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "consuming_speed"), 0.5D)
        )));
        ArtefactDefinitions.register(FERAL_CLAWS.get(), new ArtefactDefinitions.Definition(List.of(
            ArtefactAttributes.multiplyTotal(Attributes.LUCK, 0.2D)
        )));
        // Combines one vanilla attribute, the sweep ratio, with five attributes looked up by id.
        // The flat melee_damage amount of 100.0 goes through add, and the other five entries go
        // through multiplyTotal.
        ArtefactDefinitions.register(FIRE_GAUNTLET.get(), new ArtefactDefinitions.Definition(List.of(
            ArtefactAttributes.add(ArtefactAttributes.require("puffish_attributes", "melee_damage"), 100.0D),
            ArtefactAttributes.multiplyTotal(Attributes.SWEEPING_DAMAGE_RATIO, 0.5D),
            ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "sword_damage"), 0.2D),
            ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "axe_damage"), 0.2D),
            ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "trident_damage"), 0.2D),
            ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "mace_damage"), 0.2D)
        )));
        ArtefactDefinitions.register(GOLDEN_HOOK.get(), new ArtefactDefinitions.Definition(List.of(
            ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "experience"), 0.75D)
        )));
        // These same four shred entries, at 30.0 each, reappear in ODIN_RING. That definition
        // keeps all four and adds three more shreds and a damage_reflection factor of 0.9.
        ArtefactDefinitions.register(LOKI_RING.get(), new ArtefactDefinitions.Definition(List.of(
            ArtefactAttributes.add(ArtefactAttributes.require("puffish_attributes", "armor_shred"), 30.0D),
            ArtefactAttributes.add(ArtefactAttributes.require("puffish_attributes", "toughness_shred"), 30.0D),
            ArtefactAttributes.add(ArtefactAttributes.require("puffish_attributes", "protection_shred"), 30.0D),
            ArtefactAttributes.add(ArtefactAttributes.require("puffish_attributes", "resistance_shred"), 30.0D)
        )));
        ArtefactDefinitions.register(OBSIDIAN_SKULL.get(), new ArtefactDefinitions.Definition(List.of(
            ArtefactAttributes.multiplyTotal(Attributes.ARMOR, 0.2D),
            ArtefactAttributes.multiplyTotal(Attributes.ATTACK_DAMAGE, 0.2D)
        )));
        ArtefactDefinitions.register(ODIN_RING.get(), new ArtefactDefinitions.Definition(List.of(
            ArtefactAttributes.add(ArtefactAttributes.require("puffish_attributes", "armor_shred"), 30.0D),
            ArtefactAttributes.add(ArtefactAttributes.require("puffish_attributes", "toughness_shred"), 30.0D),
            ArtefactAttributes.add(ArtefactAttributes.require("puffish_attributes", "protection_shred"), 30.0D),
            ArtefactAttributes.add(ArtefactAttributes.require("puffish_attributes", "resistance_shred"), 30.0D),
            ArtefactAttributes.add(ArtefactAttributes.require("puffish_attributes", "magic_resistance_shred"), 30.0D),
            ArtefactAttributes.add(ArtefactAttributes.require("puffish_attributes", "melee_resistance_shred"), 30.0D),
            ArtefactAttributes.add(ArtefactAttributes.require("puffish_attributes", "ranged_resistance_shred"), 30.0D),
            ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "damage_reflection"), 0.9D)
        )));
        ArtefactDefinitions.register(PANIC_NECKLACE.get(), new ArtefactDefinitions.Definition(List.of(
            ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "natural_regeneration"), 0.3D),
            ArtefactAttributes.multiplyTotal(Attributes.MAX_ABSORPTION, 0.3D)
        )));
        ArtefactDefinitions.register(RUNNING_SHOES.get(), new ArtefactDefinitions.Definition(List.of(
            ArtefactAttributes.add(ArtefactAttributes.require("puffish_attributes", "sprinting_speed"), 0.3D)
        )));
        ArtefactDefinitions.register(SHOCK_PENDANT.get(), new ArtefactDefinitions.Definition(List.of(
            ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "magic_resistance"), 0.75D)
        )));
        // apothicMultiplyTotal takes only an attribute path, with no namespace argument. THOR_RING
        // below repeats these three attributes in the same order with larger amounts: 0.75, 0.75
        // and 0.5 against 0.45, 0.45 and 0.25.
        ArtefactDefinitions.register(THORN_PENDANT.get(), new ArtefactDefinitions.Definition(List.of(
            ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "bow_projectile_speed"), 0.45D),
            ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "crossbow_projectile_speed"), 0.45D),
            ArtefactAttributes.apothicMultiplyTotal("draw_speed", 0.25D)
        )));
        ArtefactDefinitions.register(THOR_RING.get(), new ArtefactDefinitions.Definition(List.of(
            ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "bow_projectile_speed"), 0.75D),
            ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "crossbow_projectile_speed"), 0.75D),
            ArtefactAttributes.apothicMultiplyTotal("draw_speed", 0.5D)
        )));
        // Both multiplyTotal and add are used on sprinting_speed across definitions: RUNNING_SHOES
        // adds 0.3 through add, while this item gives a 0.5 factor.
        ArtefactDefinitions.register(GRACA_FLASH.get(), new ArtefactDefinitions.Definition(List.of(
            ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "sprinting_speed"), 0.5D)
        )));
        ArtefactDefinitions.register(GRACA_OCEANO.get(), new ArtefactDefinitions.Definition(List.of(
            ArtefactAttributes.multiplyTotal(Attributes.WATER_MOVEMENT_EFFICIENCY, 0.5D)
        )));
        // trupeAdd takes one of the mod's own TrupeCustomAttributeType values instead of a
        // registry attribute. PECADO_ESCANOR uses the same SOLAR_NOON_POWER type with 25000.0,
        // against 15000.0 here.
        ArtefactDefinitions.register(GRACA_SUNSHINE.get(), new ArtefactDefinitions.Definition(List.of(
            ArtefactAttributes.trupeAdd(TrupeCustomAttributeType.SOLAR_NOON_POWER, 15000.0D),
            ArtefactAttributes.apothicMultiplyTotal("ghost_health", 0.5D),
            ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "natural_regeneration"), 0.5D),
            ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "resistance"), 3.0D),
            ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "magic_resistance"), 3.0D),
            ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "melee_resistance"), 3.0D),
            ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "ranged_resistance"), 3.0D)
        )));
        // All four entries use the same 0.5 factor on attributes looked up by id.
        ArtefactDefinitions.register(GRACA_TORNADO.get(), new ArtefactDefinitions.Definition(List.of(
            ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "breaking_speed"), 0.5D),
            ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "armor_shred"), 0.5D),
            ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "toughness_shred"), 0.5D),
            ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "protection_shred"), 0.5D)
        )));
        ArtefactDefinitions.register(MANDAMENTO_ALTRUISMO.get(), new ArtefactDefinitions.Definition(List.of(
            ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "healing"), 0.4D)
        )));
        ArtefactDefinitions.register(MANDAMENTO_AMOR.get(), new ArtefactDefinitions.Definition(List.of(
            ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "healing"), 0.6D),
            ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "magic_damage"), 0.6D),
            ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "sword_damage"), 0.6D)
        )));
        ArtefactDefinitions.register(MANDAMENTO_FE.get(), new ArtefactDefinitions.Definition(List.of(
            ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "magic_damage"), 0.4D),
            ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "sword_damage"), 0.4D)
        )));
        // PECADO_DIANE below has the same five entries in the same order, with 3.5 in place of
        // 5.0. Both use add for scale and break speed and multiplyTotal for armor and toughness.
        ArtefactDefinitions.register(MANDAMENTO_PACIENCIA.get(), new ArtefactDefinitions.Definition(List.of(
            ArtefactAttributes.add(Attributes.SCALE, 5.0D),
            ArtefactAttributes.add(Attributes.BLOCK_BREAK_SPEED, 5.0D),
            ArtefactAttributes.add(Attributes.BLOCK_BREAK_SPEED, 5.0D),
            ArtefactAttributes.multiplyTotal(Attributes.ARMOR, 5.0D),
            ArtefactAttributes.multiplyTotal(Attributes.ARMOR_TOUGHNESS, 5.0D)
        )));
        ArtefactDefinitions.register(MANDAMENTO_PACIFISMO.get(), new ArtefactDefinitions.Definition(List.of(
            ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "magic_resistance"), 0.5D),
            ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "melee_resistance"), 0.5D),
            ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "ranged_resistance"), 0.5D)
        )));
        // Pairs one attribute looked up by id with one apothic path. A factor of 1.0 is the same
        // amount that PECADO_MERLIN and PECADO_MELIODAS use for magic_resistance.
        ArtefactDefinitions.register(MANDAMENTO_PIEDADE.get(), new ArtefactDefinitions.Definition(List.of(
            ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "magic_resistance"), 1.0D),
            ArtefactAttributes.apothicMultiplyTotal("dodge_chance", 0.5D)
        )));
        // A single custom-type entry. MANDAMENTO_VERDADE below likewise holds one trupeAdd, on
        // IMMOBILIZE_RADIUS with 5.0.
        ArtefactDefinitions.register(MANDAMENTO_PUREZA.get(), new ArtefactDefinitions.Definition(List.of(
            ArtefactAttributes.trupeAdd(TrupeCustomAttributeType.STRIKE_SELF_DAMAGE, 10.0D)
        )));
        // Only apothic-path entries here and in MANDAMENTO_RETENCAO, so these two definitions
        // depend on nothing from puffish_attributes or vanilla.
        ArtefactDefinitions.register(MANDAMENTO_REPOUSO.get(), new ArtefactDefinitions.Definition(List.of(
            ArtefactAttributes.apothicMultiplyTotal("life_steal", 0.1D),
            ArtefactAttributes.apothicMultiplyTotal("prot_shred", 0.5D)
        )));
        ArtefactDefinitions.register(MANDAMENTO_RETENCAO.get(), new ArtefactDefinitions.Definition(List.of(
            ArtefactAttributes.apothicMultiplyTotal("fire_damage", 0.5D),
            ArtefactAttributes.apothicMultiplyTotal("crit_damage", 0.5D)
        )));
        ArtefactDefinitions.register(MANDAMENTO_VERDADE.get(), new ArtefactDefinitions.Definition(List.of(
            ArtefactAttributes.trupeAdd(TrupeCustomAttributeType.IMMOBILIZE_RADIUS, 5.0D)
        )));
        // Two vanilla attributes, each with a factor of 1.0, with no lookup by id needed.
        ArtefactDefinitions.register(PECADO_BAN.get(), new ArtefactDefinitions.Definition(List.of(
            ArtefactAttributes.multiplyTotal(Attributes.MAX_ABSORPTION, 1.0D),
            ArtefactAttributes.multiplyTotal(Attributes.MAX_HEALTH, 1.0D)
        )));
        ArtefactDefinitions.register(PECADO_DIANE.get(), new ArtefactDefinitions.Definition(List.of(
            ArtefactAttributes.add(Attributes.SCALE, 3.5D),
            ArtefactAttributes.add(Attributes.BLOCK_BREAK_SPEED, 3.5D),
            ArtefactAttributes.add(Attributes.BLOCK_BREAK_SPEED, 3.5D),
            ArtefactAttributes.multiplyTotal(Attributes.ARMOR, 3.5D),
            ArtefactAttributes.multiplyTotal(Attributes.ARMOR_TOUGHNESS, 3.5D)
        )));
        ArtefactDefinitions.register(PECADO_ESCANOR.get(), new ArtefactDefinitions.Definition(List.of(
            ArtefactAttributes.trupeAdd(TrupeCustomAttributeType.SOLAR_NOON_POWER, 25000.0D)
        )));
        // PECADO_GOWTHER and PECADO_KING each hold one attribute looked up by id with a factor of
        // 3.5.
        ArtefactDefinitions.register(PECADO_GOWTHER.get(), new ArtefactDefinitions.Definition(List.of(
            ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "magic_damage"), 3.5D)
        )));
        ArtefactDefinitions.register(PECADO_KING.get(), new ArtefactDefinitions.Definition(List.of(
            ArtefactAttributes.multiplyTotal(ArtefactAttributes.require("puffish_attributes", "trident_damage"), 3.5D)
        )));
        // Five factors of 1.0, each on an attribute looked up by id, covering reflection and the
        // four resistance kinds used elsewhere in this table.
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
     * Runs once for every creative tab being built. The key check keeps these items out of every
     * tab except the artefacts tab.
     */
    private static void addCreativeEntries(BuildCreativeModeTabContentsEvent event) {
        if (!event.getTabKey().equals(ARTEFACTS_TAB)) {
            return;
        }
        for (DeferredItem<Item> item : CREATIVE_ENTRIES) {
            // Adds items in CREATIVE_ENTRIES order, so reordering that list reorders the tab. The
            // DeferredItem is passed directly, as an ItemLike.
            event.accept(item);
        }
    }
}
