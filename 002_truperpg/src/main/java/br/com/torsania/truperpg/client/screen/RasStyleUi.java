/*
 * Draws the RPG screen's textured panels, attribute rows, icon slots, buttons, XP bar and level
 * header text from textures under textures/gui/ras in the truperpg namespace. Every draw goes
 * through blit with normalized UV bounds, so a full 0..1 range stretches the whole texture over
 * the target rectangle. The partial, button and bar helpers pick a sub-range of U or V instead.
 * The class holds only constants, and callers pass every position, size and scale.
 */
package br.com.torsania.truperpg.client.screen;

import br.com.torsania.truperpg.util.CoinFormat;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

final class RasStyleUi {
    /**
     * Native pixel sizes of the textures, passed as draw and texture sizes for the fixed-size rows
     * and slots.
     */
    static final int BG_NATIVE_W = 350;
    static final int BG_NATIVE_H = 210;
    static final int XP_BAR_MAX_W = 80;
    static final int XP_BAR_H = 12;
    static final int ATTR_ROW_W = 97;
    static final int ATTR_ROW_H = 30;
    static final int ICON_BG_SIZE = 24;
    static final int ICON_SIZE = 16;
    static final int TEXT_DARK = 0xFF000000;
    static final int TEXT_LIGHT = 0xFFFFFFFF;
    static final int TEXT_GOLD = 0xFFFFD700;

    private static final Identifier TEX_BG = tex("bg.png");
    private static final Identifier TEX_BG_ATTR = tex("bg_attributes.png");
    private static final Identifier TEX_BG_ATTR_LOCKED = tex("bg_attributes_locked.png");
    private static final Identifier TEX_ICON_BG = tex("iconbg.png");
    private static final Identifier TEX_BTN = tex("atlas_button_notclicked.png");
    private static final Identifier TEX_BTN_LEFT = tex("atlas_button_left.png");
    private static final Identifier TEX_BTN_RIGHT = tex("atlas_button_right.png");
    private static final Identifier TEX_BOOK = tex("bookoverlay.png");
    private static final int BOOK_NATIVE_W = 256;
    private static final int BOOK_NATIVE_H = 256;

    private RasStyleUi() {
    }

    private static Identifier tex(String name) {
        return Identifier.fromNamespaceAndPath("truperpg", "textures/gui/ras/" + name);
    }

    /**
     * Rounds the percent down to a multiple of 5 and clamps it to 0..99. For example, 37 selects
     * ui_bar_35, and a negative value selects ui_bar_0.
     */
    private static Identifier xpBarTexture(int percent) {
        int bucket = Math.max(0, Math.min(99, (percent / 5) * 5));
        return Identifier.fromNamespaceAndPath("truperpg", "textures/gui/ras/ui_bar_" + bucket + ".png");
    }

    static void blitFull(GuiGraphicsExtractor g, Identifier texture, int x, int y, int w, int h, int texW, int texH) {
        g.blit(texture, x, y, x + w, y + h, 0f, 1f, 0f, 1f);
    }

    /**
     * Shows only the left w/texW of the texture at width w, so a bar reveals its image instead of
     * squashing it. For w 40 and texW 80, u1 is 0.5. A zero or negative size draws nothing.
     */
    static void blitPartial(GuiGraphicsExtractor g, Identifier texture, int x, int y, int w, int h, int texW, int texH) {
        if (w <= 0 || h <= 0) {
            return;
        }
        float u1 = w / (float) texW;
        g.blit(texture, x, y, x + w, y + h, 0f, u1, 0f, 1f);
    }

    static void drawBackground(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        blitFull(g, TEX_BG, x, y, w, h, BG_NATIVE_W, BG_NATIVE_H);
    }

    /**
     * Tiles the book texture downward, keeping its aspect ratio at width w, and the last tile
     * shows only the top part that fits. For w 128 and h 300, tileH is 128, the pieces are 128,
     * 128 and 44, and the last piece uses V up to 44/128.
     */
    static void drawBookPage(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        float scale = w / (float) BOOK_NATIVE_W;
        // At least 1, so the loop always advances even when w is very small.
        int tileH = Math.max(1, Math.round(BOOK_NATIVE_H * scale));
        int drawn = 0;
        while (drawn < h) {
            int piece = Math.min(tileH, h - drawn);
            g.blit(TEX_BOOK, x, y + drawn, x + w, y + drawn + piece, 0f, 1f, 0f, piece / (float) tileH);
            drawn += piece;
        }
        // The one-pixel frame is drawn after the tiles so it lies on top of them.
        int border = 0xFF4A3F32;
        g.fill(x, y, x + w, y + 1, border);
        g.fill(x, y + h - 1, x + w, y + h, border);
        g.fill(x, y, x + 1, y + h, border);
        g.fill(x + w - 1, y, x + w, y + h, border);
    }

