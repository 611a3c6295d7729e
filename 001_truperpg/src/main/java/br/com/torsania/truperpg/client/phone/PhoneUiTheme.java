/*
 * Paints every part of a phone-style overlay into a GuiGraphicsExtractor: the frame and status
 * bar, the home icon row, profile, tab bar, wiki, chat, list rows, buttons and modals. Positions
 * come from a PhoneLayout, so a screen typically calls drawPhoneFrame first, then the body of one
 * app, then overlays such as drawStatusLine or drawModal. Accent, text and status colors, the
 * background gradient and the wallpaper are read from PhoneSettingsClient on each call, so a
 * settings change shows on the next frame. Text is shrunk by textScale or deriveTextScale and cut
 * to width by fitWidth, which measures in unscaled font pixels. Public geometry helpers such as
 * modalBounds, wikiDetailListTop and homeIconY give input code the same rectangles the draw
 * methods paint.
 */
package br.com.torsania.truperpg.client.phone;

import br.com.torsania.truperpg.client.screen.SiteAvatarCache;
import br.com.torsania.truperpg.wiki.WikiCatalog;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.joml.Matrix3x2fStack;

/**
 * Only static members and a private constructor; the shared formatter and the home icon list are
 * immutable, and settings and images are read through PhoneSettingsClient and SiteAvatarCache.
 */
public final class PhoneUiTheme {
    public static final int FRAME = 0xFF2C2C2E;
    public static final int BEZEL = 0xFF1C1C1E;
    public static final int TEXT_MUTED = 0xFFAEAEB2;

    public static final int GOLD = 0xFFFFD54F;

    public static final int RED = 0xFFFF6B6B;

    public static final int GREEN = 0xFF30D158;

    /**
     * Packed ARGB like every color here, with alpha in the top byte; drawCard uses this pair for
     * the row fill and its border.
     */
    public static final int ROW_BG = 0xAA1C1C2E;
    public static final int ROW_BORDER = 0x55FFFFFF;
    public static final int HEADER_TEXT = 0xFFFFFFFF;

    /**
     * drawModal fills the whole outer phone rectangle with this before it draws the dialog panel.
     */
    public static final int MODAL_OVERLAY = 0xAA000000;

    public static final int MODAL_BG = 0xFF1E1E24;

    public static final int MODAL_BORDER = 0xFF0A84FF;
    /**
     * Two-digit hour and minute on a 24-hour clock; DateTimeFormatter is immutable and
     * thread-safe, so one instance serves every frame.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");

    /**
     * List order is screen order: drawHomeApps and homeIconBounds both put entry i at startX + i *
     * (iconSize + gapX), so index 0 is the leftmost icon. Click handling that passes an index to
     * homeIconHitbox must use this same order. List.of makes the list unmodifiable.
     */
    public static final List<HomeIcon> HOME_ICONS = List.of(
            new HomeIcon(PhoneApp.PROFILE, "Perfil", "Perfil", "P", 0xFF0A84FF, 0xFF005BBB),
            new HomeIcon(PhoneApp.SHOP, "Shop", "Shop", "S", 0xFF30D158, 0xFF1E9E47),
            new HomeIcon(PhoneApp.MAILBOX, "Mochila", "Mochila", "M", 0xFFFF9F0A, 0xFFCC7A00),
            new HomeIcon(PhoneApp.MESSAGES, "Mensagens", "Msgs", "C", 0xFFFF375F, 0xFFCC0033),
            new HomeIcon(PhoneApp.WIKI, "Wiki", "Wiki", "W", 0xFFBF5AF2, 0xFF8E44AD)
    );

    /**
     * drawHomeIcon forwards app, topColor and bottomColor to PhoneAppIcons.draw; the colors are
     * the ARGB ends of that icon's gradient.
     */
    public record HomeIcon(PhoneApp app, String label, String shortLabel, String glyph, int topColor, int bottomColor) {
    }

    private PhoneUiTheme() {
    }

    /**
     * Not cached, so each accessor below reads whatever snapshot the settings client holds right
     * now.
     */
    private static PhoneSettingsClient.PhoneThemeSnapshot theme() {
        return PhoneSettingsClient.get();
    }

    public static int accent() {
        return theme().accent();
    }

    public static int text() {
        return theme().text();
    }

    public static int statusText() {
        return theme().status();
    }

    /**
     * Clamps to the range 0.45 to 1.0: a layout scale of 0.3 gives 0.45 and 1.6 gives 1.0, so text
     * never grows past native font size.
     */
    public static float textScale(float layoutScale) {
        return Math.max(0.45F, Math.min(1.0F, layoutScale));
    }

    /**
     * Treats a 120 by 14 box as the size where text is full size; the tighter ratio wins. Example:
     * 90x20 gives min(0.75, 1.43) = 0.75, and a 40x40 box gives min(0.33, 2.86), which is clamped
     * up to 0.45.
     */
    private static float deriveTextScale(int widgetWidth, int widgetHeight) {
        float s = Math.min(widgetWidth / 120.0F, widgetHeight / 14.0F);
        return Math.max(0.45F, Math.min(1.0F, s));
    }

    /**
     * At 0.99 or above the text is drawn directly with no matrix work. Otherwise it translates
     * before scaling so x and y stay in screen pixels while the glyphs drawn at the local origin
     * shrink. The push and pop pair restores the pose, so later draws are not scaled.
     */
    public static void scaledText(GuiGraphicsExtractor g, Font font, String text, int x, int y, int color, float txtScale) {
        if (txtScale >= 0.99F) {
            g.text(font, text, x, y, color);
            return;
        }
        Matrix3x2fStack pose = g.pose();
        pose.pushMatrix();
        pose.translate((float) x, (float) y);
        pose.scale(txtScale, txtScale);
        g.text(font, text, 0, 0, color);
        pose.popMatrix();
    }

    /**
     * On-screen width after scaling, used for centering and right alignment; a 50-pixel string at
     * 0.7 yields 35.
     */
    private static int scaledFontWidth(Font font, String text, float txtScale) {
        return Math.round(font.width(text) * txtScale);
    }

    /**
     * maxPixelWidth is in unscaled font pixels, which is why callers pass their screen budget
     * divided by the text scale. Null or blank gives "". Otherwise the text is trimmed, with
     * newlines made spaces, so only one line is ever returned. If it is still too wide, characters
     * are dropped from the end until the rest plus "..." fits. Each prefix is measured again on
     * every step, so cost grows with the string's length.
     */
    private static String fitWidth(Font font, String value, int maxPixelWidth) {
        if (value == null || value.isBlank()) {
            return "";
        }
        String trimmed = value.trim().replace('\n', ' ');
        if (font.width(trimmed) <= maxPixelWidth) {
            return trimmed;
        }
        String ellipsis = "...";
        int ellipsisW = font.width(ellipsis);
        int available = maxPixelWidth - ellipsisW;
        // When the ellipsis alone fills the budget, just "..." is returned, even if it is wider
        // than maxPixelWidth.
        if (available <= 0) {
            return ellipsis;
        }
        int end = trimmed.length();
        // Example: budget 30 with a 9-pixel ellipsis leaves 21; the prefix shrinks one character
        // at a time until it measures 21 or less, and it can shrink to nothing, leaving only
        // "...".
        while (end > 0 && font.width(trimmed.substring(0, end)) > available) {
            end--;
        }
        return trimmed.substring(0, end) + ellipsis;
    }

