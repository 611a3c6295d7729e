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
    public static final Item AIR = register("air", new Item.Properties());
    public static final Item AMETHYST_SHARD = register("amethyst_shard", new Item.Properties());
    public static final Item ARROW = register("arrow", new Item.Properties());
    public static final Item BOOK = register("book", new Item.Properties());
    public static final Item BOW = register("bow", BowItem::new, new Item.Properties().durability(384));
    public static final Item BREAD = register("bread", new Item.Properties());
    public static final Item CACTUS = register("cactus", new Item.Properties());
    public static final Item CHEST = register("chest", new Item.Properties());
    public static final Item COAL = register("coal", new Item.Properties());
    public static final Item COD = register("cod", new Item.Properties());
    public static final Item CRAFTING_TABLE = register("crafting_table", new Item.Properties());
    public static final Item DIAMOND_AXE = register("diamond_axe", new Item.Properties().durability(1561));
    public static final Item DIAMOND_CHESTPLATE = armor("diamond_chestplate", EquipmentSlot.CHEST, 528);
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", new Item.Properties().durability(1561));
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
    public static final Item GOLDEN_PICKAXE = register("golden_pickaxe", new Item.Properties().durability(32));
    public static final Item GOLDEN_SWORD = register("golden_sword", new Item.Properties().durability(32));
    public static final Item IRON_AXE = register("iron_axe", new Item.Properties().durability(250));
    public static final Item IRON_CHESTPLATE = armor("iron_chestplate", EquipmentSlot.CHEST, 240);
    public static final Item IRON_HOE = register("iron_hoe", new Item.Properties().durability(250));
    public static final Item IRON_INGOT = register("iron_ingot", new Item.Properties());
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new Item.Properties().durability(250));
    public static final Item IRON_SWORD = register("iron_sword", new Item.Properties().durability(250));
    public static final Item LEATHER_BOOTS = armor("leather_boots", EquipmentSlot.FEET, 65);
    public static final Item LEATHER_CHESTPLATE = armor("leather_chestplate", EquipmentSlot.CHEST, 80);
    public static final Item LEATHER_LEGGINGS = armor("leather_leggings", EquipmentSlot.LEGS, 75);
    public static final Item NETHERITE_BOOTS = armor("netherite_boots", EquipmentSlot.FEET, 481);
    public static final Item NETHERITE_CHESTPLATE = armor("netherite_chestplate", EquipmentSlot.CHEST, 592);
    public static final Item NETHERITE_HELMET = armor("netherite_helmet", EquipmentSlot.HEAD, 407);
    public static final Item NETHERITE_LEGGINGS = armor("netherite_leggings", EquipmentSlot.LEGS, 555);
    public static final Item NETHERITE_PICKAXE = register("netherite_pickaxe", new Item.Properties().durability(2031));
    public static final Item NETHERITE_SCRAP = register("netherite_scrap", new Item.Properties());
    public static final Item NETHERITE_SWORD = register("netherite_sword", new Item.Properties().durability(2031));
    public static final Item NETHER_STAR = register("nether_star", new Item.Properties());
    public static final Item OAK_LOG = register("oak_log", new Item.Properties());
    public static final Item OAK_PLANKS = register("oak_planks", new Item.Properties());
    public static final Item PISTON = register("piston", new Item.Properties());
    public static final Item PLAYER_HEAD = register("player_head", new Item.Properties());
    public static final Item POPPY = register("poppy", new Item.Properties());
    public static final Item PUFFERFISH = register("pufferfish", new Item.Properties());
    public static final Item RABBIT_FOOT = register("rabbit_foot", new Item.Properties());
    public static final Item ROTTEN_FLESH = register("rotten_flesh", new Item.Properties());
    public static final Item SALMON = register("salmon", new Item.Properties());
    public static final Item SHEARS = register("shears", ShearsItem::new, new Item.Properties().durability(238));
    public static final Item SHIELD = register("shield", ShieldItem::new, new Item.Properties().durability(336));
    public static final Item SPECTRAL_ARROW = register("spectral_arrow", new Item.Properties());
    public static final Item STICK = register("stick", new Item.Properties());
    public static final Item SUGAR = register("sugar", new Item.Properties());
    public static final Item TOTEM_OF_UNDYING = register("totem_of_undying", new Item.Properties().stacksTo(1));
    public static final Item TRIDENT = register("trident", TridentItem::new, new Item.Properties().durability(250));
    public static final Item TROPICAL_FISH = register("tropical_fish", new Item.Properties());
    public static final Item WHEAT = register("wheat", new Item.Properties());

    private Items() {
    }

    private static Item armor(String name, EquipmentSlot slot, int durability) {
        return register(name, new Item.Properties().durability(durability)
                .component(DataComponents.EQUIPPABLE, Equippable.builder(slot).build()));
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
