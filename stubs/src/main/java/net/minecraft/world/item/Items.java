// Stand-in for Minecraft's Items (net.minecraft.world.item): the vanilla items the mod names, registered in BuiltInRegistries.ITEM.
package net.minecraft.world.item;

import java.util.function.Function;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.equipment.Equippable;

public final class Items {
    public static final Item AIR = register("air", new Item.Properties().useBlockDescriptionPrefix());
    public static final Item AMETHYST_SHARD = register("amethyst_shard", new Item.Properties());
    public static final Item ARROW = register("arrow", new Item.Properties());
    public static final Item BOOK = register("book", new Item.Properties());
    public static final Item BOW = register("bow", BowItem::new, new Item.Properties().durability(384));
    /**
     * Bread, cookie, the fish and the golden apple have no food component in this stub, unlike
     * Minecraft, where they are edible.
     */
    public static final Item BREAD = register("bread", new Item.Properties());
    public static final Item CACTUS = register("cactus", new Item.Properties().useBlockDescriptionPrefix());
    public static final Item CHEST = register("chest", props -> new BlockItem(net.minecraft.world.level.block.Blocks.CHEST, props), new Item.Properties().useBlockDescriptionPrefix());
    public static final Item COAL = register("coal", new Item.Properties());
    public static final Item STONE = register("stone", props -> new BlockItem(net.minecraft.world.level.block.Blocks.STONE, props), new Item.Properties().useBlockDescriptionPrefix());
    public static final Item COBBLESTONE = register("cobblestone", props -> new BlockItem(net.minecraft.world.level.block.Blocks.COBBLESTONE, props), new Item.Properties().useBlockDescriptionPrefix());
    public static final Item DEEPSLATE = register("deepslate", props -> new BlockItem(net.minecraft.world.level.block.Blocks.DEEPSLATE, props), new Item.Properties().useBlockDescriptionPrefix());
    public static final Item COBBLED_DEEPSLATE = register("cobbled_deepslate", props -> new BlockItem(net.minecraft.world.level.block.Blocks.COBBLED_DEEPSLATE, props), new Item.Properties().useBlockDescriptionPrefix());
    public static final Item COD = register("cod", new Item.Properties());
    public static final Item COOKIE = register("cookie", new Item.Properties());
    /**
     * The crafting table, planks, piston, poppy, player head, cactus and air are plain Items here,
     * unlike Minecraft, where each is a block item tied to its block.
     */
    public static final Item CRAFTING_TABLE = register("crafting_table", new Item.Properties().useBlockDescriptionPrefix());
    public static final Item DIAMOND = register("diamond", new Item.Properties());
    /**
     * Axes, shovels, hoes and swords carry only durability in this stub, with no tool component
     * and no attack damage or speed modifiers, unlike Minecraft.
     */
    public static final Item DIAMOND_AXE = register("diamond_axe", new Item.Properties().durability(1561));
    public static final Item DIAMOND_CHESTPLATE = armor("diamond_chestplate", EquipmentSlot.CHEST, 528);
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", pickaxe(1561, 8.0F));
    public static final Item DIAMOND_SHOVEL = register("diamond_shovel", new Item.Properties().durability(1561));
    public static final Item DIAMOND_SWORD = register("diamond_sword", new Item.Properties().durability(1561));
    public static final Item EMERALD = register("emerald", new Item.Properties());
    public static final Item ENCHANTED_BOOK = register("enchanted_book", new Item.Properties().stacksTo(1));
    public static final Item EXPERIENCE_BOTTLE = register("experience_bottle", new Item.Properties());
    public static final Item FIRE_CHARGE = register("fire_charge", new Item.Properties());
    public static final Item FISHING_ROD = register("fishing_rod", FishingRodItem::new, new Item.Properties().durability(64));
    public static final Item FLINT_AND_STEEL = register("flint_and_steel", new Item.Properties().durability(64));
    public static final Item GHAST_TEAR = register("ghast_tear", new Item.Properties());
    public static final Item GLISTERING_MELON_SLICE = register("glistering_melon_slice", new Item.Properties());
    public static final Item GOLDEN_APPLE = register("golden_apple", new Item.Properties());
    public static final Item GOLDEN_PICKAXE = register("golden_pickaxe", pickaxe(32, 12.0F));
    public static final Item GOLDEN_SWORD = register("golden_sword", new Item.Properties().durability(32));
    public static final Item IRON_AXE = register("iron_axe", new Item.Properties().durability(250));
    public static final Item IRON_CHESTPLATE = armor("iron_chestplate", EquipmentSlot.CHEST, 240);
    public static final Item IRON_HOE = register("iron_hoe", new Item.Properties().durability(250));
    public static final Item IRON_INGOT = register("iron_ingot", new Item.Properties());
    public static final Item IRON_ORE = register("iron_ore", props -> new BlockItem(net.minecraft.world.level.block.Blocks.IRON_ORE, props), new Item.Properties().useBlockDescriptionPrefix());
    public static final Item IRON_PICKAXE = register("iron_pickaxe", pickaxe(250, 6.0F));
    public static final Item IRON_SWORD = register("iron_sword", new Item.Properties().durability(250));
    public static final Item LEATHER_BOOTS = armor("leather_boots", EquipmentSlot.FEET, 65);
    public static final Item LEATHER_CHESTPLATE = armor("leather_chestplate", EquipmentSlot.CHEST, 80);
    public static final Item LEATHER_LEGGINGS = armor("leather_leggings", EquipmentSlot.LEGS, 75);
    public static final Item NETHERITE_BOOTS = armor("netherite_boots", EquipmentSlot.FEET, 481);
    public static final Item NETHERITE_CHESTPLATE = armor("netherite_chestplate", EquipmentSlot.CHEST, 592);
    public static final Item NETHERITE_HELMET = armor("netherite_helmet", EquipmentSlot.HEAD, 407);
    public static final Item NETHERITE_LEGGINGS = armor("netherite_leggings", EquipmentSlot.LEGS, 555);
    public static final Item NETHERITE_PICKAXE = register("netherite_pickaxe", pickaxe(2031, 9.0F));
    public static final Item NETHERITE_SCRAP = register("netherite_scrap", new Item.Properties());
    public static final Item NETHERITE_SWORD = register("netherite_sword", new Item.Properties().durability(2031));
    public static final Item NETHER_STAR = register("nether_star", new Item.Properties());
    public static final Item OAK_LOG = register("oak_log", props -> new BlockItem(net.minecraft.world.level.block.Blocks.OAK_LOG, props), new Item.Properties().useBlockDescriptionPrefix());
    public static final Item OAK_PLANKS = register("oak_planks", new Item.Properties().useBlockDescriptionPrefix());
    public static final Item PISTON = register("piston", new Item.Properties().useBlockDescriptionPrefix());
    public static final Item PLAYER_HEAD = register("player_head", new Item.Properties().useBlockDescriptionPrefix());
    public static final Item POPPY = register("poppy", new Item.Properties().useBlockDescriptionPrefix());
    public static final Item PUFFERFISH = register("pufferfish", new Item.Properties());
    public static final Item RABBIT_FOOT = register("rabbit_foot", new Item.Properties());
    public static final Item RAW_IRON = register("raw_iron", new Item.Properties());
    public static final Item ROTTEN_FLESH = register("rotten_flesh", new Item.Properties());
    public static final Item SALMON = register("salmon", new Item.Properties());
    public static final Item SHEARS = register("shears", ShearsItem::new, new Item.Properties().durability(238));
    /**
     * The shield here has no blocks_attacks component, unlike Minecraft's shield, which gets its
     * blocking from that component.
     */
    public static final Item SHIELD = register("shield", ShieldItem::new, new Item.Properties().durability(336));
    public static final Item SPECTRAL_ARROW = register("spectral_arrow", new Item.Properties());
    public static final Item STICK = register("stick", new Item.Properties());
    public static final Item SUGAR = register("sugar", new Item.Properties());
    public static final Item TOTEM_OF_UNDYING = register("totem_of_undying", new Item.Properties().stacksTo(1));
    public static final Item TRIDENT = register("trident", TridentItem::new, new Item.Properties().durability(250));
    public static final Item TROPICAL_FISH = register("tropical_fish", new Item.Properties());
    public static final Item WHEAT = register("wheat", new Item.Properties());

