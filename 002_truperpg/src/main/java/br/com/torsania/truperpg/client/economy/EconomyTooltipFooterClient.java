/*
 * Renders the economy footer as one or two rows of labelled pills. The rarity and category pills
 * are always present, and a row with tool level and price pills appears when either exists.
 * getHeight and getWidth compute the same layout from the shared constants and pillWidth that
 * extractImage draws, so the tooltip box fits it. When the level/price row exists it is drawn
 * above the rarity/category row, despite the method names.
 */
package br.com.torsania.truperpg.client.economy;

import br.com.torsania.truperpg.economy.EconomyRarity;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.network.chat.Component;

public record EconomyTooltipFooterClient(EconomyTooltipFooterComponent footer) implements ClientTooltipComponent {
    /**
     * Layout sizes in GUI pixels, shared by the measure and draw methods. Changing one changes
     * both.
     */
    private static final int PILL_HEIGHT = 12;
    private static final int PILL_PAD_X = 6;
    private static final int PILL_GAP = 4;
    private static final int TOP_SPACING = 4;
    private static final int ROW_GAP = 4;

    /**
     * ARGB colours with full alpha for the category, level and price pills. Rarity pills take
     * their colours from EconomyRarity instead.
     */
    private static final int CATEGORY_BG = 0xFF2A2A2A;
    private static final int CATEGORY_BORDER = 0xFF1A1A1A;
    private static final int CATEGORY_TEXT = 0xFFCCCCCC;
    private static final int LEVEL_BG = 0xFF1F2A1F;
    private static final int LEVEL_BORDER = 0xFF2E4A2E;
    private static final int LEVEL_TEXT = 0xFF9BE89B;
    private static final int PRICE_BG = 0xFF3A2E10;
    private static final int PRICE_BORDER = 0xFF6B5318;
    private static final int PRICE_TEXT = 0xFFFFD54F;

    @Override
    public int getHeight(Font font) {
        // With one row the height is 4 + 12 = 16. With two rows it is 16 + 4 + 12 = 32.
        int height = TOP_SPACING + PILL_HEIGHT;
        if (hasBottomRow()) {
            height += ROW_GAP + PILL_HEIGHT;
        }
        return height;
    }

    @Override
    public int getWidth(Font font) {
        int width = topRowWidth(font);
        if (hasBottomRow()) {
            width = Math.max(width, bottomRowWidth(font));
        }
        return width;
    }

    @Override
    public void extractImage(Font font, int x, int y, int width, int height, GuiGraphicsExtractor graphics) {
        // With a level/price row, that row goes at y + 4 and the rarity/category row goes at y +
        // 20.
        int topY = y + TOP_SPACING;
        if (hasBottomRow()) {
            drawBottomRow(graphics, font, x, topY);
            drawTopRow(graphics, font, x, topY + PILL_HEIGHT + ROW_GAP);
        } else {
            drawTopRow(graphics, font, x, topY);
        }
    }

    private boolean hasBottomRow() {
        // Price counts only when above zero, so a zero or negative price with no level leaves a
        // single row.
        return footer.toolLevel() != null || footer.price() > 0;
    }

    private void drawTopRow(GuiGraphicsExtractor graphics, Font font, int x, int pillsY) {
        EconomyRarity rarity = footer.rarity();
        int cursorX = x;
        // drawPill returns the pill width. Adding it and the gap places the category pill after
        // the rarity pill, with a border darkened to 45% of borderStart.
        cursorX += drawPill(graphics, font, cursorX, pillsY, footer.rarity().badgeLabel(),
                darken(rarity.borderStart(), 0.55f), rarity.borderEnd(), 0xFFFFFFFF, true) + PILL_GAP;
        drawPill(graphics, font, cursorX, pillsY, footer.category().badgeLabel(),
                CATEGORY_BG, CATEGORY_BORDER, CATEGORY_TEXT, false);
    }