    /**
     * Later fills paint over earlier ones, so the order matters: the bezel, 4 scaled pixels larger
     * on each side, goes first, then the frame, the screen gradient, the island, the status bar
     * and the home indicator. App content drawn before this call would be hidden by the
     * background.
     */
    public static void drawPhoneFrame(GuiGraphicsExtractor graphics, PhoneLayout layout) {
        drawRoundedPanel(graphics, layout.x() - layout.scale(4), layout.y() - layout.scale(4),
                layout.width() + layout.scale(8), layout.height() + layout.scale(8), BEZEL);
        drawRoundedPanel(graphics, layout.x(), layout.y(), layout.width(), layout.height(), FRAME);
        drawScreenBackground(graphics, layout);
        drawDynamicIsland(graphics, layout);
        drawStatusBar(graphics, Minecraft.getInstance().font, layout);
        drawHomeIndicator(graphics, layout);
    }

    /**
     * The fade is drawn first so the icons sit on top of the darkened strip rather than under it.
     */
    public static void drawHomeApps(GuiGraphicsExtractor graphics, Font font, PhoneLayout layout) {
        drawHomeBottomFade(graphics, layout);
        int iconSize = layout.homeIconSize();
        int gapX = layout.homeIconGapX();
        int startX = layout.homeRowStartX();
        int startY = layout.homeGridTop();
        for (int i = 0; i < HOME_ICONS.size(); i++) {
            HomeIcon icon = HOME_ICONS.get(i);
            int x = startX + i * (iconSize + gapX);
            drawHomeIcon(graphics, font, x, startY, iconSize, icon);
        }
    }

    /**
     * The title is centered in the span that starts 60 scaled pixels right of innerLeft and ends 4
     * scaled pixels left of innerRight, so the left part of the header stays free of text. The
     * divider is a 1-pixel line at headerBottom.
     */
    public static void drawAppHeader(GuiGraphicsExtractor graphics, Font font, PhoneLayout layout, PhoneApp app) {
        float ts = textScale(layout.scaleFactor());
        String title = app.title();
        scaledFontWidth(font, title, ts);
        int rightEdge = layout.innerRight() - layout.scale(4);
        int leftEdge = layout.innerLeft() + layout.scale(60);
        int availableW = rightEdge - leftEdge;
        int centerX = leftEdge + availableW / 2;
        // Example: availableW 100 at ts 0.8 allows 125 font pixels, which render as 100 screen
        // pixels.
        String fitted = fitWidth(font, title, Math.round(availableW / ts));
        int fittedW = scaledFontWidth(font, fitted, ts);
        scaledText(graphics, font, fitted, centerX - fittedW / 2, layout.statusBottom() + layout.scale(3), HEADER_TEXT, ts);
        graphics.fill(layout.innerLeft(), layout.headerBottom(), layout.innerRight(), layout.headerBottom() + 1, 0x33FFFFFF);
    }

    /**
     * The chip is right-aligned just below the status bar. Its width is the scaled label plus 18
     * scaled pixels, capped at half the inner width. The label is fitted again to the chip width
     * minus that 18, so a capped chip shows a truncated amount.
     */
    public static void drawWalletChip(GuiGraphicsExtractor graphics, Font font, PhoneLayout layout, double coins) {
        float ts = textScale(layout.scaleFactor());
        String amount = formatCoins(coins);
        String label = amount + " moedas";

        int maxChipW = layout.innerWidth() / 2;
        int idealW = scaledFontWidth(font, label, ts) + layout.scale(18);
        int chipW = Math.min(idealW, maxChipW);
        int chipH = layout.scale(14);
        int chipX = layout.innerRight() - chipW - layout.scale(4);
        int chipY = layout.statusBottom() + layout.scale(2);
        // The same rectangle is painted twice with translucent colors, so their alpha stacks; the
        // dark fill inset by one pixel then leaves only a 1-pixel rim of the border colors.
        drawRoundedPanel(graphics, chipX, chipY, chipW, chipH, 0x55FFD54F);
        drawRoundedPanel(graphics, chipX, chipY, chipW, chipH, 0xCCFFB300);
        graphics.fill(chipX + 1, chipY + 1, chipX + chipW - 1, chipY + chipH - 1, 0xDD2A2200);

        // Fit label within chip
        String fittedLabel = fitWidth(font, label, Math.round((chipW - layout.scale(18)) / ts));
        scaledText(graphics, font, "◆", chipX + layout.scale(5), chipY + layout.scale(3), GOLD, ts);
        scaledText(graphics, font, fittedLabel, chipX + layout.scale(14), chipY + layout.scale(3), GOLD, ts);
    }

    /**
     * Stacks four blocks down the content area: a 96-scaled hero with avatar, name and optional
     * role badge, the bio panel, three stat chips and the compact wallet. Each block's y comes
     * from the bottom of the one above, so changing one height shifts everything below it. The
     * avatar image is requested every frame before drawRectCover paints it, with the username
     * passed along.
     */
    public static void drawProfileScreen(GuiGraphicsExtractor graphics, Font font, PhoneLayout layout,
                                         String avatarUrl, String username, String role, double coins, String bio,
                                         int friendCount, int purchaseCount, int messageCount) {
        float ts = textScale(layout.scaleFactor());
        int pad = layout.scale(6);
        int x = layout.innerLeft() + pad;
        int w = layout.innerWidth() - pad * 2;
        int y = layout.contentTop() + layout.scale(2);

        int heroH = layout.scale(96);
        drawGlassPanel(graphics, x, y, w, heroH);

        int avatarSize = layout.scale(40);
        int avatarX = layout.centerX() - avatarSize / 2;
        int avatarY = y + layout.scale(8);
        drawAvatarRing(graphics, avatarX, avatarY, avatarSize);
        SiteAvatarCache.request(avatarUrl);
        SiteAvatarCache.drawRectCover(graphics, font, avatarUrl, avatarX, avatarY, avatarSize, avatarSize, username);

        String name = fitWidth(font, username, Math.round((w - layout.scale(8)) / ts));
        int nameY = avatarY + avatarSize + layout.scale(7);
        scaledText(graphics, font, name, layout.centerX() - scaledFontWidth(font, name, ts) / 2, nameY, HEADER_TEXT, ts);
        if (role != null && !role.isBlank()) {
            drawBadgeCentered(graphics, font, layout.centerX(), nameY + layout.scale(12), role, ts);
        }

        int bioY = y + heroH + layout.scale(6);
        int bioH = layout.scale(34);
        drawGlassPanel(graphics, x, bioY, w, bioH);
        // A blank bio is replaced by a placeholder; fitWidth then flattens the bio to one
        // truncated line.
        String bioLine = (bio == null || bio.isBlank()) ? "Sem bio no site." : bio;
        String fittedBio = fitWidth(font, bioLine, Math.round((w - layout.scale(16)) / ts));
        scaledText(graphics, font, fittedBio, x + layout.scale(8), bioY + layout.scale(8), TEXT_MUTED, ts);

        int statsY = bioY + bioH + layout.scale(8);
        // Three chips share the width left after two 4-scaled gaps. Example: w 150 at scale 1
        // gives chips of 47 at x, x+51 and x+102, ending at x+149 because integer division drops
        // the remainder.
        int chipW = (w - layout.scale(8)) / 3;
        drawStatChip(graphics, font, x, statsY, chipW, layout.scale(28), String.valueOf(friendCount), "Amigos", ts);
        drawStatChip(graphics, font, x + chipW + layout.scale(4), statsY, chipW, layout.scale(28), String.valueOf(purchaseCount), "Compras", ts);
        drawStatChip(graphics, font, x + (chipW + layout.scale(4)) * 2, statsY, chipW, layout.scale(28), String.valueOf(messageCount), "Msgs", ts);

        drawWalletChipCompact(graphics, font, x, statsY + layout.scale(34), w, coins, ts);
    }