    static void drawAttributeRowScaled(GuiGraphicsExtractor g, int x, int y, int w, int h, boolean locked) {
        Identifier tex = locked ? TEX_BG_ATTR_LOCKED : TEX_BG_ATTR;
        blitFull(g, tex, x, y, w, h, ATTR_ROW_W, ATTR_ROW_H);
    }

    /**
     * With progress 0.43 and maxWidth 80, fillW is 34 and percent is 43, so ui_bar_40 is cropped
     * to 34/80 of its width. When fillW rounds to 0, nothing is drawn.
     */
    static void drawXpBar(GuiGraphicsExtractor g, int x, int y, int maxWidth, float progress) {
        float clamped = Math.clamp(progress, 0f, 1f);
        int fillW = Math.round(clamped * maxWidth);
        if (fillW <= 0) {
            return;
        }
        int percent = Math.round(clamped * 100.0f);
        blitPartial(g, xpBarTexture(percent), x, y, fillW, XP_BAR_H, XP_BAR_MAX_W, XP_BAR_H);
    }

    static void drawAttributeRow(GuiGraphicsExtractor g, int x, int y, boolean locked) {
        blitFull(g, locked ? TEX_BG_ATTR_LOCKED : TEX_BG_ATTR, x, y, ATTR_ROW_W, ATTR_ROW_H, ATTR_ROW_W, ATTR_ROW_H);
    }

    static void drawIconSlot(GuiGraphicsExtractor g, int x, int y) {
        blitFull(g, TEX_ICON_BG, x, y, ICON_BG_SIZE, ICON_BG_SIZE, ICON_BG_SIZE, ICON_BG_SIZE);
    }

    /**
     * The button texture is 28 pixels tall and stacks two 14-pixel states. With h 14, a hovered
     * button samples V 0.5 to 1.0, and a normal one samples 0 to 0.5.
     */
    static void drawSmallButton(GuiGraphicsExtractor g, int x, int y, int w, int h, boolean hovered) {
        int yOff = hovered ? 14 : 0;
        int texH = 28;
        float v0 = yOff / (float) texH;
        float v1 = (yOff + h) / (float) texH;
        g.blit(TEX_BTN, x, y, x + w, y + h, 0f, 1f, v0, v1);
    }

    /**
     * Uses the same stacked-state scheme for 16-pixel-tall textures, with 8-pixel states.
     */
    static void drawNavButton(GuiGraphicsExtractor g, Identifier texture, int x, int y, int w, int h, boolean hovered) {
        int yOff = hovered ? 8 : 0;
        int texH = 16;
        float v0 = yOff / (float) texH;
        float v1 = (yOff + h) / (float) texH;
        g.blit(texture, x, y, x + w, y + h, 0f, 1f, v0, v1);
    }

    /**
     * Each label sits at a fixed offset multiplied by scale and rounded, so at scale 2 "Nivel" is
     * drawn at baseX+196, baseY+44.
     */
    static void drawLevelHeader(GuiGraphicsExtractor g, Font font, int baseX, int baseY, float scale, String xpLine, int level, int treePoints, double coins) {
        g.text(font, Component.literal("Nivel"), baseX + Math.round(98 * scale), baseY + Math.round(22 * scale), TEXT_DARK, false);
        g.text(font, Component.literal(String.valueOf(level)), baseX + Math.round(129 * scale), baseY + Math.round(22 * scale), TEXT_LIGHT, false);
        g.text(font, Component.literal(xpLine), baseX + Math.round(18 * scale), baseY + Math.round(22 * scale), TEXT_DARK, false);

        g.text(font, Component.literal("Pt. arvore"), baseX + Math.round(186 * scale), baseY + Math.round(23 * scale), TEXT_DARK, false);
        g.text(font, Component.literal(String.valueOf(treePoints)), baseX + Math.round(268 * scale), baseY + Math.round(23 * scale), TEXT_LIGHT, false);

        String coinsLine = formatCoins(coins);
        g.text(font, Component.literal(coinsLine), baseX + Math.round(186 * scale), baseY + Math.round(35 * scale), TEXT_GOLD, false);
    }

    private static String formatCoins(double coins) {
        return CoinFormat.format(coins);
    }

    static Identifier buttonTexture() {
        return TEX_BTN;
    }

    static Identifier buttonLeftTexture() {
        return TEX_BTN_LEFT;
    }

    static Identifier buttonRightTexture() {
        return TEX_BTN_RIGHT;
    }
}