    // The vanilla data pack's item tags, for the items named here.
    static {
        // These tags are built in code and hold only the items registered in this stub, while
        // Minecraft loads them from its data pack and lists every matching vanilla item.
        tag(net.minecraft.tags.ItemTags.PICKAXES, DIAMOND_PICKAXE, GOLDEN_PICKAXE, IRON_PICKAXE, NETHERITE_PICKAXE);
        tag(net.minecraft.tags.ItemTags.SWORDS, DIAMOND_SWORD, GOLDEN_SWORD, IRON_SWORD, NETHERITE_SWORD);
        tag(net.minecraft.tags.ItemTags.AXES, DIAMOND_AXE, IRON_AXE);
        tag(net.minecraft.tags.ItemTags.SHOVELS, DIAMOND_SHOVEL);
        tag(net.minecraft.tags.ItemTags.HOES, IRON_HOE);
        tag(net.minecraft.tags.ItemTags.HEAD_ARMOR, NETHERITE_HELMET);
        tag(net.minecraft.tags.ItemTags.CHEST_ARMOR, DIAMOND_CHESTPLATE, IRON_CHESTPLATE, LEATHER_CHESTPLATE, NETHERITE_CHESTPLATE);
        tag(net.minecraft.tags.ItemTags.LEG_ARMOR, LEATHER_LEGGINGS, NETHERITE_LEGGINGS);
        tag(net.minecraft.tags.ItemTags.FOOT_ARMOR, LEATHER_BOOTS, NETHERITE_BOOTS);
        // The enchantable tags the data-driven enchantments' supported_items name, from the tags above as vanilla builds them.
        enchantable("mining", net.minecraft.tags.ItemTags.PICKAXES, net.minecraft.tags.ItemTags.AXES, net.minecraft.tags.ItemTags.SHOVELS, net.minecraft.tags.ItemTags.HOES);
        tag(enchantableTag("mining"), SHEARS);
        enchantable("weapon", net.minecraft.tags.ItemTags.SWORDS, net.minecraft.tags.ItemTags.AXES);
        enchantable("head_armor", net.minecraft.tags.ItemTags.HEAD_ARMOR);
        enchantable("foot_armor", net.minecraft.tags.ItemTags.FOOT_ARMOR);
        enchantable("armor", net.minecraft.tags.ItemTags.HEAD_ARMOR, net.minecraft.tags.ItemTags.CHEST_ARMOR, net.minecraft.tags.ItemTags.LEG_ARMOR, net.minecraft.tags.ItemTags.FOOT_ARMOR);
        tag(enchantableTag("bow"), BOW);
        tag(enchantableTag("trident"), TRIDENT);
        tag(enchantableTag("fishing"), FISHING_ROD);
        for (Item item : BuiltInRegistries.ITEM) {
            if (item.maxDamage > 0) {
                tag(enchantableTag("durability"), item);
            }
        }
    }