    /**
     * Splits the inner width minus 8 scaled pixels equally, so the pixels lost to integer division
     * collect at the right end. Each tab is drawn 2 pixels narrower than its slot to leave a gap.
     * An out-of-range selected index simply highlights no tab; the active tab takes the accent
     * border and white text.
     */
    public static void drawTabBar(GuiGraphicsExtractor graphics, Font font, PhoneLayout layout, String[] tabs, int selected) {
        float ts = textScale(layout.scaleFactor());
        int tabCount = tabs.length;
        int totalW = layout.innerWidth() - layout.scale(8);
        int tabW = totalW / tabCount;
        int x0 = layout.innerLeft() + layout.scale(4);
        int y = layout.tabsTop();
        int h = layout.scale(18);

        for (int i = 0; i < tabCount; i++) {
            int x = x0 + i * tabW;
            boolean active = i == selected;
            int bg = active ? 0x880A84FF : 0x44000000;
            int border = active ? accent() : 0x33FFFFFF;
            drawRoundedPanel(graphics, x, y, tabW - 2, h, border);
            graphics.fill(x + 1, y + 1, x + tabW - 3, y + h - 1, bg);
            String label = fitWidth(font, tabs[i], Math.round((tabW - 2) / ts));
            scaledText(graphics, font, label,
                    x + (tabW - 2 - scaledFontWidth(font, label, ts)) / 2,
                    y + layout.scale(5), active ? HEADER_TEXT : TEXT_MUTED, ts);
        }
    }

    /**
     * Same drawing as drawProfileScreen with all three counters shown as 0.
     */
    public static void drawProfileCard(GuiGraphicsExtractor graphics, Font font, PhoneLayout layout,
                                       String avatarUrl, String username, String role, double coins, String bio) {
        drawProfileScreen(graphics, font, layout, avatarUrl, username, role, coins, bio, 0, 0, 0);
    }

    /**
     * Uses fixed pixel offsets (16 tall, diamond at +8, label at +18) rather than layout.scale,
     * unlike the rest of the profile.
     */
    private static void drawWalletChipCompact(GuiGraphicsExtractor graphics, Font font, int x, int y, int w, double coins, float ts) {
        int chipH = 16;
        drawGlassPanel(graphics, x, y, w, chipH);
        String label = fitWidth(font, formatCoins(coins) + " moedas disponiveis", Math.round((w - 20) / ts));
        scaledText(graphics, font, "◆", x + 8, y + 4, GOLD, ts);
        scaledText(graphics, font, label, x + 18, y + 4, GOLD, ts);
    }

    /**
     * Value and label are fitted to w - 4 and centered separately, at y+4 and y+16.
     */
    private static void drawStatChip(GuiGraphicsExtractor graphics, Font font, int x, int y, int w, int h,
                                      String value, String label, float ts) {
        drawGlassPanel(graphics, x, y, w, h);
        String fittedVal = fitWidth(font, value, Math.round((w - 4) / ts));
        String fittedLabel = fitWidth(font, label, Math.round((w - 4) / ts));
        scaledText(graphics, font, fittedVal, x + (w - scaledFontWidth(font, fittedVal, ts)) / 2, y + 4, HEADER_TEXT, ts);
        scaledText(graphics, font, fittedLabel, x + (w - scaledFontWidth(font, fittedLabel, ts)) / 2, y + 16, TEXT_MUTED, ts);
    }

    /**
     * Locale.ROOT keeps the uppercase result independent of the default locale. The label gets a
     * 60-pixel screen budget, divided by ts for fitWidth, and the chip is 12 pixels wider than the
     * text, giving 6 pixels of padding on each side.
     */
    private static void drawBadgeCentered(GuiGraphicsExtractor graphics, Font font, int centerX, int y, String role, float ts) {
        String label = fitWidth(font, role.toUpperCase(Locale.ROOT), Math.round(60.0F / ts));
        int chipH = 12;
        int chipW = scaledFontWidth(font, label, ts) + 12;
        int chipX = centerX - chipW / 2;
        drawRoundedPanel(graphics, chipX, y, chipW, chipH, 0xCCFFB300);
        graphics.fill(chipX + 1, y + 1, chipX + chipW - 1, y + chipH - 1, 0xAAE67E22);
        scaledText(graphics, font, label, chipX + 6, y + 2, HEADER_TEXT, ts);
    }

    public static void drawTabBarBackdrop(GuiGraphicsExtractor graphics, PhoneLayout layout, int y, int height) {
        int x = layout.innerLeft() + layout.scale(2);
        int w = layout.innerWidth() - layout.scale(4);
        drawGlassPanel(graphics, x, y, w, height);
    }

    /**
     * Row padding and gap scale with the layout, but the 28-pixel icon does not; at scale 1 this
     * is 4 + 28 + 8 = 40. shopRowIconX uses the same 4-scaled pad, so the text starts right after
     * the icon and the gap.
     */
    public static int shopRowTextInset(PhoneLayout layout) {
        int rowPad = layout.scale(4);
        int iconSize = 28;
        int gap = layout.scale(8);
        return rowPad + iconSize + gap;
    }

    public static int shopRowIconX(int rowLeft, PhoneLayout layout) {
        return rowLeft + layout.scale(4);
    }

    /**
     * Four 1-pixel strips draw a square outline two pixels outside the avatar, leaving a 1-pixel
     * gap between the outline and the image.
     */
    private static void drawAvatarRing(GuiGraphicsExtractor graphics, int x, int y, int size) {
        graphics.fill(x - 2, y - 2, x + size + 2, y - 1, 0xCCFFFFFF);
        graphics.fill(x - 2, y + size + 1, x + size + 2, y + size + 2, 0xCCFFFFFF);
        graphics.fill(x - 2, y - 1, x - 1, y + size + 1, 0xCCFFFFFF);
        graphics.fill(x + size + 1, y - 1, x + size + 2, y + size + 1, 0xCCFFFFFF);
    }

    public static void drawRoundedPanelPublic(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int color) {
        drawRoundedPanel(graphics, x, y, width, height, color);
    }

