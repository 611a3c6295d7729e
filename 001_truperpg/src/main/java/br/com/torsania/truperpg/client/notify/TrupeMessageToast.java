/*
 * Shows a text-only notification with a "Trupe" title and a nether star icon. It fades in over 200
 * ms and out over the last 350 ms, then asks to hide once it has been fully visible for 5.5 s.
 * Height comes from a character-count estimate. The drawn body is word-wrapped by real font width
 * at a reduced scale and capped at three lines, with "..." on the last line when text is cut.
 */
package br.com.torsania.truperpg.client.notify;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.joml.Matrix3x2fStack;

public final class TrupeMessageToast implements Toast {
    private static final int WIDTH = 218;
    private static final int TEXT_X = 26;
    private static final int PADDING_TOP = 14;
    private static final int PADDING_BOTTOM = 6;
    private static final int LINE_HEIGHT = 9;
    /**
     * Shared by the height estimate and by wrapLines, so the panel's line count and the drawn line
     * count share one cap.
     */
    private static final int MAX_LINES = 3;
    /**
     * Drives both the hide request in update and the start of the fade-out in extractRenderState.
     */
    private static final long DISPLAY_MS = 5500L;
    private static final float TITLE_SCALE = 0.82F;
    private static final float BODY_SCALE = 0.72F;

    private static final int BG = 0xF0121218;
    private static final int BORDER = 0xFFE74C3C;
    private static final int BORDER_DIM = 0x66E74C3C;
    private static final int GOLD = 0xFFF1C40F;
    private static final int TEXT = 0xFFF5F5F5;

    private final String message;
    /**
     * The toast manager reads this through getWantedVisibility; it changes only in update.
     */
    private Visibility wantedVisibility = Visibility.SHOW;

    public TrupeMessageToast(String message) {
        // Null becomes an empty string, so height and wrapping never have to handle null.
        this.message = message == null ? "" : message.trim();
    }

    /**
     * The token is the trimmed text, so two toasts with the same message report equal tokens.
     */
    public Object getToken() {
        return this.message;
    }

    @Override
    public int width() {
        return WIDTH;
    }

    @Override
    public int height() {
        // Assumes about 34 characters per line. 70 characters gives 70/34+1 = 3 lines and 14+27+6
        // = 47 px. An empty message gives 1 line, 29 px, which is then raised to the 36 px
        // minimum.
        int estimatedLines = Math.min(MAX_LINES, Math.max(1, this.message.length() / 34 + 1));
        return Math.max(36, PADDING_TOP + estimatedLines * LINE_HEIGHT + PADDING_BOTTOM);
    }

    @Override
    public Visibility getWantedVisibility() {
        return this.wantedVisibility;
    }

