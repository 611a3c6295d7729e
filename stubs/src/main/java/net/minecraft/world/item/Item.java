// Stand-in for Minecraft's Item (net.minecraft.world.item): an item type holding its Properties; behaviour hooks have plain defaults.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.ItemAbility;

public class Item implements ItemLike {
    public static final Identifier BASE_ATTACK_DAMAGE_ID = Identifier.withDefaultNamespace("base_attack_damage");
    public static final Identifier BASE_ATTACK_SPEED_ID = Identifier.withDefaultNamespace("base_attack_speed");

    private final DataComponentMap components;
    final String descriptionId;
    final int maxStackSize;
    final int maxDamage;

    public Item(Properties properties) {
        this.components = new DataComponentMap(Map.copyOf(properties.components));
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        // No id gives item.unregistered here; Minecraft's Item fails without an id.
        this.descriptionId = properties.id == null ? "item.unregistered" : (properties.blockDescriptionPrefix ? "block." : "item.")
                + properties.id.identifier().getNamespace() + "." + properties.id.identifier().getPath();
    }

    @Override
    public Item asItem() {
        return this;
    }

    public DataComponentMap components() {
        return components;
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    // An equippable item is put on in its slot, the worn one coming to the hand.
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Only the equippable swap here; Minecraft's Item.use also starts a consumable component
        // and checks the swappable flag.
        ItemStack stack = player.getItemInHand(hand);
        Equippable equippable = stack.get(DataComponents.EQUIPPABLE);
        if (equippable == null || equippable.slot() == hand.asEquipmentSlot()) {
            return InteractionResult.PASS;
        }
        ItemStack worn = player.getItemBySlot(equippable.slot());
        player.setItemSlot(equippable.slot(), stack.copy());
        player.setItemInHand(hand, worn.copy());
        return InteractionResult.SUCCESS;
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public boolean canPerformAction(ItemInstance stack, ItemAbility action) {
        return false;
    }

    public boolean isBarVisible(ItemStack stack) {
        return stack.isDamaged();
    }

    public boolean isFoil(ItemStack stack) {
        return stack.isEnchanted();
    }

    public float getDestroySpeed(ItemStack stack, BlockState state) {
        // Fixed at 1 here; Minecraft's Item takes it from the tool component's rules.
        return 1.0F;
    }

    public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity entity) {
        // Never wears the tool down, unlike Minecraft; returns only whether a tool component is
        // present.
        return stack.has(DataComponents.TOOL);
    }

    // How many ticks the item may be used (held down) at most.
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // Always 0 here; Minecraft's Item uses a consumable component's consume time.
        return 0;
    }

    // The entity lets go of the item it was using, timeLeft ticks before the end of its use.
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        return false;
    }

    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.NONE;
    }

    public interface TooltipContext {
        static TooltipContext of(Level level) {
            return new TooltipContext() {
            };
        }
    }

    public static class Properties {
        final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();
        final Map<DataComponentType<?>, Function<HolderLookup.Provider, ?>> delayedComponents = new LinkedHashMap<>();
        /**
         * Stack size, durability, fire resistance, enchantability and repair items stay fields
         * here; Minecraft's Properties stores them as components.
         */
        int maxStackSize = 64;
        int maxDamage;
        boolean fireResistant;
        int enchantable;
        TagKey<Item> repairable;
        ResourceKey<Item> id;
        EntityType<?> spawnEgg;
        boolean blockDescriptionPrefix;

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        // The item is named as its block: block.<namespace>.<path>.
        public Properties useBlockDescriptionPrefix() {
            this.blockDescriptionPrefix = true;
            return this;
        }

        public Properties spawnEgg(EntityType<?> type) {
            this.spawnEgg = type;
            return this;
        }

        public Properties stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }

        public Properties durability(int maxDamage) {
            this.maxDamage = maxDamage;
            this.maxStackSize = 1;
            return this;
        }

        public Properties fireResistant() {
            this.fireResistant = true;
            return this;
        }

        public Properties enchantable(int enchantmentValue) {
            this.enchantable = enchantmentValue;
            return this;
        }

        public Properties repairable(TagKey<Item> repairItems) {
            this.repairable = repairItems;
            return this;
        }

        public Properties rarity(Rarity rarity) {
            return component(DataComponents.RARITY, rarity);
        }

        public Properties attributes(ItemAttributeModifiers attributes) {
            return component(DataComponents.ATTRIBUTE_MODIFIERS, attributes);
        }

        public Properties humanoidArmor(ArmorMaterial material, ArmorType type) {
            // Material durability used as is; Minecraft multiplies it by the armour type's factor.
            durability(material.durability());
            enchantable(material.enchantmentValue());
            repairable(material.repairIngredient());
            // The material's armor, toughness and knockback resistance, in the piece's slot.
            EquipmentSlotGroup group = EquipmentSlotGroup.valueOf(type.getSlot().name());
            Identifier modifierId = Identifier.withDefaultNamespace("armor." + type.name().toLowerCase(java.util.Locale.ROOT));
            ItemAttributeModifiers.Builder modifiers = ItemAttributeModifiers.builder()
                    .add(Attributes.ARMOR, new AttributeModifier(modifierId, material.defense().getOrDefault(type, 0),
                            AttributeModifier.Operation.ADD_VALUE), group)
                    .add(Attributes.ARMOR_TOUGHNESS, new AttributeModifier(modifierId, material.toughness(),
                            AttributeModifier.Operation.ADD_VALUE), group);
            if (material.knockbackResistance() > 0.0F) {
                modifiers.add(Attributes.KNOCKBACK_RESISTANCE, new AttributeModifier(modifierId, material.knockbackResistance(),
                        AttributeModifier.Operation.ADD_VALUE), group);
            }
            attributes(modifiers.build());
            return component(DataComponents.EQUIPPABLE, Equippable.builder(type.getSlot()).setAsset(material.assetId()).build());
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.put(type, value);
            return this;
        }

        public <T> Properties delayedComponent(DataComponentType<T> type, Function<HolderLookup.Provider, T> factory) {
            // Never applied here; Minecraft resolves these once the registries are bound.
            delayedComponents.put(type, factory);
            return this;
        }
    }
}
