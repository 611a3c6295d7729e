/*
 * Defines one Nidavellir Forge recipe: a required item for each of the five input slots, a result
 * stack and a cook time. parse builds it from a JSON object and returns empty if the result or any
 * slot is unusable. matches then checks an inventory list for an exact fit, consumeInputs removes
 * one item from each required slot, and assemble gives out a fresh copy of the result. A slot with
 * no ingredient must be empty for the recipe to match.
 */
package br.com.torsania.truperpg.blocks.nidavellir;

import br.com.torsania.truperpg.TrupeRpg;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.EnumMap;
import java.util.Optional;

import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Receita da Forja Nidavellir — cinco slots de entrada (centro, cima, baixo, direita, esquerda).
 */
public record NidavellirForgeRecipe(
        Identifier id,
        EnumMap<ForgeInputSlot, Identifier> ingredients,
        ItemStack result,
        int cookingTicks
) {
    /** Tempo padrão de fornalha (10 s @ 20 TPS). */
    private static final int DEFAULT_COOKING_TICKS = 200;

    /**
     * Reads items by each slot's index(), so the list needs at least five entries. Only the item
     * type is compared and stack size is ignored. Any item in a slot the recipe leaves out rejects
     * the match.
     */
    public boolean matches(NonNullList<ItemStack> items) {
        for (ForgeInputSlot slot : ForgeInputSlot.values()) {
            ItemStack present = items.get(slot.index());
            Identifier required = ingredients.get(slot);
            if (required == null) {
                if (!present.isEmpty()) {
                    return false;
                }
                continue;
            }
            if (!matchesItem(present, required)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Meant to run after matches succeeds. It takes one item from each required slot and skips
     * empty ones. For example, 3 iron ingots in TOP leave 2. A stack that reaches zero is replaced
     * with ItemStack.EMPTY.
     */
    public void consumeInputs(NonNullList<ItemStack> items) {
        for (ForgeInputSlot slot : ForgeInputSlot.values()) {
            Identifier required = ingredients.get(slot);
            if (required == null) {
                continue;
            }
            ItemStack stack = items.get(slot.index());
            if (stack.isEmpty()) {
                continue;
            }
            stack.shrink(1);
            if (stack.isEmpty()) {
                items.set(slot.index(), ItemStack.EMPTY);
            }
        }
    }

    /**
     * Returns a copy so callers can change or insert the stack without altering the result stored
     * in this recipe.
     */
    public ItemStack assemble() {
        return result.copy();
    }

    /**
     * index is the position in the recipe's item list. guiSlot is one higher for each constant, so
     * CENTER is 0 and 1.
     */
    public enum ForgeInputSlot {
        CENTER(0, 1),
        TOP(1, 2),
        BOTTOM(2, 3),
        LEFT(3, 4),
        RIGHT(4, 5);

        private final int index;
        private final int guiSlot;

        ForgeInputSlot(int index, int guiSlot) {
            this.index = index;
            this.guiSlot = guiSlot;
        }

        public int index() {
            return index;
        }

        public int guiSlot() {
            return guiSlot;
        }

        /**
         * Takes either the number 1 to 5 or the lowercase name. An unknown key throws, and parse
         * does not catch that, so the exception leaves parse.
         */
        static ForgeInputSlot fromJsonKey(String key) {
            return switch (key) {
                case "1", "center" -> CENTER;
                case "2", "top" -> TOP;
                case "3", "bottom" -> BOTTOM;
                case "4", "left" -> LEFT;
                case "5", "right" -> RIGHT;
                default -> throw new IllegalArgumentException("Slot de forja desconhecido: " + key);
            };
        }
    }

    /**
     * Returns empty when "result" is missing or unusable, or when any slot value is invalid. A
     * missing or non-object "slots" gives a recipe with no ingredients, which matches only when
     * all five slots are empty. The keys "1" and "center" both map to CENTER, so if both appear
     * the later one overwrites the earlier.
     */
    public static Optional<NidavellirForgeRecipe> parse(Identifier id, JsonObject json) {
        if (!json.has("result")) {
            return Optional.empty();
        }
        EnumMap<ForgeInputSlot, Identifier> ingredients = new EnumMap<>(ForgeInputSlot.class);
        if (json.has("slots") && json.get("slots").isJsonObject()) {
            JsonObject slots = json.getAsJsonObject("slots");
            for (String key : slots.keySet()) {
                ForgeInputSlot slot = ForgeInputSlot.fromJsonKey(key);
                Identifier itemId = parseItemId(slots.get(key));
                if (itemId == null) {
                    TrupeRpg.LOGGER.warn("Ingrediente invalido na receita de forja {} (slot {}): {}",
                            id, key, slots.get(key));
                    return Optional.empty();
                }
                ingredients.put(slot, itemId);
            }
        }
        ItemStack result = parseItemStack(json.getAsJsonObject("result"));
        if (result.isEmpty()) {
            return Optional.empty();
        }
        // Defaults to 200 ticks. The value is not range-checked.
        int cookingTicks = json.has("time") ? json.get("time").getAsInt() : DEFAULT_COOKING_TICKS;
        return Optional.of(new NidavellirForgeRecipe(id, ingredients, result, cookingTicks));
    }

    /**
     * An empty stack never matches. Otherwise the item's registry key must equal the required id.
     */
    private static boolean matchesItem(ItemStack stack, Identifier itemId) {
        if (stack.isEmpty()) {
            return false;
        }
        return itemId.equals(BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }

    /**
     * Accepts a plain string or an object with an "item" field. Arrays and objects without "item"
     * give null, which makes parse drop the recipe.
     */
    private static Identifier parseItemId(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonPrimitive()) {
            return parseItemIdString(element.getAsString());
        }
        if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            if (object.has("item")) {
                return parseItemIdString(object.get("item").getAsString());
            }
        }
        return null;
    }

    private static Identifier parseItemIdString(String raw) {
        // Tag references starting with "#" are not supported here and are rejected like blank ids.
        if (raw == null || raw.isBlank() || raw.startsWith("#")) {
            return null;
        }
        Identifier itemId = Identifier.parse(raw);
        // An id missing from the item registry is logged and returns null.
        if (!BuiltInRegistries.ITEM.containsKey(itemId)) {
            TrupeRpg.LOGGER.warn("Item desconhecido em receita de forja: {}", itemId);
            return null;
        }
        return itemId;
    }

    /**
     * A missing "count" means 1, and the count is raised to at least 1, so 0 or -3 both become 1.
     * A null item and air are both treated as unknown.
     */
    private static ItemStack parseItemStack(JsonObject json) {
        if (json == null || !json.has("id")) {
            return ItemStack.EMPTY;
        }
        Identifier itemId = Identifier.parse(json.get("id").getAsString());
        int count = json.has("count") ? json.get("count").getAsInt() : 1;
        Item item = BuiltInRegistries.ITEM.getValue(itemId);
        if (item == null || item == Items.AIR) {
            TrupeRpg.LOGGER.warn("Resultado de receita de forja desconhecido: {}", itemId);
            return ItemStack.EMPTY;
        }
        return new ItemStack(item, Math.max(1, count));
    }
}
