/*
 * Static drawing helpers for the RAS-styled screens, holding no state beyond constant identifiers.
 * Each draws text, or a texture from textures/gui/ras in the truperpg namespace, at coordinates
 * the caller passes. Full blits stretch a single PNG over the target box, blitPartial crops it
 * horizontally, and the button helpers pick a vertical band for the hover state. drawLevelHeader
 * places text at fixed offsets multiplied by the caller's scale.
 */
package br.com.torsania.truperpg.client.screen;

import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Componentes visuais no estilo RAS.
 */
final class RasStyleUi {
    static final int BG_NATIVE_W = 350;
    static final int BG_NATIVE_H = 210;
    /**
     * XP_BAR_MAX_W is the texture width that blitPartial divides by in drawXpBar, so a fill of 40
     * maps to u1 = 0.5.
     */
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

    private static Identifier xpBarTexture(int percent) {
        // Rounds down to a multiple of 5 and clamps to 0..99, e.g. 37 selects ui_bar_35.png.
        int bucket = Math.max(0, Math.min(99, (percent / 5) * 5));
        return Identifier.fromNamespaceAndPath(
            "truperpg",
            "textures/gui/ras/ui_bar_" + bucket + ".png"
        );
    }

    static void blitFull(GuiGraphicsExtractor g, Identifier texture, int x, int y, int w, int h, int texW, int texH) {
        // texturas RAS são PNG individuais (não sprite sheet completo)
        g.blit(texture, x, y, x + w, y + h, 0.0F, 1.0F, 0.0F, 1.0F);
    }

    static void blitPartial(GuiGraphicsExtractor g, Identifier texture, int x, int y, int w, int h, int texW, int texH) {
        if (w <= 0 || h <= 0) {
            return;
        }
        // Crops instead of stretching: only the left w/texW of the texture is shown, e.g. w 40 of
        // 80 samples u 0 to 0.5.
        float u1 = (float) w / (float) texW;
        g.blit(texture, x, y, x + w, y + h, 0.0F, u1, 0.0F, 1.0F);
    }

    static void drawBackground(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        blitFull(g, TEX_BG, x, y, w, h, BG_NATIVE_W, BG_NATIVE_H);
    }

    static void drawBookPage(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        // Each tile is as tall as the texture scaled to width w. Because the native texture is
        // 256x256, tileH equals w, with a minimum of 1. With w 120 and h 300 it draws tiles of
        // 120, 120 and 60.
        int tileH = Math.max(1, Math.round(BOOK_NATIVE_H * (w / (float) BOOK_NATIVE_W)));
        for (int drawn = 0; drawn < h; ) {
            // The last tile is shorter than tileH and shows only the top piece/tileH of the
            // texture, cropped rather than squashed.
            int piece = Math.min(tileH, h - drawn);
            g.blit(TEX_BOOK, x, y + drawn, x + w, y + drawn + piece, 0.0F, 1.0F, 0.0F, piece / (float) tileH);
            drawn += piece;
        }
        int border = 0xFF4A3F32;
        g.fill(x, y, x + w, y + 1, border);
        g.fill(x, y + h - 1, x + w, y + h, border);
        g.fill(x, y, x + 1, y + h, border);
        g.fill(x + w - 1, y, x + w, y + h, border);
    }

    /**
     * Stretches the row texture to any w x h, unlike drawAttributeRow, which uses the native 97x30
     * size.
     */
    static void drawAttributeRowScaled(GuiGraphicsExtractor g, int x, int y, int w, int h, boolean locked) {
        Identifier tex = locked ? TEX_BG_ATTR_LOCKED : TEX_BG_ATTR;
        blitFull(g, tex, x, y, w, h, ATTR_ROW_W, ATTR_ROW_H);
    }

