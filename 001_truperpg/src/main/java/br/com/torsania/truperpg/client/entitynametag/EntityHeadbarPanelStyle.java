/*
 * Draws an entity headbar panel: a drop shadow, a bordered background with an accent strip, then
 * three stacked rows holding the name, a level/armor stats row, and a health row with a heart, a
 * red bar and "health/max" text. draw takes the panel's left edge and vertical centre and sizes
 * the width from the name. Each row method recomputes its own top and inner box from the same
 * Metrics sums (pad, rowName, rowGap, rowStats), so the rows line up only while those sums agree.
 * panelWidthFor gives callers the same width draw will use, for positioning before drawing.
 */
package br.com.torsania.truperpg.client.entitynametag;

import br.com.torsania.truperpg.client.screen.UiIconSlots;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.joml.Matrix3x2fStack;

/**
 * Painel de headbar — fundo escuro, bordas cinza,
 * acento laranja e barra de vida vermelha.
 */
public final class EntityHeadbarPanelStyle {

    /**
     * Vanilla HUD sprite drawn in the right-hand cell of the stats row.
     */
    private static final Identifier ARMOR_ICON = Identifier.withDefaultNamespace("hud/armor_full");

    /**
     * ARGB colours: the top byte is alpha, so ACCENT_DIM and SHADOW are translucent and the others
     * are opaque.
     */
    private static final int BG_PRIMARY = 0xFF121212;
    private static final int BG_SECONDARY = 0xFF1A1A1A;
    private static final int BG_CARD = 0xFF222222;
    private static final int BORDER = 0xFF3A3A3A;
    private static final int ACCENT = 0xFFE67E22;
    private static final int ACCENT_DIM = 0x24E67E22;
    private static final int GOLD = 0xFFF1C40F;
    private static final int TEXT = 0xFFF5F5F5;
    private static final int TEXT_SEC = 0xFFB8B8B8;

    /**
     * HP_BAR_FILL_HI is painted over the top third of the fill as a highlight.
     */
    private static final int HP_BAR_FRAME = 0xFF2A2A2A;
    private static final int HP_BAR_BG = 0xFF1E1E1E;
    private static final int HP_BAR_FILL = 0xFFFF4444;
    private static final int HP_BAR_FILL_HI = 0xFFFF6666;

    private static final int SHADOW = 0x90000000;

    private EntityHeadbarPanelStyle() {
    }

    /**
     * anchorX is the left edge and anchorY the vertical centre (y = anchorY - panelHeight / 2).
     * The order matters because each fill paints over the earlier ones: shadow, then background,
     * then the rows on top.
     */
    static void draw(
            GuiGraphicsExtractor graphics,
            Font font,
            int anchorX,
            int anchorY,
            EntityHeadbarLayout.Metrics metrics,
            EntityHeadbarData data) {
        int panelWidth = resolvePanelWidth(font, metrics, data.name());
        int x = anchorX;
        int y = anchorY - metrics.panelHeight() / 2;
        int h = metrics.panelHeight();

        // Offset 2 px right and down, and drawn first, so the border and background cover all of
        // it except a thin band on the right and bottom.
        graphics.fill(x + 2, y + 2, x + panelWidth + 2, y + h + 2, SHADOW);

        drawPanelBackground(graphics, metrics, x, y, panelWidth, h);
        drawNameRow(graphics, font, metrics, x, y, panelWidth, data);
        drawStatsRow(graphics, font, metrics, x, y, panelWidth, data);
        drawHealthRow(graphics, font, metrics, x, y, panelWidth, data);
    }

    /**
     * Shared with layout code so that the width used to place the panel matches the width draw
     * paints.
     */
    static int panelWidthFor(Font font, EntityHeadbarLayout.Metrics metrics, String name) {
        return resolvePanelWidth(font, metrics, name);
    }

    /**
     * The panel only grows, never shrinks. A null or blank name keeps metrics.panelWidth().
     * Example with s(6) = 6, panelWidth 100, pad 4, accentWidth 3: innerMin = 89; a name 110 wide
     * at scale 0.85 gives round(93.5) = 94, plus 6 = 100, so grow = 11 and the width is 111.
     */
    private static int resolvePanelWidth(Font font, EntityHeadbarLayout.Metrics metrics, String name) {
        if (name == null || name.isBlank()) {
            return metrics.panelWidth();
        }

        // Matches the innerW - s(6) text limit in drawNameRow, so a grown panel fits the name at
        // the preferred scale without the fitted-text loop shrinking it.
        int innerPadding = metrics.s(6);
        float textScale = preferredNameScale(metrics);
        int nameWidth = Math.round(font.width(name) * textScale) + innerPadding;
        int innerMin = metrics.panelWidth() - (metrics.pad() * 2) - metrics.accentWidth();
        int grow = Math.max(0, nameWidth - innerMin);
        return metrics.panelWidth() + grow;
    }

