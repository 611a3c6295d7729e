// Stand-in for Minecraft's DataComponents (net.minecraft.core.component): the component types the mod reads and writes.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Unit;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.BlocksAttacks;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.item.equipment.Equippable;

public final class DataComponents {
    private static final Map<String, DataComponentType<?>> BY_NAME = new HashMap<>();

    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data", CustomData.CODEC);
    /**
     * Saved as the int 1 here, while the game writes unbreakable as an empty object.
     */
    public static final DataComponentType<Unit> UNBREAKABLE = register("unbreakable", map(Codec.INT, i -> Unit.INSTANCE, u -> 1));
    /**
     * Types registered with a null codec cannot be saved or read here, whereas the game gives each
     * of these a codec.
     */
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name", null);
    public static final DataComponentType<Identifier> ITEM_MODEL = register("item_model", map(Codec.STRING, Identifier::parse, Identifier::toString));
    public static final DataComponentType<ItemLore> LORE = register("lore", null);
    /**
     * Written as the enum constant name such as COMMON, while the game writes the lower-case name.
     */
    public static final DataComponentType<Rarity> RARITY = register("rarity", map(Codec.STRING, Rarity::valueOf, Rarity::name));
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = register("enchantments", null);
    public static final DataComponentType<ItemEnchantments> STORED_ENCHANTMENTS = register("stored_enchantments", null);
    public static final DataComponentType<Integer> REPAIR_COST = register("repair_cost", Codec.INT);
    /**
     * Written as the int 0 or 1 here, while the game writes a boolean.
     */
    public static final DataComponentType<Boolean> ENCHANTMENT_GLINT_OVERRIDE = register("enchantment_glint_override", map(Codec.INT, i -> i != 0, b -> b ? 1 : 0));
    public static final DataComponentType<ItemAttributeModifiers> ATTRIBUTE_MODIFIERS = register("attribute_modifiers", null);
    public static final DataComponentType<Tool> TOOL = register("tool", null);
    public static final DataComponentType<Equippable> EQUIPPABLE = register("equippable", null);
    public static final DataComponentType<BlocksAttacks> BLOCKS_ATTACKS = register("blocks_attacks", null);
    public static final DataComponentType<DyedItemColor> DYED_COLOR = register("dyed_color", map(Codec.INT, DyedItemColor::new, DyedItemColor::rgb));
    public static final DataComponentType<ResolvableProfile> PROFILE = register("profile", null);
    public static final DataComponentType<Object> FOOD = register("food", null);

    private DataComponents() {
    }

    public static DataComponentType<?> byName(String name) {
        return BY_NAME.get(name);
    }

    private static <T> DataComponentType<T> register(String name, Codec<T> codec) {
        DataComponentType<T> type = new DataComponentType<>(name, codec);
        BY_NAME.put(name, type);
        return type;
    }

    private static <A, B> Codec<B> map(Codec<A> codec, Function<A, B> to, Function<B, A> from) {
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, B input) {
                return codec.encodeStart(ops, from.apply(input));
            }

            public <T> DataResult<B> parse(DynamicOps<T> ops, T input) {
                return codec.parse(ops, input).map(to);
            }
        };
    }
}
