// Stand-in for Minecraft's ItemStack (net.minecraft.world.item): plain state (an item, a count, a damage value and a component map), only what the mod calls.
package net.minecraft.world.item;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.ItemLike;

public final class ItemStack implements ItemInstance {
    public static final ItemStack EMPTY = new ItemStack(null, 0);
    public static final Codec<ItemStack> CODEC = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemStack stack) {
            if (stack.isEmpty()) {
                return DataResult.error(() -> "Empty ItemStack is not allowed");
            }
            Map<String, T> map = new LinkedHashMap<>();
            map.put("id", ops.createString(BuiltInRegistries.ITEM.getKey(stack.item).toString()));
            map.put("count", ops.createNumeric(stack.count));
            // Damage is its own key here, not Minecraft's damage component, and default components
            // a stack removed are not written, so parsing brings them back.
            if (stack.damage > 0) {
                map.put("damage", ops.createNumeric(stack.damage));
            }
            Map<String, T> components = new LinkedHashMap<>();
            for (Map.Entry<DataComponentType<?>, Object> entry : stack.components.entrySet()) {
                @SuppressWarnings("unchecked") Codec<Object> codec = (Codec<Object>) entry.getKey().codec();
                if (codec != null && !Objects.equals(stack.item.components().get(entry.getKey()), entry.getValue())) {
                    DataResult<T> value = codec.encodeStart(ops, entry.getValue());
                    if (value.isError()) {
                        return value;
                    }
                    components.put(entry.getKey().toString(), value.result().orElseThrow());
                }
            }
            if (!components.isEmpty()) {
                map.put("components", ops.createMap(components));
            }
            return DataResult.success(ops.createMap(map));
        }

        public <T> DataResult<ItemStack> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> {
                T id = map.get("id");
                if (id == null) {
                    return DataResult.error(() -> "No key id");
                }
                return ops.getStringValue(id).flatMap(name -> {
                    Identifier key = Identifier.tryParse(name);
                    Item item = key == null ? null : BuiltInRegistries.ITEM.getValue(key);
                    if (item == null || item == Items.AIR) {
                        return DataResult.error(() -> "Unknown item: " + name);
                    }
                    // No range check on count; Minecraft's codec accepts only 1 to 99.
                    int count = map.containsKey("count") ? ops.getNumberValue(map.get("count")).result().map(Number::intValue).orElse(1) : 1;
                    ItemStack stack = new ItemStack(item, count);
                    if (map.containsKey("damage")) {
                        stack.damage = ops.getNumberValue(map.get("damage")).result().map(Number::intValue).orElse(0);
                    }
                    if (map.containsKey("components")) {
                        DataResult<Map<String, T>> components = ops.getMap(map.get("components"));
                        if (components.isError()) {
                            return DataResult.error(() -> "Components are not a map");
                        }
                        for (Map.Entry<String, T> entry : components.result().orElseThrow().entrySet()) {
                            DataComponentType<?> type = DataComponents.byName(entry.getKey());
                            @SuppressWarnings("unchecked") Codec<Object> codec = type == null ? null : (Codec<Object>) type.codec();
                            if (codec == null) {
                                return DataResult.error(() -> "Unknown component: " + entry.getKey());
                            }
                            DataResult<Object> value = codec.parse(ops, entry.getValue());
                            if (value.isError()) {
                                return DataResult.error(() -> "Bad component " + entry.getKey());
                            }
                            stack.components.put(type, value.result().orElseThrow());
                        }
                    }
                    return DataResult.success(stack);
                });
            });
        }
    };
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
            (buf, stack) -> {
                // Count first, zero meaning empty, then the codec's JSON as text; Minecraft's
                // stream codec writes the item and component patch in binary.
                buf.writeVarInt(stack.getCount());
                if (!stack.isEmpty()) {
                    buf.writeUtf(CODEC.encodeStart(JsonOps.INSTANCE, stack).getOrThrow(IllegalStateException::new).toString());
                }
            },
            buf -> buf.readVarInt() <= 0 ? EMPTY
                    : CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(buf.readUtf())).getOrThrow(IllegalStateException::new));

    private final Item item;
    private final Map<DataComponentType<?>, Object> components;
    private int count;
    private int damage;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
        this.components = this.item == null ? new LinkedHashMap<>() : new LinkedHashMap<>(this.item.components().values());
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) {
            this.count = count;
        }
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public ItemStack copy() {
        return copyWithCount(getCount());
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.components.clear();
        copy.components.putAll(components);
        copy.damage = damage;
        return copy;
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public int getMaxStackSize() {
        // Read from the item type here; Minecraft reads the stack's own max stack size component,
        // which a stack may change.
        return getItem().maxStackSize;
    }

    public boolean is(Item item) {
        return getItem() == item;
    }

    public boolean is(TagKey<Item> tag) {
        return BuiltInRegistries.ITEM.get(tag).map(set -> set.contains(BuiltInRegistries.ITEM.wrapAsHolder(getItem()))).orElse(false);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    // As the tool component's rules say; an item without one is correct for no block.
    public boolean isCorrectToolForDrops(net.minecraft.world.level.block.state.BlockState state) {
        net.minecraft.world.item.component.Tool tool = get(DataComponents.TOOL);
        return tool != null && tool.isCorrectForDrops(state);
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        return (T) components.remove(type);
    }

    public Component getHoverName() {
        // Ignores the item name component, which Minecraft uses before the description key.
        Component name = get(DataComponents.CUSTOM_NAME);
        return name != null ? name : Component.translatable(getItem().descriptionId);
    }

    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        // Only the name and lore before the event; Minecraft also adds lines such as enchantments,
        // attribute modifiers and durability.
        lines.add(getHoverName());
        ItemLore lore = get(DataComponents.LORE);
        if (lore != null) {
            lines.addAll(lore.lines());
        }
        // As NeoForge's EventHooks.onItemTooltip: the mods may add to or change the lines.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.player.ItemTooltipEvent(this, player, lines));
        return lines;
    }

    public int getMaxDamage() {
        // Also from the item type, where Minecraft reads the stack's max damage component.
        return getItem().maxDamage;
    }

    public int getDamageValue() {
        return damage;
    }

    public void setDamageValue(int damage) {
        this.damage = Math.max(0, Math.min(damage, getMaxDamage()));
    }

    public boolean isDamageableItem() {
        return getMaxDamage() > 0 && !has(DataComponents.UNBREAKABLE);
    }

    public boolean isDamaged() {
        return isDamageableItem() && damage > 0;
    }

    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        if (!isDamageableItem()) {
            return;
        }
        // Adds the amount as is; Minecraft's version runs only on the server, skips players with
        // infinite materials, lets enchantments such as Unbreaking change it, and tells the entity
        // of a break.
        damage += amount;
        if (damage >= getMaxDamage()) {
            shrink(1);
            damage = 0;
        }
    }

    public boolean isEnchanted() {
        ItemEnchantments enchantments = get(DataComponents.ENCHANTMENTS);
        return enchantments != null && !enchantments.isEmpty();
    }

    public boolean canEquip(EquipmentSlot slot, LivingEntity entity) {
        Equippable equippable = get(DataComponents.EQUIPPABLE);
        return equippable != null && equippable.slot() == slot;
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (a.isEmpty() || b.isEmpty()) {
            return a.isEmpty() && b.isEmpty();
        }
        return isSameItem(a, b) && a.damage == b.damage && a.components.equals(b.components);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    @Override
    public String toString() {
        return getCount() + " " + (isEmpty() ? "air" : getItem().descriptionId);
    }
}