    private void drawBottomRow(GuiGraphicsExtractor graphics, Font font, int x, int pillsY) {
        int cursorX = x;
        if (footer.toolLevel() != null) {
            cursorX += drawPill(graphics, font, cursorX, pillsY, levelBadgeLabel(),
                    LEVEL_BG, LEVEL_BORDER, LEVEL_TEXT, false) + PILL_GAP;
        }
        if (footer.price() > 0.0D) {
            drawPill(graphics, font, cursorX, pillsY, EconomyTooltipTexts.formatPriceBadge(footer.price()),
                    PRICE_BG, PRICE_BORDER, PRICE_TEXT, false);
        }
    }

    private int topRowWidth(Font font) {
        return pillWidth(font, footer.rarity().badgeLabel()) + PILL_GAP
                + pillWidth(font, footer.category().badgeLabel());
    }

    /**
     * PILL_GAP is added only when both pills exist, matching the cursor movement in drawBottomRow.
     */
    private int bottomRowWidth(Font font) {
        int width = 0;
        if (footer.toolLevel() != null) {
            width += pillWidth(font, levelBadgeLabel());
        }
        if (footer.price() > 0.0D) {
            if (width > 0) {
                width += PILL_GAP;
            }
            width += pillWidth(font, EconomyTooltipTexts.formatPriceBadge(footer.price()));
        }
        return width;
    }

    private String levelBadgeLabel() {
        // Passes the level as the argument to a translatable badge text and flattens it to a plain
        // string for measuring and drawing.
        return Component.translatable("tooltip.truperpg.tool_level.badge", footer.toolLevel()).getString();
    }

    private static int pillWidth(Font font, String label) {
        // Example: a label 30 pixels wide gives 30 + 6 * 2 = 42.
        return font.width(label) + PILL_PAD_X * 2;
    }

    private static int drawPill(GuiGraphicsExtractor graphics, Font font, int x, int y,
                                String label, int background, int border, int textColor,
                                boolean accentBars) {
        int width = pillWidth(font, label);
        int height = PILL_HEIGHT;
        // Layers are painted in order: a full border rectangle, a background inset by one pixel, a
        // lightened one-pixel strip at y + 1 and a darkened strip at y + height - 2. With
        // accentBars, one-pixel border-coloured bars are added inside the left and right edges.
        graphics.fill(x, y, x + width, y + height, border);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, background);
        graphics.fill(x + 1, y + 1, x + width - 1, y + 2, lighten(background, 0.18f));
        graphics.fill(x + 1, y + height - 2, x + width - 1, y + height - 1, darken(background, 0.22f));
        if (accentBars) {
            graphics.fill(x + 1, y + 2, x + 2, y + height - 2, border);
            graphics.fill(x + width - 2, y + 2, x + width - 1, y + height - 2, border);
        }

        int textX = x + PILL_PAD_X;
        // For a 12-pixel pill, (12 - 8) / 2 = 2 puts an 8-pixel text line at y + 2.
        int textY = y + (height - 8) / 2;
        graphics.text(font, label, textX, textY, textColor);
        return width;
    }

    /**
     * Scales each RGB channel by 1 + amount and clamps it at 255, keeping alpha. For example, 0x2A
     * (42) × 1.18 = 49.56 truncates to 49.
     */
    private static int lighten(int color, float amount) {
        int a = (color >> 24) & 0xFF;
        int r = Math.min(255, (int)(((color >> 16) & 0xFF) * (1.0f + amount)));
        int g = Math.min(255, (int)(((color >> 8) & 0xFF) * (1.0f + amount)));
        int b = Math.min(255, (int)((color & 0xFF) * (1.0f + amount)));
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Scales each RGB channel by 1 - amount and keeps alpha. No clamp is needed for amounts
     * between 0 and 1. For example, 200 × 0.45 = 90.
     */
    private static int darken(int color, float amount) {
        int a = (color >> 24) & 0xFF;
        int r = (int)(((color >> 16) & 0xFF) * (1.0f - amount));
        int g = (int)(((color >> 8) & 0xFF) * (1.0f - amount));
        int b = (int)((color & 0xFF) * (1.0f - amount));
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
