/*
 * Helpers that draw item icons in square slots: a bordered frame, items scaled from 16-pixel
 * artwork, a "?" placeholder for empty stacks, and fixed diamond-tool icons chosen by a kind
 * string. scaledSize and guiScale produce slot sizes, and drawSlot combines the frame with either
 * the item or the placeholder.
 */
package br.com.torsania.truperpg.client.screen;

import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.joml.Matrix3x2fStack;

/**
 * Minecraft-style icon slots (16px items with inset). Uses native item rendering.
 */
public final class UiIconSlots {
    public static final int ITEM_PX = 16;

    private UiIconSlots() {
    }

    /** Pixel size for a frame slot on screen (design px times scale, min 16). */
    public static int scaledSize(float layoutScale, int designPx) {
        // Example: scale 0.5 with designPx 20 gives 10, which is raised to 16.
        return Math.max(16, Math.round(designPx * layoutScale));
    }

    /**
     * Scales against a 640x360 reference and is capped at 1. For example, 1280x720 gives 1, and
     * 480x360 gives min(0.75, 1) = 0.75.
     */
    public static float guiScale(int screenWidth, int screenHeight) {
        float sx = screenWidth / 640f;
        float sy = screenHeight / 360f;
        return Math.min(1f, Math.min(sx, sy));
    }

    public static int inset(int slotSize) {
        // Example: a 24-pixel slot gives 4, a 25-pixel slot also gives 4 because of integer
        // division, and slots under 16 give 0.
        return Math.max(0, (slotSize - ITEM_PX) / 2);
    }

    public static void drawFrame(GuiGraphicsExtractor g, int x, int y, int slotSize) {
        // Fills the whole square, then fills an inner square 1 pixel smaller on each side, leaving
        // a 1-pixel border.
        g.fill(x, y, x + slotSize, y + slotSize, -12961222);
        g.fill(x + 1, y + 1, x + slotSize - 1, y + slotSize - 1, -15066598);
    }

    /**
     * Draws a stack at 16px artwork scaled to slotSize. At slotSize==16, uses native {@code fakeItem}
     * without scaling.
     */
    public static void drawItem(GuiGraphicsExtractor g, ItemStack stack, int slotX, int slotY, int slotSize) {
        if (stack == null || stack.isEmpty() || slotSize <= 0) {
            return;
        }
        // Both values are ints, so this test is plain equality with 16.
        if (Math.abs(slotSize - ITEM_PX) < 0.001f) {
            g.fakeItem(stack, slotX, slotY);
            return;
        }
        // Example: a 24-pixel slot gives 1.5, stretching the 16-pixel artwork to fill the slot.
        float itemScale = slotSize / (float) ITEM_PX;
        Matrix3x2fStack pose = g.pose();
        // Push and pop restore the pose, so later drawing is not translated or scaled.
        pose.pushMatrix();
        pose.translate(slotX, slotY);
        pose.scale(itemScale, itemScale);
        g.fakeItem(stack, 0, 0);
        pose.popMatrix();
    }

    public static void drawSlot(GuiGraphicsExtractor g, Font font, ItemStack stack, int x, int y, int slotSize) {
        drawFrame(g, x, y, slotSize);
        if (stack != null && !stack.isEmpty()) {
            drawItem(g, stack, x, y, slotSize);
            return;
        }
        // A 16-pixel slot gives 0.72. The 0.45 floor takes over for slots of about 10 pixels or
        // less.
        float ts = Math.max(0.45f, (slotSize / (float) ITEM_PX) * 0.72f);
        String mark = "?";
        int textW = ShopUiTheme.scaledFontWidth(font, mark, ts);
        int textX = x + (slotSize - textW) / 2;
        // Centres the mark using the scaled line height, rounded.
        int textY = y + (slotSize - Math.round(font.lineHeight * ts)) / 2;
        ShopUiTheme.scaledText(g, font, mark, textX, textY, 0xFF7A7A7A, ts);
    }

    public static ItemStack kindStack(String kind) {
        // Matching ignores case through the root locale. Null or unknown kinds give EMPTY, which
        // drawItem skips, so drawKind draws nothing.
        return switch (kind == null ? "" : kind.toUpperCase(Locale.ROOT)) {
            case "MINING" -> KIND_MINING;
            case "COMBAT" -> KIND_COMBAT;
            case "ARMOR" -> KIND_ARMOR;
            case "HYBRID" -> KIND_HYBRID;
            default -> ItemStack.EMPTY;
        };
    }

    /**
     * The same shared instances are returned by kindStack on every call.
     */
    private static final ItemStack KIND_MINING = new ItemStack(Items.DIAMOND_PICKAXE);
    private static final ItemStack KIND_COMBAT = new ItemStack(Items.DIAMOND_SWORD);
    private static final ItemStack KIND_ARMOR = new ItemStack(Items.DIAMOND_CHESTPLATE);
    private static final ItemStack KIND_HYBRID = new ItemStack(Items.DIAMOND_AXE);

    public static void drawKind(GuiGraphicsExtractor g, int x, int y, int slotSize, String kind) {
        drawItem(g, kindStack(kind), x, y, slotSize);
    }
}