    @Override
    public void update(ToastManager manager, long fullyVisibleForMs) {
        if (fullyVisibleForMs >= DISPLAY_MS) {
            this.wantedVisibility = Visibility.HIDE;
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, Font font, long fullyVisibleForMs) {
        float alpha = 1.0F;
        // Fades in linearly, so at 100 ms alpha is 0.5. The fade-out starts at 5150 ms: at 5375 ms
        // alpha is (5500-5375)/350 ≈ 0.36, and past 5500 it clamps to 0.
        if (fullyVisibleForMs < 200L) {
            alpha = Mth.clamp(fullyVisibleForMs / 200.0F, 0.0F, 1.0F);
        } else if (fullyVisibleForMs > DISPLAY_MS - 350L) {
            alpha = Mth.clamp((DISPLAY_MS - fullyVisibleForMs) / 350.0F, 0.0F, 1.0F);
        }

        // Each layer has its own peak opacity: panel 240, top edge and text 255, dim edges 180,
        // all scaled by the fade.
        int panelAlpha = Math.round(alpha * 240.0F);
        int borderAlpha = Math.round(alpha * 255.0F);
        int bg = withAlpha(BG, panelAlpha);
        int borderDim = withAlpha(BORDER_DIM, Math.round(alpha * 180.0F));

        int toastHeight = this.height();
        // Background first, then edges on top. The 2 px dim strip at y 0..2 is painted over the 1
        // px bright top line.
        graphics.fill(0, 0, WIDTH, toastHeight, bg);
        graphics.fill(0, 0, WIDTH, 1, withAlpha(BORDER, borderAlpha));
        graphics.fill(0, toastHeight - 1, WIDTH, toastHeight, borderDim);
        graphics.fill(0, 0, 1, toastHeight, borderDim);
        graphics.fill(WIDTH - 1, 0, WIDTH, toastHeight, borderDim);
        graphics.fill(0, 0, WIDTH, 2, borderDim);

        ItemStack icon = new ItemStack(Items.NETHER_STAR);
        graphics.fakeItem(icon, 6, 5);

        scaledText(graphics, font, "Trupe", TEXT_X, 5, withAlpha(GOLD, Math.round(alpha * 255.0F)), TITLE_SCALE);

        // Available body width is 218 - 26 - 6 = 186 screen pixels before scaling.
        List<String> bodyLines = wrapLines(font, this.message, WIDTH - TEXT_X - 6, BODY_SCALE);
        int y = PADDING_TOP;
        int textColor = withAlpha(TEXT, Math.round(alpha * 255.0F));
        for (String line : bodyLines) {
            scaledText(graphics, font, line, TEXT_X, y, textColor, BODY_SCALE);
            y += LINE_HEIGHT;
        }
    }

    /**
     * Blank text draws nothing, so the single empty line wrapLines returns for a blank message
     * leaves the body empty.
     */
    private static void scaledText(GuiGraphicsExtractor graphics, Font font, String text, int x, int y, int color, float scale) {
        if (text == null || text.isBlank()) {
            return;
        }
        if (scale >= 0.99F) {
            graphics.text(font, text, x, y, color);
            return;
        }
        // Push and pop keep the scale from leaking into later drawing. Translating before scaling
        // keeps x and y in unscaled screen units.
        Matrix3x2fStack pose = graphics.pose();
        pose.pushMatrix();
        pose.translate(x, y);
        pose.scale(scale, scale);
        graphics.text(font, text, 0, 0, color);
        pose.popMatrix();
    }

    private static List<String> wrapLines(Font font, String message, int maxPixelWidth, float textScale) {
        List<String> lines = new ArrayList<>();
        if (message == null || message.isBlank()) {
            lines.add("");
            return lines;
        }

        // Converts screen pixels to unscaled font pixels: 186 / 0.72 ≈ 258.3 rounds to 258, with a
        // floor of 40.
        int fontMaxWidth = Math.max(40, Math.round(maxPixelWidth / textScale));
        String normalized = message.replace('\n', ' ').trim();
        // Newlines become spaces, and any run of whitespace separates words.
        String[] words = normalized.split("\\s+");
        StringBuilder current = new StringBuilder();

        for (String word : words) {
            // The first word of a line is always taken, so a single word wider than the limit is
            // never broken and may overflow.
            if (current.isEmpty()) {
                current.append(word);
                continue;
            }

            String candidate = current + " " + word;
            if (font.width(candidate) <= fontMaxWidth) {
                current.append(' ').append(word);
            } else {
                lines.add(current.toString());
                current = new StringBuilder(word);
            }
        }

        if (!current.isEmpty()) {
            lines.add(current.toString());
        }

        // With more than three lines, the first two are kept and the third gets "..." appended and
        // is then fitted by ellipsize. Any later lines are dropped.
        if (lines.size() > MAX_LINES) {
            List<String> trimmed = new ArrayList<>(lines.subList(0, MAX_LINES - 1));
            trimmed.add(ellipsize(font, lines.get(MAX_LINES - 1) + "...", fontMaxWidth));
            return trimmed;
        }

        return lines;
    }

    private static String ellipsize(Font font, String text, int maxWidth) {
        String ellipsis = "...";
        if (font.width(text) <= maxWidth) {
            return text;
        }

        // Reserves room for the ellipsis. Characters are added until the width exceeds the limit;
        // the character that crossed it is removed and "..." is appended.
        int limit = Math.max(0, maxWidth - font.width(ellipsis));
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            builder.append(text.charAt(i));
            if (font.width(builder.toString()) > limit) {
                builder.setLength(Math.max(0, builder.length() - 1));
                return builder + ellipsis;
            }
        }
        return text;
    }

    private static int withAlpha(int color, int alpha) {
        // Clamps alpha to 0..255 and replaces the top byte of the ARGB colour, keeping its RGB.
        return (Mth.clamp(alpha, 0, 255) << 24) | (color & 0x00FFFFFF);
    }
}