    static void drawXpBar(GuiGraphicsExtractor g, int x, int y, int maxWidth, float progress) {
        // Progress is clamped to 0..1. fillW is the drawn width and percent picks the bar texture,
        // so 0.37 on an 80-wide bar draws 30 px with ui_bar_35.
        float clamped = Math.clamp(progress, 0.0F, 1.0F);
        int fillW = Math.round(clamped * maxWidth);
        // Nothing is drawn when the fill rounds to zero, e.g. progress below 1/160 on an 80-wide
        // bar.
        if (fillW <= 0) {
            return;
        }
        int percent = Math.round(clamped * 100.0F);
        blitPartial(g, xpBarTexture(percent), x, y, fillW, XP_BAR_H, XP_BAR_MAX_W, XP_BAR_H);
    }

    static void drawAttributeRow(GuiGraphicsExtractor g, int x, int y, boolean locked) {
        blitFull(g, locked ? TEX_BG_ATTR_LOCKED : TEX_BG_ATTR, x, y, ATTR_ROW_W, ATTR_ROW_H, ATTR_ROW_W, ATTR_ROW_H);
    }

    static void drawIconSlot(GuiGraphicsExtractor g, int x, int y) {
        blitFull(g, TEX_ICON_BG, x, y, ICON_BG_SIZE, ICON_BG_SIZE, ICON_BG_SIZE, ICON_BG_SIZE);
    }

    static void drawSmallButton(GuiGraphicsExtractor g, int x, int y, int w, int h, boolean hovered) {
        // The button texture is 28 high with the hover band starting at row 14, so a 14-high
        // button samples v 0 to 0.5, or 0.5 to 1.0 when hovered.
        int yOff = hovered ? 14 : 0;
        int texH = 28;
        float v0 = (float) yOff / texH;
        float v1 = (float) (yOff + h) / texH;
        g.blit(TEX_BTN, x, y, x + w, y + h, 0.0F, 1.0F, v0, v1);
    }

    static void drawNavButton(GuiGraphicsExtractor g, Identifier texture, int x, int y, int w, int h, boolean hovered) {
        // Same layout as drawSmallButton, but on a 16-high texture with the hover band from row 8.
        int yOff = hovered ? 8 : 0;
        int texH = 16;
        float v0 = (float) yOff / texH;
        float v1 = (float) (yOff + h) / texH;
        g.blit(texture, x, y, x + w, y + h, 0.0F, 1.0F, v0, v1);
    }

    static void drawLevelHeader(
        GuiGraphicsExtractor g,
        Font font,
        int baseX,
        int baseY,
        float scale,
        String xpLine,
        int level,
        int treePoints,
        double coins
    ) {
        // Offsets are multiplied by scale and rounded, e.g. at scale 1.5 the level number sits at
        // baseX + 194, baseY + 33.
        g.text(font, Component.literal("Nivel"), baseX + Math.round(98 * scale), baseY + Math.round(22 * scale), TEXT_DARK, false);
        g.text(font, Component.literal(String.valueOf(level)), baseX + Math.round(129 * scale), baseY + Math.round(22 * scale), TEXT_LIGHT, false);
        g.text(font, Component.literal(xpLine), baseX + Math.round(18 * scale), baseY + Math.round(22 * scale), TEXT_DARK, false);
        g.text(font, Component.literal("Pt. arvore"), baseX + Math.round(186 * scale), baseY + Math.round(23 * scale), TEXT_DARK, false);
        g.text(font, Component.literal(String.valueOf(treePoints)), baseX + Math.round(268 * scale), baseY + Math.round(23 * scale), TEXT_LIGHT, false);
        String coinsLine = formatCoins(coins);
        g.text(font, Component.literal(coinsLine), baseX + Math.round(186 * scale), baseY + Math.round(35 * scale), TEXT_GOLD, false);
    }

    private static String formatCoins(double coins) {
        // Values within 0.001 of a whole number print without decimals, e.g. 12.0004 gives "12
        // moedas". Other values get one decimal with a dot from Locale.ROOT, e.g. 12.5 gives "12.5
        // moedas".
        if (Math.abs(coins - Math.rint(coins)) < 0.001) {
            return (long) Math.rint(coins) + " moedas";
        }
        return String.format(Locale.ROOT, "%.1f moedas", coins);
    }

    /**
     * These expose the private button identifiers to other classes in the package.
     */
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