    private Items() {
    }

    private static net.minecraft.tags.TagKey<Item> enchantableTag(String name) {
        return net.minecraft.tags.TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace("enchantable/" + name));
    }

    @SafeVarargs
    private static void enchantable(String name, net.minecraft.tags.TagKey<Item>... from) {
        for (net.minecraft.tags.TagKey<Item> tag : from) {
            for (net.minecraft.core.Holder<Item> holder : BuiltInRegistries.ITEM.getOrThrow(tag).contents()) {
                tag(enchantableTag(name), holder.value());
            }
        }
    }

    private static void tag(net.minecraft.tags.TagKey<Item> tag, Item... items) {
        for (Item item : items) {
            BuiltInRegistries.ITEM.getOrThrow(tag).contents().add(BuiltInRegistries.ITEM.wrapAsHolder(item));
        }
    }

    /**
     * Armor gets only an equippable component for its slot, with no armor or toughness modifiers
     * and no equipment asset, unlike Minecraft's armor items.
     */
    private static Item armor(String name, EquipmentSlot slot, int durability) {
        return register(name, new Item.Properties().durability(durability)
                .component(DataComponents.EQUIPPABLE, Equippable.builder(slot).build()));
    }

    // A pickaxe's tool component as its material gives it: it mines, and is correct for, the blocks of #mineable/pickaxe.
    private static Item.Properties pickaxe(int durability, float speed) {
        // Unlike Minecraft's tool materials, no rule denies drops for the blocks of the material's
        // incorrect-for tag, so every pickaxe here, golden included, is correct for all of
        // #mineable/pickaxe.
        return new Item.Properties().durability(durability).component(DataComponents.TOOL, new net.minecraft.world.item.component.Tool(
                java.util.List.of(net.minecraft.world.item.component.Tool.Rule.minesAndDrops(BuiltInRegistries.BLOCK.getOrThrow(
                        net.minecraft.tags.BlockTags.MINEABLE_WITH_PICKAXE), speed)), 1.0F, 1, true));
    }

    private static Item register(String name, Item.Properties properties) {
        return register(name, Item::new, properties);
    }

    private static Item register(String name, Function<Item.Properties, Item> factory, Item.Properties properties) {
        Identifier id = Identifier.withDefaultNamespace(name);
        Item item = factory.apply(properties.setId(ResourceKey.create(Registries.ITEM, id)));
        BuiltInRegistries.ITEM.register(id, item);
        return item;
    }
}
