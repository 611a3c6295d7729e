/*
 * Draws a square app icon in two layers. The first is a shadowed vertical gradient tile with a
 * translucent theme panel on top. The second is a simple white glyph made of filled rectangles
 * inside a padded inner square. draw picks the glyph by app. Each glyph helper takes the inner
 * origin and side length and places its fixed-pixel details relative to them.
 */
package br.com.torsania.truperpg.client.phone;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class PhoneAppIcons {
    private PhoneAppIcons() {
    }

    public static void draw(GuiGraphicsExtractor graphics, PhoneApp app, int x, int y, int size, int topColor, int bottomColor) {
        drawGradientBackground(graphics, x, y, size, topColor, bottomColor);
        // Padding is a sixth of the size, but at least 2. For example, size 36 gives pad 6, so the
        // glyph is drawn in a 24-pixel square starting at x+6, y+6.
        int pad = Math.max(2, size / 6);
        int inner = size - pad * 2;
        int ix = x + pad;
        int iy = y + pad;

        switch (app) {
            case PROFILE -> drawProfileIcon(graphics, ix, iy, inner);
            case SHOP -> drawShopIcon(graphics, ix, iy, inner);
            case MAILBOX -> drawMailboxIcon(graphics, ix, iy, inner);
            case MESSAGES -> drawMessagesIcon(graphics, ix, iy, inner);
            case WIKI -> drawWikiIcon(graphics, ix, iy, inner);
            // HOME, WIKI_DETAIL and WIKI_TOPIC get only the gradient tile, with no glyph.
            default -> {
            }
        }
    }

    private static void drawGradientBackground(
        GuiGraphicsExtractor graphics,
        int x,
        int y,
        int size,
        int top,
        int bottom
    ) {
        // The shadow is one pixel wider on each side and shifted down 2 pixels. It is drawn first,
        // so the gradient hides all of it except the side strips and the bottom two rows.
        graphics.fill(x - 1, y + 2, x + size + 1, y + size + 2, 0x66000000);
        for (int row = 0; row < size; row++) {
            // t runs from 0 on the top row to (size-1)/size on the last, so the bottom row never
            // quite reaches the bottom colour.
            float t = row / (float) Math.max(1, size);
            int color = blend(top, bottom, t);
            graphics.fill(x, y + row, x + size, y + row + 1, color);
        }
        PhoneUiTheme.drawRoundedPanelPublic(graphics, x, y, size, size, 0x33FFFFFF);
    }

    private static void drawProfileIcon(GuiGraphicsExtractor g, int x, int y, int s) {
        int head = s / 3;
        int headX = x + (s - head) / 2;
        g.fill(headX, y + 1, headX + head, y + 1 + head, 0xFFFFFFFF);
        g.fill(x + 2, y + head + 2, x + s - 2, y + s - 1, 0xFFFFFFFF);
    }

    private static void drawShopIcon(GuiGraphicsExtractor g, int x, int y, int s) {
        g.fill(x + 2, y + 3, x + s - 2, y + 5, 0xFFFFFFFF);
        g.fill(x + 1, y + 5, x + s - 1, y + s - 2, 0xEEFFFFFF);
        g.fill(x + 3, y + s - 4, x + 5, y + s - 2, 0x88000000);
        g.fill(x + s - 5, y + s - 4, x + s - 3, y + s - 2, 0x88000000);
    }

    private static void drawMailboxIcon(GuiGraphicsExtractor g, int x, int y, int s) {
        g.fill(x + 2, y + 4, x + s - 2, y + s - 2, 0xFFFFFFFF);
        g.fill(x + 1, y + 3, x + s - 1, y + 5, 0xCCFFFFFF);
        g.fill(x + s / 2 - 1, y + 6, x + s / 2 + 1, y + s - 4, 0x88000000);
    }

    private static void drawMessagesIcon(GuiGraphicsExtractor g, int x, int y, int s) {
        g.fill(x + 1, y + 2, x + s - 1, y + s - 4, 0xFFFFFFFF);
        g.fill(x + 3, y + s - 5, x + 7, y + s - 2, 0xFFFFFFFF);
        g.fill(x + 4, y + 6, x + s - 4, y + 8, 0x55000000);
        g.fill(x + 4, y + 10, x + s - 6, y + 12, 0x55000000);
    }

    private static void drawWikiIcon(GuiGraphicsExtractor g, int x, int y, int s) {
        int w = s / 2 - 1;
        g.fill(x + 2, y + 2, x + 2 + w, y + s - 2, 0xFFFFFFFF);
        g.fill(x + 4, y + 5, x + 2 + w - 2, y + 7, 0x88000000);
        g.fill(x + 4, y + 9, x + 2 + w - 2, y + 11, 0x88000000);
        g.fill(x + s - w - 2, y + 4, x + s - 2, y + s - 2, 0xDDFFFFFF);
        g.fill(x + s - w, y + 8, x + s - 4, y + 10, 0x88000000);
    }

    /**
     * Interpolates each RGB channel linearly and always returns an opaque colour, dropping both
     * inputs' alpha. For example, blending black to white at t 0.5 gives 127 per channel
     * (truncated), so 0xFF7F7F7F.
     */
    private static int blend(int from, int to, float t) {
        int r = (int) (((from >> 16) & 0xFF) * (1 - t) + ((to >> 16) & 0xFF) * t);
        int g = (int) (((from >> 8) & 0xFF) * (1 - t) + ((to >> 8) & 0xFF) * t);
        int b = (int) ((from & 0xFF) * (1 - t) + (to & 0xFF) * t);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }
}
