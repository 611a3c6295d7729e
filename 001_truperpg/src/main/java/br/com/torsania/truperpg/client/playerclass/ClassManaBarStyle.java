/*
 * Draws a framed class mana bar out of layered solid rectangles, either filling left to right or
 * filling bottom to top. Both draw methods use drawFrame, then inset one pixel and paint the empty
 * track. They then stack glow, body, highlight and shine layers over the filled part, with each
 * later fill drawn over the earlier ones.
 */
package br.com.torsania.truperpg.client.playerclass;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Estilo da barra de mana da classe. */
public final class ClassManaBarStyle {
    static final int FRAME = 0xFF2A2A2A;
    static final int FRAME_OUTER = 0xFF0A0A0A;
    static final int BACKGROUND = 0xFF141414;
    static final int BACKGROUND_INNER = 0xFF18121F;
    /** Tint escuro aplicado sobre o track. */
    static final int TRACK_TINT = 0xFF221830;
    static final int FILL = 0xFF9B59D0;
    static final int FILL_DEEP = 0xFF6A3D9A;
    static final int FILL_HIGHLIGHT = 0xFFD4A8FF;
    static final int FILL_GLOW = 0x55C89BFF;
    static final int SURFACE_SHINE = 0xCCF0E0FF;

    private ClassManaBarStyle() {
    }

    public static void drawHorizontal(GuiGraphicsExtractor graphics, int x, int y, int width, int height, float progress) {
        if (width <= 0 || height <= 0) {
            return;
        }
        drawFrame(graphics, x, y, width, height);

        int innerX = x + 1;
        int innerY = y + 1;
        int innerW = width - 2;
        int innerH = height - 2;
        graphics.fill(innerX, innerY, innerX + innerW, innerY + innerH, BACKGROUND_INNER);
        graphics.fill(innerX, innerY, innerX + innerW, innerY + innerH, TRACK_TINT);

        float clamped = Math.clamp(progress, 0.0F, 1.0F);
        // Progress is clamped to 0..1 and the fill to the inner width. For example, width 100
        // gives innerW 98, and progress 0.5 gives round(49.0) = 49 filled pixels. A bar with no
        // inner width, or progress that rounds to zero, gives 0 and stops after the track.
        int fillW = Math.max(0, Math.min(innerW, Math.round(innerW * clamped)));
        if (fillW <= 0) {
            return;
        }

        graphics.fill(innerX, innerY, innerX + fillW, innerY + innerH, FILL_GLOW);
        graphics.fill(innerX, innerY, innerX + fillW, innerY + innerH, FILL_DEEP);
        // The brighter body covers only the rightmost quarter of the fill; with fillW 49 it spans
        // pixels 37 to 49 and the rest shows FILL_DEEP.
        graphics.fill(innerX + Math.max(0, fillW - fillW / 4), innerY, innerX + fillW, innerY + innerH, FILL);
        // The highlight spans the leftmost fifth of the fill and is at least one pixel wide. The
        // shine is a one-pixel line at the fill's leading edge.
        graphics.fill(innerX, innerY, innerX + Math.max(1, fillW / 5), innerY + innerH, FILL_HIGHLIGHT);
        graphics.fill(innerX + fillW - 1, innerY, innerX + fillW, innerY + innerH, SURFACE_SHINE);
    }

    public static void drawVertical(GuiGraphicsExtractor graphics, int x, int top, int thickness, int length, float progress) {
        if (thickness <= 0 || length <= 0) {
            return;
        }
        drawFrame(graphics, x, top, thickness, length);

        int innerX = x + 1;
        int innerY = top + 1;
        int innerW = thickness - 2;
        int innerH = length - 2;
        graphics.fill(innerX, innerY, innerX + innerW, innerY + innerH, BACKGROUND_INNER);
        graphics.fill(innerX, innerY, innerX + innerW, innerY + innerH, TRACK_TINT);

        float clamped = Math.clamp(progress, 0.0F, 1.0F);
        int fillH = Math.max(0, Math.min(innerH, Math.round(innerH * clamped)));
        if (fillH <= 0) {
            return;
        }

        // The fill is anchored at the bottom. Length 52 gives innerH 50, and progress 0.3 gives
        // fillH 15, so the fill starts 35 pixels below innerY.
        int fillY = innerY + innerH - fillH;
        graphics.fill(innerX, fillY, innerX + innerW, innerY + innerH, FILL_GLOW);
        graphics.fill(innerX, fillY + Math.max(0, fillH / 4), innerX + innerW, innerY + innerH, FILL_DEEP);
        graphics.fill(innerX, fillY + Math.max(0, fillH / 4), innerX + innerW, innerY + innerH, FILL);
        graphics.fill(innerX, fillY, innerX + innerW, fillY + Math.max(1, fillH / 5), FILL_HIGHLIGHT);
        graphics.fill(innerX, fillY, innerX + innerW, fillY + 1, SURFACE_SHINE);
    }

    private static void drawFrame(GuiGraphicsExtractor graphics, int x, int y, int width, int height) {
        // The outer frame reaches one pixel beyond the given bounds on every side, so the bar
        // needs a pixel of room around it.
        graphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, FRAME_OUTER);
        graphics.fill(x, y, x + width, y + height, FRAME);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, BACKGROUND);
    }
}
