// Stand-in for Minecraft's ItemTags (net.minecraft.tags): the vanilla Item tags the mod checks.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public final class ItemTags {
    public static final TagKey<Item> SWORDS = create("swords");
    public static final TagKey<Item> AXES = create("axes");
    public static final TagKey<Item> PICKAXES = create("pickaxes");
    public static final TagKey<Item> SHOVELS = create("shovels");
    public static final TagKey<Item> HOES = create("hoes");
    public static final TagKey<Item> SPEARS = create("spears");
    public static final TagKey<Item> HEAD_ARMOR = create("head_armor");
    public static final TagKey<Item> CHEST_ARMOR = create("chest_armor");
    public static final TagKey<Item> LEG_ARMOR = create("leg_armor");
    public static final TagKey<Item> FOOT_ARMOR = create("foot_armor");
    public static final TagKey<Item> MACE_ENCHANTABLE = create("enchantable/mace");
    public static final TagKey<Item> FISHING_ENCHANTABLE = create("enchantable/fishing");

    private ItemTags() {
    }

    private static TagKey<Item> create(String name) {
        return TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
    }
}
