/*
 * Draws the economy footer from its data record: an optional gold price line, then a row with a
 * rarity pill and a gray category pill. getHeight and getWidth mirror the layout in extractImage,
 * so the tooltip reserves exactly the space that gets drawn, and a constant changed in one place
 * shifts both. Each pill is built from stacked fills: a border, an inset background, a lighter top
 * edge, a darker bottom edge and, for the rarity pill, side bars.
 */
package br.com.torsania.truperpg.client.economy;

import br.com.torsania.truperpg.economy.EconomyRarity;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;

/**
 * Draws the price line and the rarity and category pills of the tooltip footer.
 */
public record EconomyTooltipFooterClient(EconomyTooltipFooterComponent footer) implements ClientTooltipComponent {
    private static final int PILL_HEIGHT = 12;
    private static final int PILL_PAD_X = 6;
    private static final int PILL_GAP = 4;
    private static final int TOP_SPACING = 4;
    private static final int ROW_GAP = 4;
    private static final int PRICE_HEIGHT = 10;

    private static final int CATEGORY_BG = 0xFF2A2A2A;
    private static final int CATEGORY_BORDER = 0xFF1A1A1A;
    private static final int CATEGORY_TEXT = 0xFFCCCCCC;
    private static final int PRICE_COLOR = 0xFFFFD54F;

    @Override
    public int getHeight(Font font) {
        // 16 is TOP_SPACING plus PILL_HEIGHT. A positive price adds a 10 px line and a 4 px gap,
        // giving 30.
        int height = 16;
        if (footer.price() > 0.0) {
            height += PRICE_HEIGHT + ROW_GAP;
        }
        return height;
    }

    @Override
    public int getWidth(Font font) {
        int rarityW = pillWidth(font, footer.rarity().badgeLabel());
        int categoryW = pillWidth(font, footer.category().badgeLabel());
        if (footer.price() <= 0.0) {
            return rarityW + PILL_GAP + categoryW;
        }
        int priceW = font.width(EconomyTooltipTexts.formatPrice(footer.price()));
        // Width is the wider of the two rows. For example, labels of 30 and 24 px give pills of 42
        // and 36, a row of 82.
        return Math.max(rarityW + PILL_GAP + categoryW, priceW);
    }

    @Override
    public void extractImage(Font font, int x, int y, int width, int height, GuiGraphicsExtractor graphics) {
        EconomyRarity rarity = footer.rarity();
        int pillsY = y + TOP_SPACING;
        if (footer.price() > 0.0) {
            int priceY = y + TOP_SPACING;
            graphics.text(
                font,
                EconomyTooltipTexts.formatPrice(footer.price()),
                x,
                priceY,
                PRICE_COLOR
            );
            pillsY = priceY + PRICE_HEIGHT + ROW_GAP;
        }

        // The rarity pill is filled with its start border color darkened by 55 percent and
        // outlined with its end color. Its returned width places the category pill one gap to the
        // right.
        int rarityW = drawPill(
            graphics,
            font,
            x,
            pillsY,
            footer.rarity().badgeLabel(),
            darken(rarity.borderStart(), 0.55f),
            rarity.borderEnd(),
            0xFFFFFFFF,
            true
        );
        drawPill(
            graphics,
            font,
            x + rarityW + PILL_GAP,
            pillsY,
            footer.category().badgeLabel(),
            CATEGORY_BG,
            CATEGORY_BORDER,
            CATEGORY_TEXT,
            false
        );
    }

    private static int pillWidth(Font font, String label) {
        return font.width(label) + PILL_PAD_X * 2;
    }

    private static int drawPill(
        GuiGraphicsExtractor graphics,
        Font font,
        int x,
        int y,
        String label,
        int background,
        int border,
        int textColor,
        boolean accentBars
    ) {
        int width = pillWidth(font, label);
        int height = PILL_HEIGHT;

        graphics.fill(x, y, x + width, y + height, border);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, background);
        graphics.fill(x + 1, y + 1, x + width - 1, y + 2, lighten(background, 0.18f));
        graphics.fill(x + 1, y + height - 2, x + width - 1, y + height - 1, darken(background, 0.22f));

        if (accentBars) {
            graphics.fill(x + 1, y + 2, x + 2, y + height - 2, border);
            graphics.fill(x + width - 2, y + 2, x + width - 1, y + height - 2, border);
        }

        int textX = x + PILL_PAD_X;
        // Centers an 8 px text line in the 12 px pill, putting it 2 px below the top.
        int textY = y + (height - 8) / 2;
        graphics.text(font, label, textX, textY, textColor);
        return width;
    }

    /**
     * Scales each color channel by 1 + amount, capped at 255, and keeps alpha: a channel of 128 at
     * 0.18 becomes 151.
     */
    private static int lighten(int color, float amount) {
        int a = (color >> 24) & 0xFF;
        int r = Math.min(255, (int) (((color >> 16) & 0xFF) * (1.0f + amount)));
        int g = Math.min(255, (int) (((color >> 8) & 0xFF) * (1.0f + amount)));
        int b = Math.min(255, (int) ((color & 0xFF) * (1.0f + amount)));
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Scales each channel by 1 - amount and truncates, keeping alpha: a channel of 200 at 0.55
     * becomes 90.
     */
    private static int darken(int color, float amount) {
        int a = (color >> 24) & 0xFF;
        int r = (int) (((color >> 16) & 0xFF) * (1.0f - amount));
        int g = (int) (((color >> 8) & 0xFF) * (1.0f - amount));
        int b = (int) ((color & 0xFF) * (1.0f - amount));
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