    private static void drawPanelBackground(GuiGraphicsExtractor graphics, EntityHeadbarLayout.Metrics metrics,
            int x, int y, int w, int h) {
        int accent = metrics.accentWidth();
        // The header gradient covers the pad, the name row, the gap and the stats row plus s(2).
        // It is capped at h, so the flat fill below becomes empty on a short panel.
        int headerSplit = Math.min(h, metrics.pad() + metrics.rowName()
                + metrics.rowGap() + metrics.rowStats() + metrics.s(2));

        // One pixel larger on every side and then covered by the background, which leaves a 1 px
        // frame.
        graphics.fill(x - 1, y - 1, x + w + 1, y + h + 1, BORDER);
        graphics.fillGradient(x, y, x + w, y + headerSplit, BG_SECONDARY, BG_PRIMARY);
        graphics.fill(x, y + headerSplit, x + w, y + h, BG_PRIMARY);

        // Accent line along the top to the right of the strip, the full-height accent strip on the
        // left edge, then a translucent 1 px column just inside it that skips the first and last
        // rows.
        graphics.fill(x + accent, y, x + w, y + 1, ACCENT);
        graphics.fill(x, y, x + accent, y + h, ACCENT);
        graphics.fill(x + accent, y + 1, x + accent + 1, y + h - 1, ACCENT_DIM);
    }

    private static void drawNameRow(GuiGraphicsExtractor graphics, Font font, EntityHeadbarLayout.Metrics metrics,
            int x, int y, int panelWidth, EntityHeadbarData data) {
        int rowY = y + metrics.pad();
        // Every row uses this inner box: inset by pad on both sides, plus accentWidth on the left.
        int innerX = x + metrics.pad() + metrics.accentWidth();
        int innerW = panelWidth - (metrics.pad() * 2) - metrics.accentWidth();

        drawCell(graphics, innerX, rowY, innerW, metrics.rowName());
        // Text starts s(3) in, and maxWidth subtracts s(6) so the right margin matches the left.
        drawFittedText(graphics, font, data.name(), innerX + metrics.s(3), rowY + metrics.s(2),
                innerW - metrics.s(6), TEXT, metrics);
    }

    private static void drawStatsRow(GuiGraphicsExtractor graphics, Font font, EntityHeadbarLayout.Metrics metrics,
            int x, int y, int panelWidth, EntityHeadbarData data) {
        int rowY = y + metrics.pad() + metrics.rowName() + metrics.rowGap();
        int innerX = x + metrics.pad() + metrics.accentWidth();
        int innerW = panelWidth - (metrics.pad() * 2) - metrics.accentWidth();
        // Two equal cells split by cellGap. Integer division can leave a pixel spare on the right:
        // innerW 89 with gap 3 gives 43 + 3 + 43 = 89, while innerW 90 still gives cells of 43.
        int cellW = (innerW - metrics.cellGap()) / 2;
        int levelX = innerX;
        int armorX = innerX + cellW + metrics.cellGap();

        // Both cards are drawn even when the level is hidden, so the row layout stays the same;
        // only the armor value is drawn every time.
        drawCell(graphics, levelX, rowY, cellW, metrics.rowStats());
        drawCell(graphics, armorX, rowY, cellW, metrics.rowStats());

        if (data.showLevel()) {
            drawItemIconStatCell(
                    graphics,
                    font,
                    metrics,
                    levelX,
                    rowY,
                    cellW,
                    metrics.rowStats(),
                    new ItemStack(Items.NETHER_STAR),
                    String.valueOf(data.level()),
                    GOLD);
        }
        drawIconStatCell(
                graphics,
                font,
                metrics,
                armorX,
                rowY,
                cellW,
                metrics.rowStats(),
                ARMOR_ICON,
                String.valueOf(data.armor()),
                TEXT_SEC);
    }