    /**
     * A translucent rounded rim with a darker fill inset by one pixel; most panels here are built
     * from this.
     */
    private static void drawGlassPanel(GuiGraphicsExtractor graphics, int x, int y, int w, int h) {
        drawRoundedPanel(graphics, x, y, w, h, 0x44FFFFFF);
        graphics.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0xAA1A1A22);
    }

    /**
     * One horizontal line per pixel row, black with alpha rising linearly from 0 at homeFadeTop
     * toward 180 at innerBottom. Example: over 60 rows, row 30 has t = 0.5 and alpha 90. The
     * max(1, ...) keeps the divisor nonzero.
     */
    private static void drawHomeBottomFade(GuiGraphicsExtractor graphics, PhoneLayout layout) {
        int top = layout.homeFadeTop();
        int bottom = layout.innerBottom();
        for (int y = top; y < bottom; y++) {
            float t = (float) (y - top) / Math.max(1, bottom - top);
            int alpha = (int) (t * 180.0F);
            graphics.fill(layout.innerLeft(), y, layout.innerRight(), y + 1, alpha << 24);
        }
    }

    /**
     * Renders one line of message text. The width is capped at maxW and at 78 percent of the span
     * between the bounds. Example: a 200-pixel span with maxW 180 gives min(180, 156) = 156, and
     * the text budget is (156 - 12) / ts. Your own messages are right-aligned to rightBound;
     * others sit at leftBound, and a non-blank sender adds a gold name row, making the bubble 24
     * tall instead of 20.
     */
    public static void drawChatBubble(GuiGraphicsExtractor graphics, Font font,
                                       int leftBound, int rightBound, int y, int maxW,
                                       String sender, String content, boolean mine, float ts) {
        int bubbleColor = mine ? 0xFF0A84FF : 0xAA2C2C2E;
        int textColor = mine ? HEADER_TEXT : text();
        int availMax = rightBound - leftBound;
        int effectiveMax = Math.min(maxW, Math.round(availMax * 0.78F));
        String line = fitWidth(font, content, Math.round((effectiveMax - 12) / ts));
        // The text plus 16 pixels of padding, never wider than effectiveMax.
        int bubbleW = Math.min(effectiveMax, scaledFontWidth(font, line, ts) + 16);
        int bubbleH = (!mine && sender != null && !sender.isBlank()) ? 24 : 20;
        int bubbleX = mine ? rightBound - bubbleW : leftBound;
        drawRoundedPanel(graphics, bubbleX, y, bubbleW, bubbleH, bubbleColor);
        if (!mine && sender != null && !sender.isBlank()) {
            scaledText(graphics, font, fitWidth(font, sender, Math.round((bubbleW - 12) / ts)),
                    bubbleX + 6, y + 2, GOLD, ts);
            scaledText(graphics, font, line, bubbleX + 6, y + 12, textColor, ts);
        } else {
            scaledText(graphics, font, line, bubbleX + 6, y + 6, textColor, ts);
        }
    }

    /**
     * The thumbnail is a square height - 6 scaled pixels wide, with the title and mod name in a
     * column to its right. Both are fitted to the space left before the row's right edge.
     */
    public static void drawWikiListRow(GuiGraphicsExtractor graphics, Font font, PhoneLayout layout,
                                        int x, int y, int width, int height, WikiCatalog.WikiSummary wiki) {
        float ts = textScale(layout.scaleFactor());
        drawGlassPanel(graphics, x, y, width, height);
        int thumb = height - layout.scale(6);
        int thumbX = x + layout.scale(4);
        int thumbY = y + layout.scale(3);
        SiteAvatarCache.request(wiki.coverImage());
        SiteAvatarCache.drawRect(graphics, font, wiki.coverImage(), thumbX, thumbY, thumb, thumb, wiki.modName());
        int textX = thumbX + thumb + layout.scale(6);
        int textAvail = x + width - textX - layout.scale(4);
        scaledText(graphics, font, fitWidth(font, wiki.title(), Math.round(textAvail / ts)),
                textX, y + layout.scale(8), text(), ts);
        scaledText(graphics, font, fitWidth(font, wiki.modName(), Math.round(textAvail / ts)),
                textX, y + layout.scale(20), TEXT_MUTED, ts);
    }

    /**
     * Banner plus meta strip form the detail hero; the tab and list tops below are derived from
     * these, so changing a height here moves the hero, the info panel and the gallery together.
     */
    public static int wikiDetailBannerHeight(PhoneLayout layout) {
        return layout.scale(36);
    }

    public static int wikiDetailMetaHeight(PhoneLayout layout) {
        return layout.scale(28);
    }

    public static int wikiDetailHeroHeight(PhoneLayout layout) {
        return wikiDetailBannerHeight(layout) + wikiDetailMetaHeight(layout);
    }

    /**
     * Tabs start 10 scaled pixels under the hero, and wikiDetailListTop puts the list 24 scaled
     * pixels under the tabs.
     */
    public static int wikiDetailTabsTop(PhoneLayout layout) {
        return layout.contentTop() + wikiDetailHeroHeight(layout) + layout.scale(10);
    }

    public static int wikiDetailListTop(PhoneLayout layout) {
        return wikiDetailTabsTop(layout) + layout.scale(24);
    }

    /**
     * The banner fills the full width as a cover image; the glass strip below it holds a 20-scaled
     * cover, centered vertically, with the title in white and the mod name in the accent color.
     */
    public static void drawWikiDetailHero(GuiGraphicsExtractor graphics, Font font, PhoneLayout layout,
                                           WikiCatalog.WikiDetail wiki) {
        float ts = textScale(layout.scaleFactor());
        int x = layout.innerLeft() + layout.scale(4);
        int w = layout.innerWidth() - layout.scale(8);
        int y = layout.contentTop();
        int bannerH = wikiDetailBannerHeight(layout);
        int metaH = wikiDetailMetaHeight(layout);
        SiteAvatarCache.request(wiki.bannerImage());
        SiteAvatarCache.drawRectCover(graphics, font, wiki.bannerImage(), x, y, w, bannerH, wiki.modName());
        int metaY = y + bannerH;
        drawGlassPanel(graphics, x, metaY, w, metaH);
        int cover = layout.scale(20);
        int coverX = x + layout.scale(4);
        int coverY = metaY + (metaH - cover) / 2;
        SiteAvatarCache.request(wiki.coverImage());
        SiteAvatarCache.drawRectCover(graphics, font, wiki.coverImage(), coverX, coverY, cover, cover, wiki.modName());
        int textX = coverX + cover + layout.scale(6);
        int textAvail = x + w - textX - layout.scale(4);
        scaledText(graphics, font, fitWidth(font, wiki.title(), Math.round(textAvail / ts)),
                textX, metaY + layout.scale(8), HEADER_TEXT, ts);
        scaledText(graphics, font, fitWidth(font, wiki.modName(), Math.round(textAvail / ts)),
                textX, metaY + layout.scale(18), accent(), ts);
    }

    /**
     * A blank description shows a placeholder with no panel. Otherwise a panel runs from the list
     * top to contentBottom, and the text is wrapped inside it with 6 scaled pixels of padding at
     * the current text scale.
     */
    public static void drawWikiDetailInfo(GuiGraphicsExtractor graphics, Font font, PhoneLayout layout,
                                           WikiCatalog.WikiDetail wiki) {
        float ts = textScale(layout.scaleFactor());
        int x = layout.innerLeft() + layout.scale(4);
        int w = layout.innerWidth() - layout.scale(8);
        int y = wikiDetailListTop(layout);
        int maxH = layout.contentBottom() - y;
        if (wiki.description() == null || wiki.description().isBlank()) {
            scaledText(graphics, font, "Sem descricao", x + layout.scale(4), y + layout.scale(4), TEXT_MUTED, ts);
            return;
        }
        drawGlassPanel(graphics, x, y, w, maxH);
        drawWrappedText(graphics, font, x + layout.scale(6), y + layout.scale(6),
                w - layout.scale(12), maxH - layout.scale(10), wiki.description(), text(), ts);
    }

    /**
     * scrollRow counts rows of two, so the first image drawn is scrollRow * 2, and at least one
     * row is always attempted. The return ends both loops once the images run out. Example: 5
     * images with scrollRow 1 draw images 2 and 3, then 4, then stop at index 5.
     */
    public static void drawWikiGalleryGrid(GuiGraphicsExtractor graphics, Font font, PhoneLayout layout,
                                            WikiCatalog.WikiDetail wiki, int scrollRow) {
        float ts = textScale(layout.scaleFactor());
        int x = layout.innerLeft() + layout.scale(4);
        int w = layout.innerWidth() - layout.scale(8);
        int y = wikiDetailListTop(layout);
        int bottom = layout.contentBottom();
        List<WikiCatalog.WikiImage> images = wiki.images();
        if (images.isEmpty()) {
            scaledText(graphics, font, "Sem imagens", x + layout.scale(4), y + layout.scale(4), TEXT_MUTED, ts);
            return;
        }
        int cell = layout.scale(34);
        int gap = layout.scale(4);
        int cols = 2;
        int rowH = cell + gap;
        int maxRows = Math.max(1, (bottom - y) / rowH);
        int startIndex = scrollRow * cols;
        for (int row = 0; row < maxRows; row++) {
            for (int col = 0; col < cols; col++) {
                int index = startIndex + row * cols + col;
                if (index >= images.size()) {
                    return;
                }
                WikiCatalog.WikiImage image = images.get(index);
                SiteAvatarCache.request(image.path());
                int cellX = x + col * (cell + gap);
                int cellY = y + row * rowH;
                SiteAvatarCache.drawRect(graphics, font, image.path(), cellX, cellY, cell, cell, image.caption());
                // The caption is laid over the lower part of the cell, 8 pixels above its bottom
                // edge.
                if (image.caption() != null && !image.caption().isBlank()) {
                    scaledText(graphics, font, fitWidth(font, image.caption(), Math.round((cell - 4) / ts)),
                            cellX + 2, cellY + cell - 8, HEADER_TEXT, ts);
                }
            }
        }
    }

    /**
     * Rounds up for the two-column grid: 5 images give 3 rows and 4 give 2, which callers can use
     * to limit scrollRow.
     */
    public static int wikiGalleryRowCount(WikiCatalog.WikiDetail wiki) {
        if (wiki.images().isEmpty()) {
            return 0;
        }
        return (wiki.images().size() + 1) / 2;
    }

    /**
     * The number is shown 1-based in the accent color at the left; the title and author share a
     * budget of width - 24 screen pixels, converted to font pixels.
     */
    public static void drawWikiTopicRow(GuiGraphicsExtractor graphics, Font font, int x, int y, int width, int height,
                                         WikiCatalog.WikiTopic topic, int index, float ts) {
        drawGlassPanel(graphics, x, y, width, height);
        scaledText(graphics, font, String.valueOf(index + 1), x + 6, y + 8, accent(), ts);
        int textAvail = Math.round((width - 24) / ts);
        scaledText(graphics, font, fitWidth(font, topic.title(), textAvail), x + 18, y + 6, text(), ts);
        scaledText(graphics, font, fitWidth(font, topic.authorName(), textAvail), x + 18, y + 18, TEXT_MUTED, ts);
    }

    /**
     * A 46-scaled header shows the mod name, topic title and author; below it a body panel reaches
     * 6 scaled pixels above contentBottom. The text is wrapped again on every frame and drawn from
     * lineOffset. When images exist, 52 scaled pixels at the bottom of the panel are kept free for
     * a thumbnail row. An offset past the last line draws no text and no placeholder.
     */
    public static void drawWikiTopicView(GuiGraphicsExtractor graphics, Font font, PhoneLayout layout,
                                          WikiCatalog.WikiRef wiki, WikiCatalog.WikiTopicDetail topic,
                                          List<WikiCatalog.WikiImage> images, int lineOffset) {
        float ts = textScale(layout.scaleFactor());
        int x = layout.innerLeft() + layout.scale(6);
        int w = layout.innerWidth() - layout.scale(12);
        int headerH = layout.scale(46);
        int headerY = layout.contentTop() + layout.scale(2);
        drawGlassPanel(graphics, x, headerY, w, headerH);
        int textX = x + layout.scale(8);
        int textY = headerY + layout.scale(6);
        int headerTextAvail = Math.round((w - layout.scale(16)) / ts);
        scaledText(graphics, font, fitWidth(font, wiki.modName(), headerTextAvail),
                textX, textY, accent(), ts);
        scaledText(graphics, font, fitWidth(font, topic.title(), headerTextAvail),
                textX, textY + layout.scale(12), HEADER_TEXT, ts);
        scaledText(graphics, font, fitWidth(font, "por " + topic.authorName(), headerTextAvail),
                textX, textY + layout.scale(24), TEXT_MUTED, ts);

        int panelTop = headerY + headerH + layout.scale(6);
        int galleryReserve = images != null && !images.isEmpty() ? layout.scale(52) : 0;
        int panelBottom = layout.contentBottom() - layout.scale(6);
        drawGlassPanel(graphics, x, panelTop, w, panelBottom - panelTop);

        int contentX = x + layout.scale(8);
        int contentY = panelTop + layout.scale(8);
        int contentW = w - layout.scale(16);
        int textH = panelBottom - contentY - galleryReserve - layout.scale(8);
        // At least 10 pixels and not multiplied by ts, so line spacing stays fixed while the
        // glyphs shrink.
        int lineH = Math.max(10, font.lineHeight + 2);
        int maxLines = Math.max(1, textH / lineH);
        List<String> lines = wrapLines(font, topic.contentPlain(), Math.round(contentW / ts));
        if (lines.isEmpty()) {
            scaledText(graphics, font, "Nenhum conteudo.", contentX, contentY, TEXT_MUTED, ts);
        } else {
            int lineY = contentY;
            for (int i = lineOffset; i < lines.size() && (i - lineOffset) < maxLines; i++) {
                scaledText(graphics, font, lines.get(i), contentX, lineY, text(), ts);
                lineY += lineH;
            }
        }

        if (images != null && !images.isEmpty()) {
            int thumb = layout.scale(40);
            int gap = layout.scale(6);
            int cellY = panelBottom - galleryReserve + layout.scale(4);
            // At most the first three images get a thumbnail, laid out left to right.
            int cols = Math.min(3, images.size());
            for (int i = 0; i < cols; i++) {
                WikiCatalog.WikiImage image = images.get(i);
                SiteAvatarCache.request(image.path());
                SiteAvatarCache.drawRectCover(graphics, font, image.path(),
                        contentX + i * (thumb + gap), cellY, thumb, thumb, image.caption());
            }
        }
    }

    /**
     * Greedy word wrap: words split on runs of whitespace, so newlines collapse into spaces. A
     * word wider than maxWidth on its own still gets a line of its own, unbroken. Null or blank
     * text gives an empty list.
     */
    private static List<String> wrapLines(Font font, String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        if (text == null || text.isBlank()) {
            return lines;
        }
        String[] words = text.trim().split("\\s+");
        StringBuilder current = new StringBuilder();
        for (String word : words) {
            String candidate = current.isEmpty() ? word : current + " " + word;
            if (font.width(candidate) <= maxWidth) {
                current = new StringBuilder(candidate);
            } else {
                if (!current.isEmpty()) {
                    lines.add(current.toString());
                }
                current = new StringBuilder(word);
            }
        }
        if (!current.isEmpty()) {
            lines.add(current.toString());
        }
        return lines;
    }

    private static int layoutPad(int v) {
        return v;
    }

    /**
     * Defaults to a 10-pixel text inset; the nine-argument overload further down also defaults the
     * strip color to accent().
     */
    public static void drawRow(GuiGraphicsExtractor graphics, Font font, int x, int y, int width, int height,
                               String title, String subtitle, int accentStrip, int titleColor) {
        drawRow(graphics, font, x, y, width, height, title, subtitle, accentStrip, titleColor, 10);
    }

    /**
     * The text scale comes from the row box itself. The 3-pixel accent strip sits 5 pixels left of
     * the text when the inset is over 14, or at x+1 otherwise. Text gets width minus twice the
     * inset, so the right margin mirrors the left. Example: a 200x30 row gives min(1.67, 2.14),
     * clamped to 1.0.
     */
    public static void drawRow(GuiGraphicsExtractor graphics, Font font, int x, int y, int width, int height,
                               String title, String subtitle, int accentStrip, int titleColor, int textInsetX) {
        drawCard(graphics, x, y, width, height);
        float ts = deriveTextScale(width, height);
        // Example: an inset of 40 puts the strip at x+35 to x+38, just left of text starting at
        // x+40.
        int stripX = textInsetX > 14 ? x + textInsetX - layoutPad(5) : x + 1;
        graphics.fill(stripX, y + 2, stripX + 3, y + height - 2, accentStrip);
        int textAvail = Math.round((width - textInsetX * 2) / ts);
        scaledText(graphics, font, fitWidth(font, title, textAvail), x + textInsetX, y + 6, titleColor, ts);
        if (subtitle != null && !subtitle.isBlank()) {
            scaledText(graphics, font, fitWidth(font, subtitle, textAvail), x + textInsetX, y + 18, TEXT_MUTED, ts);
        }
    }

    public static void drawRow(GuiGraphicsExtractor graphics, Font font, int x, int y, int width, int height,
                                String title, String subtitle, int titleColor) {
        drawRow(graphics, font, x, y, width, height, title, subtitle, accent(), titleColor);
    }

    /**
     * Centered 40 scaled pixels below the content top; a null or blank message is replaced by a
     * default.
     */
    public static void drawLoading(GuiGraphicsExtractor graphics, Font font, PhoneLayout layout, String message) {
        float ts = textScale(layout.scaleFactor());
        String txt = (message == null || message.isBlank()) ? "Carregando..." : message;
        scaledText(graphics, font, txt,
                layout.centerX() - scaledFontWidth(font, txt, ts) / 2,
                layout.contentTop() + layout.scale(40), TEXT_MUTED, ts);
    }

    /**
     * The title is centered 36 scaled pixels below the content top; the subtitle goes 52 below,
     * only when it is not blank.
     */
    public static void drawEmpty(GuiGraphicsExtractor graphics, Font font, PhoneLayout layout, String title, String subtitle) {
        float ts = textScale(layout.scaleFactor());
        scaledText(graphics, font, title,
                layout.centerX() - scaledFontWidth(font, title, ts) / 2,
                layout.contentTop() + layout.scale(36), text(), ts);
        if (subtitle != null && !subtitle.isBlank()) {
            scaledText(graphics, font, subtitle,
                    layout.centerX() - scaledFontWidth(font, subtitle, ts) / 2,
                    layout.contentTop() + layout.scale(52), TEXT_MUTED, ts);
        }
    }

    /**
     * A blank message draws nothing, not even the divider. Otherwise a 1-pixel divider goes two
     * pixels above text that sits 10 scaled pixels above the inner bottom.
     */
    public static void drawStatusLine(GuiGraphicsExtractor graphics, Font font, PhoneLayout layout, String message, int color) {
        if (message == null || message.isBlank()) {
            return;
        }
        float ts = textScale(layout.scaleFactor());
        int y = layout.innerBottom() - layout.scale(10);
        graphics.fill(layout.innerLeft(), y - 2, layout.innerRight(), y - 1, 0x33FFFFFF);
        int avail = Math.round((layout.innerWidth() - layout.scale(12)) / ts);
        scaledText(graphics, font, fitWidth(font, message, avail), layout.innerLeft() + layout.scale(6), y, color, ts);
    }

    /**
     * Hovering lightens the fill by 12 percent. The border is a rounded panel under a fill inset
     * by one pixel, and a blank label stops after the background. The label is centered on an
     * 8-pixel glyph height times ts; at height 20 and ts 1 it lands at y+6.
     */
    public static void drawButton(GuiGraphicsExtractor graphics, Font font, int x, int y, int width, int height,
                                  String label, int background, int border, int textColor, boolean hovered) {
        int bg = hovered ? lighten(background, 0.12F) : background;
        drawRoundedPanel(graphics, x, y, width, height, border);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, bg);
        if (label == null || label.isBlank()) {
            return;
        }
        float ts = deriveTextScale(width, height);
        String fitted = fitWidth(font, label, Math.round((width - 4) / ts));
        scaledText(graphics, font, fitted,
                x + (width - scaledFontWidth(font, fitted, ts)) / 2,
                y + (height - Math.round(8.0F * ts)) / 2, textColor, ts);
    }

    public static int modalHeight(PhoneLayout layout, boolean showQty) {
        return layout.scale(showQty ? 148 : 118);
    }

    /**
     * Returns {x, y, width, height}; drawModal, modalIconSlot and modalQtyFieldY all read it by
     * these indices. The panel is centered horizontally on the layout and vertically within the
     * outer phone height, with 8 scaled pixels of margin on each side.
     */
    public static int[] modalBounds(PhoneLayout layout, boolean showQty) {
        int modalW = layout.innerWidth() - layout.scale(16);
        int modalH = modalHeight(layout, showQty);
        int modalX = layout.centerX() - modalW / 2;
        int modalY = layout.y() + (layout.height() - modalH) / 2;
        return new int[] {modalX, modalY, modalW, modalH};
    }

    /**
     * Returns {x, y, size} for a 28-scaled square set 8 scaled pixels in from the modal's right
     * edge and 28 below its top.
     */
    public static int[] modalIconSlot(PhoneLayout layout, boolean showQty) {
        int[] bounds = modalBounds(layout, showQty);
        int slot = layout.scale(28);
        int slotX = bounds[0] + bounds[2] - slot - layout.scale(8);
        int slotY = bounds[1] + layout.scale(28);
        return new int[] {slotX, slotY, slot};
    }

    /**
     * 68 scaled pixels below the modal top; drawModal writes the "Quantidade" caption 10 scaled
     * pixels above this y.
     */
    public static int modalQtyFieldY(PhoneLayout layout, boolean showQty) {
        return modalBounds(layout, showQty)[1] + layout.scale(68);
    }

    /**
     * Dims the whole phone, then draws the bordered panel from modalBounds and a gold title. Each
     * line is fitted to modalW minus 44 scaled pixels and moves down a fixed 11 unscaled pixels.
     * When showQty is set, only the quantity caption is drawn here.
     */
    public static void drawModal(GuiGraphicsExtractor graphics, Font font, PhoneLayout layout,
                                 String title, List<String> lines, boolean showQty) {
        float ts = textScale(layout.scaleFactor());
        graphics.fill(layout.x(), layout.y(), layout.outerRight(), layout.outerBottom(), MODAL_OVERLAY);

        int[] bounds = modalBounds(layout, showQty);
        int modalX = bounds[0];
        int modalY = bounds[1];
        int modalW = bounds[2];
        int modalH = bounds[3];
        drawRoundedPanel(graphics, modalX, modalY, modalW, modalH, MODAL_BORDER);
        graphics.fill(modalX + 1, modalY + 1, modalX + modalW - 1, modalY + modalH - 1, MODAL_BG);
        int titleAvail = Math.round((modalW - layout.scale(20)) / ts);
        scaledText(graphics, font, fitWidth(font, title, titleAvail),
                modalX + layout.scale(10), modalY + layout.scale(10), GOLD, ts);

        int textMaxW = modalW - layout.scale(44);
        int lineY = modalY + layout.scale(26);
        for (String line : lines) {
            scaledText(graphics, font, fitWidth(font, line, Math.round(textMaxW / ts)),
                    modalX + layout.scale(10), lineY, text(), ts);
            lineY += 11;
        }

        if (showQty) {
            scaledText(graphics, font, "Quantidade",
                    modalX + layout.scale(10),
                    modalQtyFieldY(layout, showQty) - layout.scale(10), TEXT_MUTED, ts);
        }
    }

    /**
     * Public form that draws at full text size.
     */
    public static void drawWrappedText(GuiGraphicsExtractor graphics, Font font, int x, int y, int maxW, int maxH, String content, int color) {
        drawWrappedText(graphics, font, x, y, maxW, maxH, content, color, 1.0F);
    }

    /**
     * Wraps greedily while drawing, with the wrap width in font pixels (maxW / txtScale) and a
     * fixed line height. After each break it stops once lineY passes y + maxH, so the word that
     * caused the break is not drawn. A line that starts exactly at y + maxH is still drawn, so
     * text can reach about one line below maxH.
     */
    private static void drawWrappedText(GuiGraphicsExtractor graphics, Font font, int x, int y, int maxW, int maxH,
                                        String content, int color, float txtScale) {
        if (content == null || content.isBlank()) {
            return;
        }
        int wrapWidth = Math.round(maxW / txtScale);
        String[] words = content.split("\\s+");
        StringBuilder line = new StringBuilder();
        int lineH = Math.max(10, font.lineHeight + 2);
        int lineY = y;
        for (String word : words) {
            String candidate = line.isEmpty() ? word : line + " " + word;
            if (font.width(candidate) > wrapWidth && !line.isEmpty()) {
                scaledText(graphics, font, line.toString(), x, lineY, color, txtScale);
                lineY += lineH;
                line = new StringBuilder(word);
                if (lineY > y + maxH) {
                    return;
                }
            } else {
                line = new StringBuilder(candidate);
            }
        }
        if (!line.isEmpty() && lineY <= y + maxH) {
            scaledText(graphics, font, line.toString(), x, lineY, color, txtScale);
        }
    }

    /**
     * Returns the left x of the icon at index, worked out from PhoneLayout.of(screenWidth,
     * screenHeight) with the same formula drawHomeApps uses, so clicks can be tested against what
     * was painted.
     */
    public static int homeIconHitbox(int screenWidth, int screenHeight, int index) {
        PhoneLayout layout = PhoneLayout.of(screenWidth, screenHeight);
        int[] bounds = homeIconBounds(layout, index);
        return bounds[0];
    }

    public static int homeIconY(int screenWidth, int screenHeight, int index) {
        return homeIconBounds(PhoneLayout.of(screenWidth, screenHeight), index)[1];
    }

    public static int homeIconSize(int screenWidth, int screenHeight) {
        return PhoneLayout.of(screenWidth, screenHeight).homeIconSize();
    }

    /**
     * The icon size plus 4 pixels, giving the clickable area slightly more height than the icon.
     */
    public static int homeIconHitHeight(int screenWidth, int screenHeight) {
        return homeIconSize(screenWidth, screenHeight) + 4;
    }

    /**
     * Returns {x, y}; every icon shares the one row at homeGridTop, and the index is not checked
     * against HOME_ICONS.
     */
    private static int[] homeIconBounds(PhoneLayout layout, int index) {
        int iconSize = layout.homeIconSize();
        int gapX = layout.homeIconGapX();
        int startX = layout.homeRowStartX();
        int startY = layout.homeGridTop();
        int x = startX + index * (iconSize + gapX);
        return new int[] {x, startY};
    }

    /**
     * Paints the gradient one pixel row at a time, from backgroundTop to backgroundBottom. If a
     * wallpaper URL is set, it is requested each frame but drawn only once SiteAvatarCache reports
     * it ready, so the gradient shows until it loads. The wallpaper then gets a translucent black
     * wash.
     */
    private static void drawScreenBackground(GuiGraphicsExtractor graphics, PhoneLayout layout) {
        int left = layout.innerLeft();
        int top = layout.innerTop();
        int right = layout.innerRight();
        int bottom = layout.innerBottom();
        PhoneSettingsClient.PhoneThemeSnapshot snapshot = theme();
        String wallpaper = snapshot.wallpaperUrl();
        for (int y = top; y < bottom; y++) {
            float t = (float) (y - top) / Math.max(1, bottom - top);
            int color = blend(snapshot.backgroundTop(), snapshot.backgroundBottom(), t);
            graphics.fill(left, y, right, y + 1, color);
        }
        if (wallpaper != null && !wallpaper.isBlank()) {
            SiteAvatarCache.request(wallpaper);
            if (SiteAvatarCache.isReady(wallpaper)) {
                SiteAvatarCache.drawRectCover(graphics, Minecraft.getInstance().font, wallpaper, left, top, right - left, bottom - top, "");
                graphics.fill(left, top, right, bottom, 0x55000000);
            }
        }
    }

    /**
     * A black rounded panel, 56 by 12 scaled, centered horizontally, 8 scaled pixels below the
     * inner top.
     */
    private static void drawDynamicIsland(GuiGraphicsExtractor graphics, PhoneLayout layout) {
        int islandW = layout.scale(56);
        int islandH = layout.scale(12);
        int islandX = layout.centerX() - islandW / 2;
        int islandY = layout.innerTop() + layout.scale(8);
        drawRoundedPanel(graphics, islandX, islandY, islandW, islandH, 0xFF000000);
    }

    /**
     * LocalDateTime.now reads the system clock in the default time zone on each frame. The time is
     * left-aligned and the fixed "100%" right-aligned, both 10 scaled pixels below the inner top
     * in the status color.
     */
    private static void drawStatusBar(GuiGraphicsExtractor graphics, Font font, PhoneLayout layout) {
        float ts = textScale(layout.scaleFactor());
        LocalDateTime now = LocalDateTime.now();
        String time = TIME.format(now);
        int y = layout.innerTop() + layout.scale(10);
        scaledText(graphics, font, time, layout.innerLeft() + layout.scale(8), y, statusText(), ts);
        String battery = "100%";
        scaledText(graphics, font, battery, layout.innerRight() - scaledFontWidth(font, battery, ts) - layout.scale(8), y, statusText(), ts);
    }

    /**
     * A 48 by 4 scaled bar, centered, 8 scaled pixels above the inner bottom.
     */
    private static void drawHomeIndicator(GuiGraphicsExtractor graphics, PhoneLayout layout) {
        int indicatorW = layout.scale(48);
        int indicatorH = layout.scale(4);
        int indicatorX = layout.centerX() - indicatorW / 2;
        int indicatorY = layout.innerBottom() - layout.scale(8);
        drawRoundedPanel(graphics, indicatorX, indicatorY, indicatorW, indicatorH, 0xCCFFFFFF);
    }

    private static void drawHomeIcon(GuiGraphicsExtractor graphics, Font font, int x, int y, int size, HomeIcon icon) {
        PhoneAppIcons.draw(graphics, icon.app(), x, y, size, icon.topColor(), icon.bottomColor());
    }

    private static void drawGradientIcon(GuiGraphicsExtractor graphics, int x, int y, int size, String glyph, int topColor, int bottomColor) {
        drawRoundedPanel(graphics, x - 1, y + 2, size + 2, size, 0x66000000);
        for (int row = 0; row < size; row++) {
            float t = (float) row / Math.max(1, size);
            int color = blend(topColor, bottomColor, t);
            graphics.fill(x, y + row, x + size, y + row + 1, color);
        }
        drawRoundedPanel(graphics, x, y, size, size, 0x33FFFFFF);
        Font font = Minecraft.getInstance().font;
        float ts = deriveTextScale(size, size);
        scaledText(graphics, font, glyph, x + (size - scaledFontWidth(font, glyph, ts)) / 2, y + size / 2 - 4, HEADER_TEXT, ts);
    }

    /**
     * The row card behind drawRow: a rounded ROW_BORDER rim around a ROW_BG fill inset by one
     * pixel.
     */
    private static void drawCard(GuiGraphicsExtractor graphics, int x, int y, int w, int h) {
        drawRoundedPanel(graphics, x, y, w, h, ROW_BORDER);
        graphics.fill(x + 1, y + 1, x + w - 1, y + h - 1, ROW_BG);
    }

    private static void drawBadge(GuiGraphicsExtractor graphics, Font font, int x, int y, String role, float ts) {
        String label = fitWidth(font, role.toUpperCase(Locale.ROOT), Math.round(48.0F / ts));
        int w = scaledFontWidth(font, label, ts) + 8;
        drawRoundedPanel(graphics, x, y, w, 10, accent());
        scaledText(graphics, font, label, x + 4, y + 1, HEADER_TEXT, ts);
    }

    /**
     * Three overlapping fills make the shape: a band inset 2 pixels horizontally, a band inset 2
     * pixels vertically, and a rectangle inset 1 pixel. Together they leave three pixels open at
     * each corner. With a translucent color the overlapping middle is painted three times and
     * comes out more opaque than the edges. Boxes 2 pixels or less on a side get a plain
     * rectangle.
     */
    private static void drawRoundedPanel(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int color) {
        if (width > 2 && height > 2) {
            graphics.fill(x + 2, y, x + width - 2, y + height, color);
            graphics.fill(x, y + 2, x + width, y + height - 2, color);
            graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, color);
            return;
        }
        graphics.fill(x, y, x + width, y + height, color);
    }

    /**
     * Counts characters, not pixels: the trimmed text is kept if it fits, otherwise cut to max - 3
     * characters plus "...", for a total of max. Example: "Diamond Sword" with max 10 gives
     * "Diamond...".
     */
    public static String truncate(String value, int max) {
        if (value == null || value.isBlank()) {
            return "";
        }
        String trimmed = value.trim();
        return trimmed.length() <= max ? trimmed : trimmed.substring(0, max - 3) + "...";
    }

    /**
     * Values within 0.001 of a whole number print without decimals, and any others with two.
     * Examples: 12.0004 gives "12", 12.9996 gives "13" and 12.5 gives "12.50". Locale.ROOT keeps
     * the decimal point a dot whatever the default locale.
     */
    public static String formatCoins(double coins) {
        if (Math.abs(coins - Math.rint(coins)) < 0.001) {
            return String.format(Locale.ROOT, "%.0f", coins);
        }
        return String.format(Locale.ROOT, "%.2f", coins);
    }

    /**
     * Interpolates each ARGB channel, alpha included, and truncates to an int; t = 0 returns from
     * and t = 1 returns to. Example: a channel going from 0 to 255 at t = 0.5 gives 127.
     */
    private static int blend(int from, int to, float t) {
        int a = (int) (((from >> 24) & 255) * (1.0F - t) + ((to >> 24) & 255) * t);
        int r = (int) (((from >> 16) & 255) * (1.0F - t) + ((to >> 16) & 255) * t);
        int g = (int) (((from >> 8) & 255) * (1.0F - t) + ((to >> 8) & 255) * t);
        int b = (int) ((from & 255) * (1.0F - t) + (to & 255) * t);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Multiplies each color channel by 1 + amount and caps it at 255, keeping alpha; a channel at
     * 0 stays 0. Example: 100 at 0.12 becomes 112.
     */
    private static int lighten(int color, float amount) {
        int a = (color >> 24) & 255;
        int r = Math.min(255, (int) (((color >> 16) & 255) * (1.0F + amount)));
        int g = Math.min(255, (int) (((color >> 8) & 255) * (1.0F + amount)));
        int b = Math.min(255, (int) ((color & 255) * (1.0F + amount)));
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private static int darken(int color, float amount) {
        int a = (color >> 24) & 255;
        int r = (int) (((color >> 16) & 255) * (1.0F - amount));
        int g = (int) (((color >> 8) & 255) * (1.0F - amount));
        int b = (int) ((color & 255) * (1.0F - amount));
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
