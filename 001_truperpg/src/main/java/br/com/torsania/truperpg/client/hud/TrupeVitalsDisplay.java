/*
 * Builds a single vitals line in the form heart, 10-segment bar, current/max, armor, in two ways.
 * vitalsComponent returns a styled text Component using ChatFormatting colors. renderHudLine draws
 * the same pieces directly with ARGB colors, centered on a given x. Both use ratio for the fill
 * and the same thresholds for color, so barColor and barFormatting must be changed together to
 * keep the two outputs the same.
 */
package br.com.torsania.truperpg.client.hud;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Linha de vitals no estilo item sem barras RPG.
 * Layout: vida [barra] atual/max | armadura.
 */
public final class TrupeVitalsDisplay {
    /**
     * Colors are ARGB with full alpha in the top byte, as graphics.text expects, and each one
     * matches the ChatFormatting color of the same piece in vitalsComponent.
     */
    private static final int HEART_COLOR = 0xFFAA0000;
    private static final int BAR_GREEN = 0xFF55FF55;
    private static final int BAR_GOLD = 0xFFFFAA00;
    private static final int BAR_RED = 0xFFFF5555;
    private static final int BAR_EMPTY = 0xFF555555;
    private static final int HP_COLOR = 0xFFFFFFFF;
    private static final int HP_MAX_COLOR = 0xFFAAAAAA;
    private static final int ARMOR_ICON_COLOR = 0xFF5555FF;
    private static final int ARMOR_VALUE_COLOR = 0xFFFFFFFF;
    private static final int ARMOR_EMPTY_COLOR = 0xFF555555;

    private static final int SEGMENTS = 10;

    private TrupeVitalsDisplay() {
    }

    public static Component vitalsComponent(int health, int maxHealth, int armor) {
        float ratio = ratio(health, maxHealth);
        // Example: 13/20 gives ratio 0.65, so 6.5 rounds to 7 filled segments, in green because it
        // is above 0.55. At 1/20 the ratio is 0.05, so 0.5 rounds to 1 segment in red.
        int filled = Math.round(ratio * SEGMENTS);

        ChatFormatting barColor = barFormatting(ratio);

        MutableComponent line = Component.empty();
        line.append(Component.literal("♥ ").withStyle(ChatFormatting.DARK_RED));

        for (int i = 0; i < SEGMENTS; i++) {
            boolean active = i < filled;
            String glyph = active ? "▮" : "▯";
            line.append(Component.literal(glyph).withStyle(active ? barColor : ChatFormatting.DARK_GRAY));
        }

        // The raw health number is printed, so values above max or below zero appear as they are
        // even though the bar is clamped.
        line.append(Component.literal(" " + health).withStyle(ChatFormatting.WHITE));
        line.append(Component.literal("/" + maxHealth).withStyle(ChatFormatting.GRAY));

        line.append(Component.literal("  ◆ ").withStyle(ChatFormatting.BLUE));
        line.append(Component.literal(String.valueOf(armor))
                .withStyle(armor > 0 ? ChatFormatting.WHITE : ChatFormatting.DARK_GRAY));

        return line;
    }

    /**
     * Desenha a linha no HUD com largura calculada para ficar centralizada em {@code centerX}.
     */
    public static void renderHudLine(
            GuiGraphicsExtractor graphics,
            Font font,
            int centerX,
            int y,
            int health,
            int maxHealth,
            int armor) {
        float ratio = ratio(health, maxHealth);
        int filled = Math.round(ratio * SEGMENTS);
        int barColor = barColor(ratio);

        String heart = "♥ ";
        String hpCurrent = " " + health;
        String hpMax = "/" + maxHealth;
        String armorSep = "  ◆ ";
        String armorText = String.valueOf(armor);

        // The width is summed from the same strings drawn below, which lets the line be centered
        // before anything is drawn. Both lists have to change together.
        int width = font.width(heart)
                + SEGMENTS * font.width("▮")
                + font.width(hpCurrent)
                + font.width(hpMax)
                + font.width(armorSep)
                + font.width(armorText);

        // Integer halving, so a width of 101 centered at 200 starts at x 150.
        int x = centerX - width / 2;
        x = drawText(graphics, font, heart, x, y, HEART_COLOR);

        for (int i = 0; i < SEGMENTS; i++) {
            String glyph = i < filled ? "▮" : "▯";
            x = drawText(graphics, font, glyph, x, y, i < filled ? barColor : BAR_EMPTY);
        }

        x = drawText(graphics, font, hpCurrent, x, y, HP_COLOR);
        x = drawText(graphics, font, hpMax, x, y, HP_MAX_COLOR);
        x = drawText(graphics, font, armorSep, x, y, ARMOR_ICON_COLOR);
        drawText(graphics, font, armorText, x, y, armor > 0 ? ARMOR_VALUE_COLOR : ARMOR_EMPTY_COLOR);
    }

    /**
     * Returns the x just past the drawn text, so calls can chain piece by piece along the line.
     */
    private static int drawText(GuiGraphicsExtractor graphics, Font font, String text, int x, int y, int color) {
        graphics.text(font, text, x, y, color);
        return x + font.width(text);
    }

    /**
     * Math.max(1, maxHealth) avoids dividing by zero, and the clamp keeps the ratio in 0 to 1 for
     * negative health or health above max.
     */
    private static float ratio(int health, int maxHealth) {
        return Math.clamp((float) health / Math.max(1, maxHealth), 0.0F, 1.0F);
    }

    /**
     * The thresholds are strict: exactly 0.55 is gold and exactly 0.25 is red.
     */
    private static int barColor(float ratio) {
        if (ratio > 0.55F) {
            return BAR_GREEN;
        }
        if (ratio > 0.25F) {
            return BAR_GOLD;
        }
        return BAR_RED;
    }

    private static ChatFormatting barFormatting(float ratio) {
        if (ratio > 0.55F) {
            return ChatFormatting.GREEN;
        }
        if (ratio > 0.25F) {
            return ChatFormatting.GOLD;
        }
        return ChatFormatting.RED;
    }
}