    private static void drawHealthRow(GuiGraphicsExtractor graphics, Font font, EntityHeadbarLayout.Metrics metrics,
            int x, int y, int panelWidth, EntityHeadbarData data) {
        // Health row top = pad + name row + gap + stats row + gap.
        int rowY = y + metrics.pad() + metrics.rowName() + metrics.rowGap()
                + metrics.rowStats() + metrics.rowGap();
        int innerX = x + metrics.pad() + metrics.accentWidth();
        int innerW = panelWidth - (metrics.pad() * 2) - metrics.accentWidth();

        drawCell(graphics, innerX, rowY, innerW, metrics.rowHealth());

        int iconSize = metrics.iconSize();
        int iconX = innerX + metrics.s(3);
        // Centred vertically; integer division rounds any odd leftover down, toward the top.
        int iconY = rowY + (metrics.rowHealth() - iconSize) / 2;
        blitSprite(graphics, Gui.HeartType.NORMAL.getSprite(false, false, false), iconX, iconY, iconSize, iconSize);

        int barX = iconX + iconSize + metrics.s(2);
        int barY = rowY + (metrics.rowHealth() - metrics.healthBarH()) / 2;
        // The bar runs from s(2) past the heart to s(3) short of the inner right edge.
        int barW = (innerX + innerW - metrics.s(3)) - barX;

        // maxHealth is floored at 1 so the division never divides by zero, and the ratio is
        // clamped to 0..1. Example: 15/20 gives 0.75; health 30 with max 20 gives 1.
        float ratio = Mth.clamp((float) data.health() / (float) Math.max(1, data.maxHealth()), 0.0F, 1.0F);
        drawRedHealthBar(graphics, barX, barY, barW, metrics.healthBarH(), ratio);

        String hpText = data.health() + "/" + data.maxHealth();
        // Uses the smaller of 0.78 × scale and the scale that fits hpText into barW - s(4), then
        // floors it at 0.45, so on a very narrow bar the text can run past the bar. Example: barW
        // 60, s(4) = 4, text width 25 gives 56/25 = 2.24, so at scale 1 the 0.78 wins.
        float textScale = Math.min(0.78F * metrics.scale(), (float) (barW - metrics.s(4)) / Math.max(1, font.width(hpText)));
        textScale = Math.max(0.45F, textScale);
        // Centres a text height of 9 × textScale within the bar; the max(0, …) keeps the text from
        // starting above the bar's top.
        int textY = barY + Math.max(0, (metrics.healthBarH() - Math.round(9.0F * textScale)) / 2);
        scaledCenteredText(graphics, font, hpText, barX + barW / 2, textY, TEXT, textScale);
    }

    /**
     * The icon sits s(3) in from the cell's left and is centred vertically, with the value s(2)
     * after it. The scale min(0.82 × scale, 1) reaches full size once scale is about 1.22, and
     * from 0.99 up the text is drawn without a pose transform.
     */
    private static void drawItemIconStatCell(GuiGraphicsExtractor graphics, Font font, EntityHeadbarLayout.Metrics metrics,
            int cellX, int cellY, int cellW, int cellH, ItemStack icon, String value, int valueColor) {
        int iconSize = metrics.iconSize();
        int iconX = cellX + metrics.s(3);
        int iconY = cellY + (cellH - iconSize) / 2;
        UiIconSlots.drawItem(graphics, icon, iconX, iconY, iconSize);

        int textX = iconX + iconSize + metrics.s(2);
        float textScale = Math.min(0.82F * metrics.scale(), 1.0F);
        int textY = cellY + Math.max(0, (cellH - Math.round(9.0F * textScale)) / 2);
        scaledText(graphics, font, value, textX, textY, valueColor, textScale);
    }

    /**
     * Same layout as drawItemIconStatCell, but the icon is a GUI sprite rather than an item stack.
     */
    private static void drawIconStatCell(GuiGraphicsExtractor graphics, Font font, EntityHeadbarLayout.Metrics metrics,
            int cellX, int cellY, int cellW, int cellH, Identifier icon, String value, int valueColor) {
        int iconSize = metrics.iconSize();
        int iconX = cellX + metrics.s(3);
        int iconY = cellY + (cellH - iconSize) / 2;
        blitSprite(graphics, icon, iconX, iconY, iconSize, iconSize);

        int textX = iconX + iconSize + metrics.s(2);
        float textScale = Math.min(0.82F * metrics.scale(), 1.0F);
        int textY = cellY + Math.max(0, (cellH - Math.round(9.0F * textScale)) / 2);
        scaledText(graphics, font, value, textX, textY, valueColor, textScale);
    }

