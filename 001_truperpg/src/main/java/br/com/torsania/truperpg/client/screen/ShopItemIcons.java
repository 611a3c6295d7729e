/*
 * Turns item ids into stacks and draws them in icon slots. Every drawSlot overload reduces to a
 * stack and a pixel size, resolving ids through resolve and scale factors through slotSize. It
 * then hands off to UiIconSlots.drawSlot, and the overloads without a size use SLOT_SIZE.
 */
package br.com.torsania.truperpg.client.screen;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import java.util.Locale;

public final class ShopItemIcons {
    /** Tamanho base do slot de ícone. */
    public static final int SLOT_SIZE = 28;

    private ShopItemIcons() {
    }

    public static int slotSize(float layoutScale) {
        return UiIconSlots.scaledSize(layoutScale, SLOT_SIZE);
    }

    public static boolean hasItem(String itemId) {
        // True only when the id is non-blank and names a registered item; the lookup builds a
        // one-item stack.
        return itemId != null && !itemId.isBlank() && !resolve(itemId, 1).isEmpty();
    }

    public static void drawSlot(
        GuiGraphicsExtractor graphics,
        Font font,
        int x,
        int y,
        ItemStack stack
    ) {
        drawSlot(graphics, font, x, y, stack, SLOT_SIZE);
    }

    public static void drawSlot(
        GuiGraphicsExtractor graphics,
        Font font,
        int x,
        int y,
        String itemId,
        int amount
    ) {
        drawSlot(graphics, font, x, y, resolve(itemId, amount), SLOT_SIZE);
    }

    public static void drawSlot(
        GuiGraphicsExtractor graphics,
        Font font,
        int x,
        int y,
        ItemStack stack,
        int slotSize
    ) {
        UiIconSlots.drawSlot(graphics, font, stack, x, y, slotSize);
    }

    public static void drawSlot(
        GuiGraphicsExtractor graphics,
        Font font,
        int x,
        int y,
        String itemId,
        int amount,
        int slotSize
    ) {
        drawSlot(graphics, font, x, y, resolve(itemId, amount), slotSize);
    }

    public static void drawSlot(
        GuiGraphicsExtractor graphics,
        Font font,
        int x,
        int y,
        ItemStack stack,
        float layoutScale
    ) {
        // Float overloads convert the layout scale to pixels before drawing; the int overloads
        // take the size as given.
        drawSlot(graphics, font, x, y, stack, slotSize(layoutScale));
    }

    public static void drawSlot(
        GuiGraphicsExtractor graphics,
        Font font,
        int x,
        int y,
        String itemId,
        int amount,
        float layoutScale
    ) {
        drawSlot(graphics, font, x, y, resolve(itemId, amount), slotSize(layoutScale));
    }

    /**
     * Never returns null: blank ids and unknown items give ItemStack.EMPTY.
     */
    public static ItemStack resolve(String raw, int amount) {
        if (raw == null || raw.isBlank()) {
            return ItemStack.EMPTY;
        }
        // Ids are trimmed and lowercased with the root locale. A bare id is looked up under
        // minecraft, e.g. " Diamond" becomes minecraft:diamond.
        String id = raw.trim().toLowerCase(Locale.ROOT);
        if (!id.contains(":")) {
            id = "minecraft:" + id;
        }
        try {
            Item item = BuiltInRegistries.ITEM.getOptional(Identifier.parse(id)).orElse(null);
            if (item == null) {
                return ItemStack.EMPTY;
            }
            // The count is clamped to 1..64, so amount 0 gives 1 and 100 gives 64.
            int count = Math.max(1, Math.min(amount, 64));
            return new ItemStack(item, count);
        } catch (Exception ex) {
            return ItemStack.EMPTY;
        }
    }
}