    private static void drawRedHealthBar(GuiGraphicsExtractor graphics, int x, int y, int width, int height,
            float progress) {
        // A zero or negative size draws nothing, not even the frame.
        if (width <= 0 || height <= 0) {
            return;
        }
        graphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, HP_BAR_FRAME);
        graphics.fill(x, y, x + width, y + height, HP_BAR_BG);
        // The fill is inset 1 px on each side, so its full width is width - 2. Example: width 58
        // at progress 0.75 gives round(42.0) = 42; the clamp keeps it within 0..width-2.
        int fillW = Math.max(0, Math.min(width - 2, Math.round((width - 2) * Mth.clamp(progress, 0.0F, 1.0F))));
        if (fillW > 0) {
            graphics.fill(x + 1, y + 1, x + 1 + fillW, y + height - 1, HP_BAR_FILL);
            // The highlight ends at y + max(1, height / 3). For height 6 that is one row (y+1 to
            // y+2); below height 3 it ends at y+1, so it has no height.
            graphics.fill(x + 1, y + 1, x + 1 + fillW, y + Math.max(1, height / 3), HP_BAR_FILL_HI);
        }
    }

    private static void blitSprite(GuiGraphicsExtractor graphics, Identifier sprite, int x, int y, int w, int h) {
        // Stretches the sprite to w × h through the textured GUI pipeline.
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, x, y, w, h);
    }

    /**
     * The four 1 px border lines sit inside the bounds, so a cell's outer size is exactly w × h.
     */
    private static void drawCell(GuiGraphicsExtractor graphics, int x, int y, int w, int h) {
        graphics.fill(x, y, x + w, y + h, BG_CARD);
        graphics.fill(x, y, x + w, y + 1, BORDER);
        graphics.fill(x, y + h - 1, x + w, y + h, BORDER);
        graphics.fill(x, y, x + 1, y + h, BORDER);
        graphics.fill(x + w - 1, y, x + w, y + h, BORDER);
    }

    private static float preferredNameScale(EntityHeadbarLayout.Metrics metrics) {
        // Used both for width sizing and as the fitted-text starting scale; this keeps the two
        // consistent.
        return Math.min(0.85F * metrics.scale(), 1.0F);
    }

    private static void drawFittedText(GuiGraphicsExtractor graphics, Font font, String text, int x, int y,
            int maxWidth, int color, EntityHeadbarLayout.Metrics metrics) {
        if (text == null || text.isBlank()) {
            return;
        }

        float textScale = preferredNameScale(metrics);
        // Steps down by 0.04 until the rounded scaled width fits or the scale is no longer above
        // 0.42. Starting from 0.85 the floor is about 0.41, and text that still does not fit is
        // drawn overflowing.
        while (textScale > 0.42F && Math.round(font.width(text) * textScale) > maxWidth) {
            textScale -= 0.04F;
        }
        scaledText(graphics, font, text, x, y, color, textScale);
    }

    private static void scaledText(GuiGraphicsExtractor graphics, Font font, String text, int x, int y, int color,
            float textScale) {
        if (text == null || text.isBlank()) {
            return;
        }
        // Any scale from 0.99 up, including values above 1, draws at normal size without touching
        // the pose.
        if (textScale >= 0.99F) {
            graphics.text(font, text, x, y, color);
            return;
        }
        Matrix3x2fStack pose = graphics.pose();
        pose.pushMatrix();
        // Translating before scaling keeps x and y in unscaled GUI units. The pop must pair with
        // the push so that later draws get the original pose back.
        pose.translate(x, y);
        pose.scale(textScale, textScale);
        graphics.text(font, text, 0, 0, color);
        pose.popMatrix();
    }

    private static void scaledCenteredText(GuiGraphicsExtractor graphics, Font font, String text, int centerX, int y,
            int color, float textScale) {
        if (text == null || text.isBlank()) {
            return;
        }
        if (textScale >= 0.99F) {
            graphics.centeredText(font, text, centerX, y, color);
            return;
        }
        // The left edge is moved back by half of the scaled width, rounded, to centre the scaled
        // text.
        int halfWidth = Math.round(font.width(text) * textScale / 2.0F);
        scaledText(graphics, font, text, centerX - halfWidth, y, color, textScale);
    }
}
