/*
 * Draws the shared dark, orange-accented look of the client screens for the shop, backpack mail,
 * bank, RPG stats, market listing form, social profile and wiki, using fills and scaled text on a
 * GuiGraphicsExtractor. A screen first builds a geometry record (Layout, AddMarketLayout or
 * WikiDetailLayout) from the window size through computeScale, which shrinks everything below a
 * 640×360 reference and never enlarges it. The record's accessor chain then gives the coordinates
 * of each band, and the draw methods take that record plus data to paint panels, bars, rows and
 * dialogs. Item icons and tooltips have their own methods that recompute the same slot position as
 * the text pass. Nothing is kept between calls; scroll thumbs and dialog bounds are returned so
 * callers can hit-test them.
 */
package br.com.torsania.truperpg.client.screen;

import br.com.torsania.truperpg.client.economy.EconomySellHelper;
import br.com.torsania.truperpg.client.rpg.RpgLevelBarStyle;
import br.com.torsania.truperpg.mailbox.MailboxCatalog;
import br.com.torsania.truperpg.rpg.RpgCatalog;
import br.com.torsania.truperpg.shop.ShopCatalog;
import br.com.torsania.truperpg.wiki.WikiCatalog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Holds no state: every member is a static method, a constant or a nested type, and the private
 * constructor blocks instances.
 */
final class ShopUiTheme {
    /**
     * Selects the palette drawButton uses. ACCENT and DIALOG share one branch, and GHOST paints no
     * base fill, only a hover outline and its label.
     */
    enum ButtonStyle {
        ACCENT,
        TAB,
        GHOST,
        SCROLL,
        DIALOG,
        SUCCESS
    }

    // ── Escala (compactação) ───────────────────────────────────────────────

    private ShopUiTheme() {
    }

    /**
     * Scales a design-space size by the layout factor, rounding half up, and never returns less
     * than 1, so 1-pixel borders survive at tiny scales. Example: sc(66, 0.75) is round(49.5) =
     * 50, and sc(1, 0.3) rounds to 0 and is lifted to 1. The s() methods of the layout records
     * repeat this formula with their stored scale.
     */
    static int sc(int value, float scale) {
        return Math.max(1, Math.round(value * scale));
    }

    /**
     * Takes the tighter of the two ratios to a 640×360 reference and caps it at 1, so panels
     * shrink on small windows but never grow. Example: 480×270 gives 0.75 on both axes, result
     * 0.75; 1280×720 gives 2 on both and is capped to 1; 800×300 gives 1.25 and about 0.833, so
     * the height wins.
     */
    static float computeScale(int screenWidth, int screenHeight) {
        float sx = screenWidth / 640.0f;
        float sy = screenHeight / 360.0f;
        return Math.min(1.0f, Math.min(sx, sy));
    }

    // ── Texto escalado ─────────────────────────────────────────────────────────

    static float textScale(float layoutScale) {
        // Keeps the text scale between 0.45 and 1, so labels stay readable when the layout factor
        // drops further; a layout factor of 0.3 still draws text at 0.45.
        return Math.max(0.45f, Math.min(1.0f, layoutScale));
    }

    static void scaledText(GuiGraphicsExtractor g, Font font, String text, int x, int y, int color, float txtScale) {
        // Scales at or above 0.99 take the plain text path and skip the matrix push, which also
        // absorbs float rounding from computeScale.
        if (txtScale >= 0.99f) {
            g.text(font, text, x, y, color);
            return;
        }
        // Translating before scaling makes glyphs drawn at the origin shrink toward (x, y) instead
        // of toward the screen corner; the push/pop pair restores the transform so later draws are
        // unaffected.
        var pose = g.pose();
        pose.pushMatrix();
        pose.translate(x, y);
        pose.scale(txtScale, txtScale);
        g.text(font, text, 0, 0, color);
        pose.popMatrix();
    }

    static void scaledCenteredText(GuiGraphicsExtractor g, Font font, String text, int centerX, int y, int color,
            float txtScale) {
        if (txtScale >= 0.99f) {
            g.centeredText(font, text, centerX, y, color);
            return;
        }
        // centeredText would center on the unscaled width, so the half-width is taken from the
        // scaled width and the text is drawn left-aligned from there. Example: a 100-pixel string
        // at scale 0.5 has a half-width of 25, so it starts at centerX - 25.
        int halfWidth = Math.round(font.width(text) * txtScale / 2f);
        int textX = centerX - halfWidth;
        var pose = g.pose();
        pose.pushMatrix();
        pose.translate(textX, y);
        pose.scale(txtScale, txtScale);
        g.text(font, text, 0, 0, color);
        pose.popMatrix();
    }

    /**
     * Gives the on-screen width of text drawn at txtScale, used to right-align labels and size
     * badges; Math.round means it can differ from the drawn width by a pixel.
     */
    static int scaledFontWidth(Font font, String text, float txtScale) {
        return Math.round(font.width(text) * txtScale);
    }

    /**
     * Builds the standard list-screen geometry. Example at 480×270: scale 0.75, panel width
     * max(300, 345) = 345, row height 50, chrome 41 + 32 + 24 + 21 + 32 = 150, row space 270 - 150
     * - 12 = 108, and 108 / 50 = 2 rows, raised to MIN_ROWS 3. The panel then overflows and the
     * top is pinned at 4. At 1920×1080 the scale is 1 and 866 / 66 = 13 rows are clamped to 7.
     */
    static Layout layout(int screenWidth, int screenHeight) {
        float scf = computeScale(screenWidth, screenHeight);
        int pw = Math.max(MIN_PANEL_W, Math.round(DEFAULT_PANEL_WIDTH * scf));
        // Row height has its own floor of 24 pixels, stricter than the 1-pixel floor of sc.
        int scaledRowH = Math.max(24, Math.round(ROW_HEIGHT * scf));
        // The fixed bands above and below the list, plus 42 scaled pixels of gaps, are subtracted
        // from the window height before counting how many rows fit.
        int chrome = Math.round(HEADER_H * scf)
                + Math.round(ACCOUNT_H * scf)
                + Math.round(TABS_H * scf)
                + Math.round(FOOTER_H * scf)
                + Math.round(42 * scf);
        int rowSpace = screenHeight - chrome - Math.round(16 * scf);
        int vr = Math.max(MIN_ROWS, Math.min(MAX_ROWS, rowSpace / scaledRowH));
        // This height only centers the panel vertically; the returned Layout computes its own
        // height again in panelHeight with the 1-pixel-floored s().
        int ph = Math.round(HEADER_H * scf)
                + Math.round(ACCOUNT_H * scf)
                + Math.round(TABS_H * scf)
                + vr * scaledRowH
                + Math.round(FOOTER_H * scf)
                + Math.round(20 * scf);
        int left = (screenWidth - pw) / 2;
        // The top never goes above 4, so a panel taller than the window is anchored near the top
        // edge and runs off the bottom instead of being cut at both ends.
        int top = Math.max(4, (screenHeight - ph) / 2);
        return new Layout(left, top, pw, vr, scf);
    }

    /**
     * Variant for the bank screen. On the transfer tab the body is a fixed form height plus room
     * for dropdown rows, passed as customBodyHeight with one visible row; otherwise the row count
     * follows the history size, between 2 and the fit limit.
     */
    static Layout bankLayout(int screenWidth, int screenHeight, boolean transferTab, int historyCount,
            int dropdownRows) {
        float scf = computeScale(screenWidth, screenHeight);
        int pw = Math.max(MIN_PANEL_W, Math.round(DEFAULT_PANEL_WIDTH * scf));
        int scaledRowH = Math.max(24, Math.round(ROW_HEIGHT * scf));
        int chrome = Math.round(HEADER_H * scf)
                + Math.round(ACCOUNT_H * scf)
                + Math.round(TABS_H * scf)
                + Math.round(FOOTER_H * scf)
                + Math.round(28 * scf);
        if (transferTab) {
            // Transferência: corpo fixo mais espaço para as linhas do dropdown de destinatários
            int baseBody = Math.round(176 * scf);
            // Each dropdown row adds 24 scaled pixels, plus 8 of padding once; at scale 1 with 3
            // rows the extra is 3 * 24 + 8 = 80, making the body 176 + 80 = 256.
            int dropdownExtra = dropdownRows > 0 ? dropdownRows * Math.round(24 * scf) + Math.round(8 * scf) : 0;
            int bodyH = baseBody + dropdownExtra;
            int ph = chrome + bodyH;
            int left = (screenWidth - pw) / 2;
            int top = Math.max(4, (screenHeight - ph) / 2);
            // A positive body height makes Layout.bodyHeight return it and widens cardWidth to the
            // panel minus its margins, since no scroll column is laid out.
            return new Layout(left, top, pw, 1, scf, bodyH);
        }
        int rowSpace = screenHeight - chrome - Math.round(16 * scf);
        int maxRows = Math.max(MIN_ROWS, Math.min(MAX_ROWS, rowSpace / scaledRowH));
        int vr;
        // An empty history still reserves 2 rows; maxRows is at least MIN_ROWS 3, so this branch
        // always yields 2.
        if (historyCount <= 0) {
            vr = Math.min(2, maxRows);
        } else {
            // Fewer than 2 entries are padded up to 2 and more are capped by the fit limit.
            // Example with a limit of 7: 1 entry gives 2 rows, 5 give 5, 12 give 7.
            vr = Math.min(Math.max(2, historyCount), maxRows);
        }
        int ph = chrome + vr * scaledRowH;
        int left = (screenWidth - pw) / 2;
        int top = Math.max(4, (screenHeight - ph) / 2);
        return new Layout(left, top, pw, vr, scf);
    }

    /**
     * Panel width at scale 1; scaled widths are floored at MIN_PANEL_W.
     */
    static final int DEFAULT_PANEL_WIDTH = 460;

    /**
     * Vertical pitch of list rows at scale 1; row cards are drawn s(ROW_HEIGHT) - s(8) tall,
     * leaving an 8-pixel gap below each card.
     */
    static final int ROW_HEIGHT = 66;

    static final int DEFAULT_VISIBLE_ROWS = 5;
    /**
     * Width of the scroll column cut from the right side of the list; cardWidth stops 6 scaled
     * pixels left of it.
     */
    static final int SCROLL_COL_W = 36;

    /**
     * Distance from the panel's right edge to the scroll column's right edge.
     */
    static final int SCROLL_MARGIN_RIGHT = 10;

    /**
     * Button sizes for the up and down scroll buttons, centered in the scroll column by scrollBar.
     */
    static final int SCROLL_BTN_W = 24;
    static final int SCROLL_BTN_H = 16;

    /**
     * Width of the scroll track and its thumb.
     */
    static final int SCROLL_TRACK_W = 8;

    /**
     * Gap between the header bottom and the account bar, used by both Layout and AddMarketLayout.
     */
    static final int LIST_GAP = 6;

    /**
     * Heights at scale 1 of the header, account bar, tab strip and footer bands; layout,
     * bankLayout and Layout.panelHeight all sum these.
     */
    static final int HEADER_H = 54;

    static final int ACCOUNT_H = 42;

    static final int TABS_H = 32;

    static final int FOOTER_H = 28;

    /**
     * Lower bound on panel width, applied after scaling, so at scales below about 0.65 the panel
     * is wider than 460 times the scale.
     */
    static final int MIN_PANEL_W = 300;

    static final int MAX_PANEL_W = DEFAULT_PANEL_WIDTH;

    /**
     * Bounds for the visible row count chosen from the available height; MIN_ROWS wins even when
     * fewer rows fit.
     */
    static final int MIN_ROWS = 3;

    static final int MAX_ROWS = 7;

    /**
     * The colors below are ARGB ints passed straight to fill and text; the top byte is alpha, so
     * values starting 0xFF are opaque.
     */
    static final int BG_PRIMARY = 0xFF121212;

    static final int BG_SECONDARY = 0xFF1A1A1A;

    static final int BG_CARD = 0xFF222222;

    static final int BG_CARD_ALT = 0xFF2A2418;

    static final int ACCENT = 0xFFE67E22;

    static final int ACCENT_HOVER = 0xFFF39C12;

    /**
     * Same RGB as ACCENT with a low alpha byte, used as a translucent wash for hover states,
     * selected tabs and badges.
     */
    static final int ACCENT_DIM = 0x24E67E22;

    static final int GOLD = 0xFFF1C40F;

    /**
     * Same RGB as GOLD with a low alpha byte, used behind coin amounts.
     */
    static final int GOLD_DIM = 0x1FF1C40F;

    static final int TEXT = 0xFFF5F5F5;

    static final int TEXT_SEC = 0xFFB8B8B8;

    static final int TEXT_MUTED = 0xFF7A7A7A;

    static final int BORDER = 0xFF3A3A3A;

    static final int RED = 0xFFE74C3C;

    static final int CYAN = 0xFF55D4FF;

    /**
     * Translucent black for the offset drop shadow behind panels and dialogs.
     */
    static final int SHADOW = 0x90000000;

    static final int GREEN = 0xFF2ECC71;

    /**
     * Translucent greens that fill and frame the selected bank recipient card.
     */
    static final int GREEN_DIM = 0x122ECC71;

    static final int GREEN_BORDER = 0x472ECC71;

    static final int BANK_RECIPIENT_CARD_H = 52;

    /**
     * Darker translucent black that covers the whole screen behind each dialog.
     */
    static final int OVERLAY = 0xC0000000;

    static final int ADD_MARKET_ITEM_BASE_H = 64;

    /**
     * Field, description and payment-tab heights plus the label and row gaps that AddMarketLayout
     * chains to place each form row.
     */
    static final int ADD_MARKET_FIELD_H = 20;
    static final int ADD_MARKET_DESC_H = 32;
    static final int ADD_MARKET_PAYMENT_H = 24;
    static final int ADD_MARKET_LABEL_GAP = 12;
    static final int ADD_MARKET_ROW_GAP = 10;
    static final int ADD_MARKET_PRICE_W = 130;
    static final int ADD_MARKET_BTN_H = 22;
    /**
     * Height reserved for the whole listing form in both AddMarketLayout.panelHeight and
     * addMarketLayout.
     */
    static final int ADD_MARKET_FORM_H = 174;

    /**
     * Left column width, avatar size and avatar-to-skin gap for drawProfileDetailCard, each scaled
     * there with sc.
     */
    static final int PROFILE_LEFT_COL_W = 88;

    static final int PROFILE_AVATAR_SIZE = 48;

    static final int PROFILE_MEDIA_GAP = 8;

    /**
     * Wiki detail panel size at scale 1; wikiDetailLayout floors the scaled values at 280 by 240.
     */
    static final int WIKI_DETAIL_MAX_W = 480;
    static final int WIKI_DETAIL_MAX_H = 410;
    /**
     * Heights that WikiDetailLayout stacks from the panel top: hero banner, meta band, then tab
     * strip (plus 2).
     */
    static final int WIKI_HERO_H = 68;
    static final int WIKI_META_H = 62;
    static final int WIKI_DETAIL_TABS_H = 28;
    static final int WIKI_COVER_SIZE = 44;
    /**
     * Square thumbnail size at the left of each wiki list row; the row text starts after it.
     */
    static final int WIKI_THUMB_SIZE = 48;

    static final int WIKI_TOPIC_NAV_H = 30;
    /**
     * Height of the card at the top of a topic page, placed by topicHeaderTop and
     * topicHeaderBottom.
     */
    static final int WIKI_TOPIC_HEADER_H = 58;
    static final int WIKI_TOPIC_GALLERY_H = 84;

    /**
     * Standard list-screen geometry: stored position, width, row count and scale, from which every
     * band's coordinates are derived on demand. customBodyHeight is -1 or any value up to 0 for a
     * row-based body, or a positive pixel height for a fixed body.
     */
    record Layout(
            int left,
            int top,
            int panelWidth,
            int visibleRows,
            float scale,
            int customBodyHeight) {

        /**
         * The five-argument form stores -1, which bodyHeight and cardWidth treat as no custom
         * body.
         */
        Layout(int left, int top, int panelWidth, int visibleRows, float scale) {
            this(left, top, panelWidth, visibleRows, scale, -1);
        }

        /**
         * Same rounding as sc with this layout's scale, so offsets computed here match those
         * computed from the scale factor directly.
         */
        int s(int value) {
            return Math.max(1, Math.round(value * scale));
        }

        /**
         * A custom body wins; otherwise the body is the visible rows times the scaled row pitch,
         * e.g. 5 rows at scale 1 give 330.
         */
        int bodyHeight() {
            if (customBodyHeight > 0) {
                return customBodyHeight;
            }
            return visibleRows * s(ROW_HEIGHT);
        }

        /**
         * Sums the bands plus 20 scaled pixels of padding. Example at scale 1 with 5 rows: 54 + 42
         * + 32 + 330 + 28 + 20 = 506.
         */
        int panelHeight() {
            return s(HEADER_H)
                    + s(ACCOUNT_H)
                    + s(TABS_H)
                    + bodyHeight()
                    + s(FOOTER_H)
                    + s(20);
        }

        int right() {
            return left + panelWidth;
        }

        int bottom() {
            return top + panelHeight();
        }

        int centerX() {
            return left + panelWidth / 2;
        }

        /**
         * The accessors from here chain downward: header, LIST_GAP, account bar, 8, tabs, 10, list
         * body, 8, footer; changing one band height moves every band beneath it.
         */
        int headerBottom() {
            return top + s(HEADER_H);
        }

        int accountTop() {
            return headerBottom() + s(LIST_GAP);
        }

        int accountBottom() {
            return accountTop() + s(ACCOUNT_H);
        }

        int tabsTop() {
            return accountBottom() + s(8);
        }

        int tabsBottom() {
            return tabsTop() + s(TABS_H);
        }

        int listTop() {
            return tabsBottom() + s(10);
        }

        int listBottom() {
            return listTop() + bodyHeight();
        }

        int footerTop() {
            return listBottom() + s(8);
        }

        /**
         * Index 0 sits at listTop; at scale 1, index 2 is listTop + 132.
         */
        int rowY(int index) {
            return listTop() + index * s(ROW_HEIGHT);
        }

        int cardLeft() {
            return left + s(12);
        }

        /**
         * The scroll column is measured from the panel's right edge inward: right margin first,
         * then the column width.
         */
        int scrollColRight() {
            return right() - s(SCROLL_MARGIN_RIGHT);
        }

        int scrollColLeft() {
            return scrollColRight() - s(SCROLL_COL_W);
        }

        /**
         * With a custom body the card spans the panel minus 12-pixel margins on both sides;
         * otherwise it stops 6 scaled pixels before the scroll column. Example at scale 1 with
         * panel width 460: custom gives 436; list gives (460 - 10 - 36) - 12 - 6 = 396.
         */
        int cardWidth() {
            if (customBodyHeight > 0) {
                return panelWidth - s(24);
            }
            return scrollColLeft() - cardLeft() - s(6);
        }

        int rowHeight() {
            return s(ROW_HEIGHT);
        }
    }

    /**
     * Scroll button and track geometry from scrollBar; downX always equals upX because both
     * buttons share the column center.
     */
    record ScrollBar(int upX, int upY, int downX, int downY, int trackX, int trackTop, int trackBottom, int btnW,
            int btnH, int trackW) {
    }

    /**
     * Thumb position plus the track span and maxOffset (total minus visible rows), returned so a
     * click or drag on the track can be turned back into a scroll offset.
     */
    record ScrollThumbBounds(int x, int y, int width, int height, int trackTop, int trackBottom, int maxOffset) {
        boolean contains(double mouseX, double mouseY) {
            return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
        }

        /**
         * Uses the thumb's x and width but the whole track's vertical span, so a click anywhere
         * along the track column counts.
         */
        boolean containsTrack(double mouseX, double mouseY) {
            return mouseX >= x && mouseX < x + width && mouseY >= trackTop && mouseY < trackBottom;
        }

        /**
         * Maps a thumb top back to an offset. Example: track 100..300, thumb height 50, maxOffset
         * 10, thumbTop 175 gives progress 75 / 150 = 0.5 and offset 5.
         */
        int offsetForThumbTop(int thumbTop) {
            int trackHeight = trackBottom - trackTop;
            // Clamping first makes a drag past either end pin the result to 0 or maxOffset.
            int clampedTop = Math.max(trackTop, Math.min(trackBottom - height, thumbTop));
            // Returns 0 when there is nothing to scroll or the thumb fills the track, which also
            // avoids dividing by zero below.
            if (maxOffset <= 0 || trackHeight <= height) {
                return 0;
            }
            float progress = (float) (clampedTop - trackTop) / (trackHeight - height);
            return Math.round(progress * maxOffset);
        }
    }

    /**
     * Returns null when every item fits, so callers have no thumb to draw or drag.
     */
    static ScrollThumbBounds scrollThumbBounds(Layout layout, int listTop, int listBottom, int total, int offset,
            int visibleRows) {
        if (total <= visibleRows) {
            return null;
        }
        ScrollBar bar = scrollBar(layout, listTop, listBottom);
        int trackHeight = bar.trackBottom() - bar.trackTop();
        float ratio = (float) visibleRows / total;
        // Thumb height follows the visible share of the list but never drops below 22 scaled
        // pixels, so it stays grabbable on long lists. Example: a 200-pixel track with 5 of 20
        // rows visible gives 50.
        int thumbHeight = Math.max(layout.s(22), (int) (trackHeight * ratio));
        int maxOffset = Math.max(0, total - visibleRows);
        // The thumb moves linearly over the free track space. Continuing the example, maxOffset 15
        // and offset 6 place it (200 - 50) * 0.4 = 60 pixels below trackTop.
        int thumbY = bar.trackTop()
                + (maxOffset == 0 ? 0 : (int) ((trackHeight - thumbHeight) * ((float) offset / maxOffset)));
        return new ScrollThumbBounds(
                bar.trackX(),
                thumbY,
                bar.trackW(),
                thumbHeight,
                bar.trackTop(),
                bar.trackBottom(),
                maxOffset);
    }

    /**
     * Puts the up button at listTop and the down button flush with listBottom, with the track
     * between them and 4 scaled pixels of clearance, all centered on the scroll column. At scale 1
     * the track runs from listTop + 20 to listBottom - 20.
     */
    static ScrollBar scrollBar(Layout layout, int listTop, int listBottom) {
        int colW = layout.s(SCROLL_COL_W);
        int center = layout.scrollColLeft() + colW / 2;
        int btnW = layout.s(SCROLL_BTN_W);
        int btnH = layout.s(SCROLL_BTN_H);
        int trackW = layout.s(SCROLL_TRACK_W);
        int upX = center - btnW / 2;
        int upY = listTop;
        int downY = listBottom - btnH;
        int trackX = center - trackW / 2;
        int trackTop = upY + btnH + layout.s(4);
        int trackBottom = downY - layout.s(4);
        return new ScrollBar(upX, upY, upX, downY, trackX, trackTop, trackBottom, btnW, btnH, trackW);
    }

    /**
     * Passes straight through to Layout so the backpack screen uses the same row grid as the shop.
     */
    static int mailboxListTop(Layout layout) {
        return layout.listTop();
    }

    static int mailboxRowY(Layout layout, int index) {
        return layout.rowY(index);
    }

    // ── Painel ───────────────────────────────────────────────────────────────

    static void drawPanel(GuiGraphicsExtractor g, Layout layout) {
        // Paint order matters because each fill covers the previous one: offset shadow, 1-pixel
        // border ring, gradient over the upper third, solid fill below it, then a 2-pixel accent
        // line ending at the header bottom.
        int x = layout.left();
        int y = layout.top();
        int w = layout.panelWidth();
        int h = layout.panelHeight();
        int s4 = layout.s(4);

        g.fill(x + s4, y + s4, x + w + s4, y + h + s4, SHADOW);
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, BORDER);
        g.fillGradient(x, y, x + w, y + h / 3, BG_SECONDARY, BG_PRIMARY);
        g.fill(x, y + h / 3, x + w, y + h, BG_PRIMARY);
        g.fill(x, layout.headerBottom() - layout.s(2), x + w, layout.headerBottom(), ACCENT);
    }

    // ── Cabeçalho ────────────────────────────────────────────────────────────

    static void drawHeader(GuiGraphicsExtractor g, Font font, Layout layout) {
        // Title and subtitle sit 12 and 28 scaled pixels below the panel top; the other header
        // methods in this class use the same offsets and differ only in the subtitle.
        float ts = textScale(layout.scale());
        scaledCenteredText(g, font, "Vila Aurora", layout.centerX(), layout.top() + layout.s(12), ACCENT, ts);
        scaledCenteredText(g, font, "Loja Oficial", layout.centerX(), layout.top() + layout.s(28), TEXT_MUTED, ts);
    }

    static void drawMailboxHeader(GuiGraphicsExtractor g, Font font, Layout layout) {
        float ts = textScale(layout.scale());
        scaledCenteredText(g, font, "Vila Aurora", layout.centerX(), layout.top() + layout.s(12), ACCENT, ts);
        scaledCenteredText(g, font, "Minha Mochila", layout.centerX(), layout.top() + layout.s(28), TEXT_MUTED, ts);
    }

    static void drawBankHeader(GuiGraphicsExtractor g, Font font, Layout layout) {
        float ts = textScale(layout.scale());
        scaledCenteredText(g, font, "Vila Aurora", layout.centerX(), layout.top() + layout.s(12), ACCENT, ts);
        scaledCenteredText(g, font, "Banco Digital", layout.centerX(), layout.top() + layout.s(28), TEXT_MUTED, ts);
    }

    /**
     * Stripe and amount colors follow trade first, then sent, then received: cyan, red, gold.
     * Trades show the amount as given; other entries get a minus or plus prefix. counterparty must
     * not be null because isBlank is called on it; a blank value shows a default name.
     */
    static void drawBankHistoryRow(GuiGraphicsExtractor g, Font font, Layout layout, int rowIndex, String counterparty,
            String referenceCode, String note, String amountText, boolean sent, boolean trade) {
        float ts = textScale(layout.scale());
        int x = layout.cardLeft();
        int y = mailboxRowY(layout, rowIndex);
        int w = layout.cardWidth();
        int h = layout.s(ROW_HEIGHT) - layout.s(8);

        g.fill(x, y, x + w, y + h, BORDER);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, BG_CARD);
        if (trade) {
            g.fill(x + 1, y + 1, x + layout.s(3), y + h - 1, CYAN);
        } else if (sent) {
            g.fill(x + 1, y + 1, x + layout.s(3), y + h - 1, RED);
        } else {
            g.fill(x + 1, y + 1, x + layout.s(3), y + h - 1, GOLD);
        }

        int textX = x + layout.s(10);
        String amountLabel = trade ? amountText : (sent ? "- " : "+ ") + amountText;
        // The amount's width plus 8 is taken out of the text column so the left-hand lines stop
        // before the right-aligned amount.
        int amountW = scaledFontWidth(font, amountLabel, ts) + layout.s(8);
        int contentW = w - layout.s(20) - amountW;

        // fitWidth measures unscaled glyphs, so the screen-space budget is divided by the text
        // scale. Example: 200 pixels at scale 0.5 allow 400 font pixels, which then render 200
        // wide.
        scaledText(g, font, fitWidth(font, counterparty.isBlank() ? "Jogador" : counterparty, Math.round(contentW / ts)),
                textX, y + layout.s(8), TEXT, ts);
        scaledText(g, font, fitWidth(font, referenceCode, Math.round(contentW / ts)), textX, y + layout.s(24),
                TEXT_MUTED, ts);
        scaledText(g, font, amountLabel,
                x + w - layout.s(10) - scaledFontWidth(font, amountLabel, ts), y + layout.s(18),
                trade ? CYAN : sent ? RED : GOLD, ts);

        // The note line is drawn only when present and gets the full card width, since the amount
        // sits on a higher line.
        if (note != null && !note.isBlank()) {
            scaledText(g, font, fitWidth(font, note, Math.round((w - layout.s(20)) / ts)), textX, y + layout.s(40),
                    TEXT_SEC, ts);
        }
    }

    /**
     * Overload for entries that are not trades.
     */
    static void drawBankHistoryRow(GuiGraphicsExtractor g, Font font, Layout layout, int rowIndex, String counterparty,
            String referenceCode, String note, String amountText, boolean sent) {
        drawBankHistoryRow(g, font, layout, rowIndex, counterparty, referenceCode, note, amountText, sent, false);
    }

    /**
     * Field captions use 92% of the normal text scale, so they read smaller than the values beside
     * them.
     */
    static void drawBankFieldLabel(GuiGraphicsExtractor g, Font font, int x, int y, String label, float scale) {
        scaledText(g, font, label, x, y, TEXT_MUTED, textScale(scale) * 0.92f);
    }

    /**
     * Draws at most four entries whatever the list size; a hoverIndex outside 0..3 highlights
     * nothing, and null or empty input draws nothing.
     */
    static void drawBankRecipientDropdown(GuiGraphicsExtractor g, Font font, int x, int y, int width,
            List<String> lines, int hoverIndex, float scale) {
        if (lines == null || lines.isEmpty()) {
            return;
        }
        float ts = textScale(scale);
        int rowH = sc(22, scale);
        int maxRows = Math.min(4, lines.size());
        // Box height is the rows times 22 scaled plus 4; at scale 1 with four entries that is 92,
        // framed by a 1-pixel accent ring.
        int boxH = maxRows * rowH + sc(4, scale);
        g.fill(x - 1, y - 1, x + width + 1, y + boxH + 1, ACCENT);
        g.fill(x, y, x + width, y + boxH, BG_SECONDARY);
        for (int i = 0; i < maxRows; i++) {
            int rowY = y + sc(2, scale) + i * rowH;
            if (i == hoverIndex) {
                g.fill(x + 1, rowY, x + width - 1, rowY + rowH - 1, ACCENT_DIM);
            }
            scaledText(g, font, fitWidth(font, lines.get(i), Math.round((width - sc(12, scale)) / ts)),
                    x + sc(6, scale), rowY + sc(7, scale), TEXT, ts);
        }
    }

    static void drawBankSelectedRecipientCard(GuiGraphicsExtractor g, Font font, int x, int y, int w, int h,
            String headerLabel, String avatarUrl, String displayName, String metaLine, float scale) {
        float ts = textScale(scale);
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, GREEN_BORDER);
        g.fill(x, y, x + w, y + h, GREEN_DIM);
        g.fill(x, y, x + w, y + 1, GREEN_BORDER);
        g.fill(x, y + h - 1, x + w, y + h, GREEN_BORDER);

        // The avatar fills the card height minus 10 but is at least 32 scaled pixels; a 52-pixel
        // card at scale 1 gets a 42-pixel avatar, centered vertically.
        int avatarSize = Math.max(sc(32, scale), h - sc(10, scale));
        int avatarX = x + sc(8, scale);
        int avatarY = y + (h - avatarSize) / 2;
        g.fill(avatarX - 1, avatarY - 1, avatarX + avatarSize + 1, avatarY + avatarSize + 1, GREEN_BORDER);
        SiteAvatarCache.draw(g, font, avatarUrl, avatarX, avatarY, avatarSize, displayName);

        int textX = avatarX + avatarSize + sc(10, scale);
        // Keeps 88 scaled pixels clear on the right; the text width is still floored at 40 scaled
        // pixels on narrow cards.
        int textRight = x + w - sc(88, scale);
        int textW = Math.max(sc(40, scale), textRight - textX);
        int lineY = y + sc(8, scale);
        // Three stacked lines: a small header caption, the name at full text scale, then an
        // optional meta line at 88%.
        scaledText(g, font, headerLabel, textX, lineY, TEXT_MUTED, ts * 0.78f);
        lineY += sc(11, scale);
        scaledText(g, font, fitWidth(font, displayName, Math.round(textW / ts)), textX, lineY, TEXT, ts);
        lineY += sc(12, scale);
        if (metaLine != null && !metaLine.isBlank()) {
            scaledText(g, font, fitWidth(font, metaLine, Math.round(textW / (ts * 0.92f))), textX, lineY,
                    TEXT_SEC, ts * 0.88f);
        }
    }

    // ── RPG ─────────────────────────────────────────────────────────────────────

    static void drawRpgHeader(GuiGraphicsExtractor g, Font font, Layout layout) {
        float ts = textScale(layout.scale());
        scaledCenteredText(g, font, "Vila Aurora", layout.centerX(), layout.top() + layout.s(12), ACCENT, ts);
        scaledCenteredText(g, font, "Evolucao RPG", layout.centerX(), layout.top() + layout.s(28), TEXT_MUTED, ts);
    }

    static void drawRpgInfoBar(GuiGraphicsExtractor g, Font font, Layout layout,
            String username, int level, int unspentPoints, int maxLevel, float xpProgress) {
        float ts = textScale(layout.scale());
        int x = layout.cardLeft();
        int y = layout.accountTop();
        int w = layout.panelWidth() - layout.s(24);
        int h = layout.s(ACCOUNT_H) + layout.s(4);

        g.fill(x, y, x + w, y + h, BG_CARD);
        g.fill(x, y, x + w, y + 1, BORDER);
        g.fill(x, y + h - 1, x + w, y + h, BORDER);

        scaledText(g, font, username, x + layout.s(10), y + layout.s(6), TEXT, ts);
        // The max tag appears only when maxLevel is positive and the level has reached it, so a
        // maxLevel of 0 shows a plain level line.
        String levelLine = level >= maxLevel && maxLevel > 0
                ? "Nivel " + level + "  (max)"
                : "Nivel " + level;
        scaledText(g, font, levelLine, x + layout.s(10), y + layout.s(20), TEXT_MUTED, ts);

        int barY = y + h - layout.s(12);
        // The XP bar spans the card minus 10-pixel insets and sits 12 scaled pixels above the card
        // bottom; RpgLevelBarStyle does the drawing from xpProgress.
        RpgLevelBarStyle.drawHorizontal(g, x + layout.s(10), barY, w - layout.s(20), layout.s(8), xpProgress);

        String pointsLabel = unspentPoints + " pt";
        // The points badge is sized to its label plus 16 and right-aligned 12 scaled pixels inside
        // the panel edge.
        int badgeW = scaledFontWidth(font, pointsLabel, ts) + layout.s(16);
        int badgeX = layout.right() - layout.s(12) - badgeW;
        g.fill(badgeX, y + layout.s(6), layout.right() - layout.s(12), y + layout.s(28), ACCENT_DIM);
        scaledText(g, font, pointsLabel, badgeX + layout.s(8), y + layout.s(10), ACCENT_HOVER, ts);
    }

    /**
     * Dialog rectangle plus the close area inside it, both in screen pixels, for hit-testing.
     */
    record RpgDetailDialogBounds(int x, int y, int width, int height, int closeX, int closeY, int closeW, int closeH) {
    }

    /**
     * Repeats the geometry of drawRpgStatDetailDialog without drawing, so input handling can test
     * the dialog and its close area; the two must stay identical. Example at scale 0.75: width
     * max(260, 270) = 270, height max(200, 188) = 200.
     */
    static RpgDetailDialogBounds computeRpgStatDetailDialogBounds(int screenWidth, int screenHeight) {
        float scf = computeScale(screenWidth, screenHeight);
        int dialogW = Math.max(260, Math.round(360 * scf));
        int dialogH = Math.max(200, Math.round(250 * scf));
        int dx = (screenWidth - dialogW) / 2;
        int dy = (screenHeight - dialogH) / 2;
        int closeW = sc(42, scf);
        int closeH = sc(18, scf);
        int closeX = dx + dialogW - closeW - sc(10, scf);
        int closeY = dy + sc(8, scf);
        return new RpgDetailDialogBounds(dx, dy, dialogW, dialogH, closeX, closeY, closeW, closeH);
    }

    /**
     * Draws the full-screen overlay, the framed dialog and stacked sections, each section's y
     * advanced past the previous one. Only the close rectangle's coordinates are returned; nothing
     * is drawn inside it here.
     */
    static RpgDetailDialogBounds drawRpgStatDetailDialog(GuiGraphicsExtractor g, Font font,
            int screenWidth, int screenHeight, RpgCatalog.StatEntry stat) {
        g.fill(0, 0, screenWidth, screenHeight, OVERLAY);
        float scf = computeScale(screenWidth, screenHeight);
        float ts = textScale(scf);
        int dialogW = Math.max(260, Math.round(360 * scf));
        int dialogH = Math.max(200, Math.round(250 * scf));
        int dx = (screenWidth - dialogW) / 2;
        int dy = (screenHeight - dialogH) / 2;
        int pad = sc(14, scf);
        int innerW = dialogW - pad * 2;

        g.fill(dx + sc(3, scf), dy + sc(3, scf), dx + dialogW + sc(3, scf), dy + dialogH + sc(3, scf), SHADOW);
        g.fill(dx - 1, dy - 1, dx + dialogW + 1, dy + dialogH + 1, ACCENT);
        g.fill(dx, dy, dx + dialogW, dy + dialogH, BG_SECONDARY);
        g.fill(dx, dy, dx + dialogW, dy + sc(2, scf), ACCENT);

        int closeW = sc(42, scf);
        int closeH = sc(18, scf);
        int closeX = dx + dialogW - closeW - sc(10, scf);
        int closeY = dy + sc(8, scf);

        scaledCenteredText(g, font, stat.label(), dx + dialogW / 2, dy + sc(12, scf), TEXT, ts);
        scaledCenteredText(g, font, stat.effectLabel(), dx + dialogW / 2, dy + sc(26, scf), ACCENT_HOVER, ts * 0.95f);

        int contentY = dy + sc(44, scf);
        scaledText(g, font, "Pontos investidos: " + stat.points(), dx + pad, contentY, GOLD, ts * 0.92f);
        contentY += sc(14, scf);
        scaledText(g, font, "Valor aplicado: " + stat.effectLabel(), dx + pad, contentY, TEXT_SEC, ts * 0.9f);
        contentY += sc(16, scf);
        g.fill(dx + pad, contentY, dx + dialogW - pad, contentY + 1, BORDER);
        contentY += sc(8, scf);

        scaledText(g, font, "Descricao", dx + pad, contentY, ACCENT, ts * 0.92f);
        contentY += sc(12, scf);
        // drawWrappedParagraph returns the y below its last line, so the next section starts right
        // after however many lines (up to 4) the description took.
        contentY = drawWrappedParagraph(g, font, dx + pad, contentY, innerW, stat.description(), scf, 4) + sc(6, scf);

        scaledText(g, font, "No jogo", dx + pad, contentY, ACCENT, ts * 0.92f);
        contentY += sc(12, scf);
        // The game-effect paragraph is skipped when blank, but its caption above is always drawn.
        if (stat.gameEffect() != null && !stat.gameEffect().isBlank()) {
            contentY = drawWrappedParagraph(g, font, dx + pad, contentY, innerW, stat.gameEffect(), scf, 3) + sc(4, scf);
        }

        // The summary text depends on whether any points are invested; it is drawn only when
        // non-blank.
        String practical = buildRpgStatPracticalLine(stat);
        if (!practical.isBlank()) {
            contentY += sc(4, scf);
            scaledText(g, font, "Resumo", dx + pad, contentY, ACCENT, ts * 0.92f);
            contentY += sc(12, scf);
            drawWrappedParagraph(g, font, dx + pad, contentY, innerW, practical, scf, 3);
        }

        return new RpgDetailDialogBounds(dx, dy, dialogW, dialogH, closeX, closeY, closeW, closeH);
    }

    /**
     * Chooses between two fixed wordings: one for zero or negative points and one that quotes the
     * point count and effect label.
     */
    private static String buildRpgStatPracticalLine(RpgCatalog.StatEntry stat) {
        if (stat.points() <= 0) {
            return "Voce ainda nao investiu pontos em " + stat.label()
                    + ". Cada +1 aplicado aqui passa a valer imediatamente no servidor.";
        }
        return "Com " + stat.points() + " ponto(s), seu personagem ja recebe " + stat.effectLabel()
                + " in-game ao entrar, distribuir pontos ou subir de nivel.";
    }

    /**
     * Wraps at maxWidth divided by the 0.88-reduced text scale, draws up to maxLines at a
     * 12-scaled pitch, and returns the y after the last line; null text draws nothing and returns
     * y unchanged.
     */
    private static int drawWrappedParagraph(GuiGraphicsExtractor g, Font font, int x, int y, int maxWidth,
            String text, float scale, int maxLines) {
        float ts = textScale(scale) * 0.88f;
        List<String> lines = wrapText(font, text == null ? "" : text, Math.round(maxWidth / ts), maxLines);
        int lineY = y;
        for (String line : lines) {
            scaledText(g, font, line, x, lineY, TEXT_SEC, ts);
            lineY += sc(12, scale);
        }
        return lineY;
    }

    /**
     * Draws the eye as a wide rectangle with a small square pupil in BG_PRIMARY. Example with a
     * 22×22 button: outer = max(3, 11 - 3) = 8, so the eye is 16 wide and about 8 tall, with a
     * pupil of 4.
     */
    static void drawEyeButton(GuiGraphicsExtractor g, int x, int y, int w, int h, boolean hover) {
        int bg = hover ? ACCENT_DIM : BG_SECONDARY;
        int border = hover ? ACCENT : BORDER;
        g.fill(x, y, x + w, y + h, border);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, bg);
        int cx = x + w / 2;
        int cy = y + h / 2;
        int outer = Math.max(3, Math.min(w, h) / 2 - 3);
        g.fill(cx - outer, cy - outer / 2, cx + outer, cy + outer / 2 + 1, hover ? ACCENT_HOVER : TEXT_SEC);
        int pupil = Math.max(2, outer / 2);
        g.fill(cx - pupil / 2, cy - pupil / 2, cx + pupil / 2 + 1, cy + pupil / 2 + 1, BG_PRIMARY);
    }

    /**
     * Places the eye 76 + 22 + 8 scaled pixels left of the card's right edge; drawRpgStatRow puts
     * the points badge directly left of this x. At scale 1 with card x 12 and width 396: 12 + 396
     * - 106 = 302.
     */
    static int rpgStatEyeX(Layout layout, int rowIndex) {
        int x = layout.cardLeft();
        int w = layout.cardWidth();
        int eyeSize = layout.s(22);
        return x + w - layout.s(76) - eyeSize - layout.s(8);
    }

    /**
     * Centers the 22-pixel eye in the card; at scale 1 the card is 58 tall, giving rowY + 18.
     */
    static int rpgStatEyeY(Layout layout, int rowIndex) {
        int y = layout.rowY(rowIndex);
        int h = layout.s(ROW_HEIGHT) - layout.s(8);
        int eyeSize = layout.s(22);
        return y + (h - eyeSize) / 2;
    }

    static int rpgStatEyeSize(Layout layout) {
        return layout.s(22);
    }

    /**
     * Clamps progress to 0..1 before converting to pixels; width 100 and progress 0.456 fill 46.
     * The filled part gets a dim wash and a highlight strip 3 scaled pixels tall on top.
     */
    static void drawXpBar(GuiGraphicsExtractor g, Layout layout, int x, int y, int w, int h, float progress) {
        g.fill(x, y, x + w, y + h, BG_SECONDARY);
        g.fill(x, y, x + w, y + 1, BORDER);
        int fillW = Math.max(0, Math.min(w, Math.round(w * Math.clamp(progress, 0f, 1f))));
        if (fillW > 0) {
            g.fill(x, y, x + fillW, y + h, ACCENT_DIM);
            g.fill(x, y, x + fillW, y + layout.s(3), ACCENT_HOVER);
        }
    }

    static void drawRpgStatRow(GuiGraphicsExtractor g, Font font, Layout layout, int rowIndex, String label,
            String effectLabel, int points) {
        float ts = textScale(layout.scale());
        int x = layout.cardLeft();
        int y = layout.rowY(rowIndex);
        int w = layout.cardWidth();
        int h = layout.s(ROW_HEIGHT) - layout.s(8);

        g.fill(x, y, x + w, y + h, BORDER);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, BG_CARD);
        g.fill(x + 1, y + 1, x + layout.s(4), y + h - 1, ACCENT);

        int iconSize = layout.s(34);
        int iconX = x + layout.s(10);
        int iconY = y + (h - iconSize) / 2;
        g.fill(iconX, iconY, iconX + iconSize, iconY + iconSize, ACCENT_DIM);
        g.fill(iconX, iconY, iconX + iconSize, iconY + 1, ACCENT);
        // The icon shows the label's first letter uppercased with Locale.ROOT, or a question mark
        // when the label is null or blank.
        String initial = label != null && !label.isBlank() ? label.substring(0, 1).toUpperCase(Locale.ROOT) : "?";
        scaledCenteredText(g, font, initial, iconX + iconSize / 2, iconY + (iconSize - layout.s(8)) / 2, ACCENT_HOVER, ts);

        int contentX = iconX + iconSize + layout.s(10);
        // Reserves the right side for the eye, badge and spacing, 76 + 22 + 8 + 36 = 142 at scale
        // 1, so labels are cut before reaching them.
        int reservedRight = layout.s(76) + layout.s(22) + layout.s(8) + layout.s(36);
        int contentW = x + w - contentX - reservedRight;
        scaledText(g, font, fitWidth(font, label, Math.round(contentW / ts)), contentX, y + layout.s(8), TEXT, ts);
        scaledText(g, font, fitWidth(font, effectLabel, Math.round(contentW / ts)), contentX, y + layout.s(24),
                ACCENT_HOVER, ts * 0.92f);

        String pointsLabel = String.valueOf(points);
        int badgeW = Math.max(layout.s(28), scaledFontWidth(font, pointsLabel, ts) + layout.s(12));
        // The badge is at least 28 scaled pixels wide and ends exactly at the eye's x, so it grows
        // leftward with longer point counts.
        int badgeX = rpgStatEyeX(layout, rowIndex) - badgeW;
        int badgeY = y + layout.s(8);
        g.fill(badgeX, badgeY, badgeX + badgeW, badgeY + layout.s(22), BG_SECONDARY);
        g.fill(badgeX, badgeY, badgeX + badgeW, badgeY + 1, BORDER);
        scaledCenteredText(g, font, pointsLabel, badgeX + badgeW / 2, badgeY + layout.s(6), TEXT_SEC, ts * 0.92f);
    }

    static void drawMailboxInfoBar(GuiGraphicsExtractor g, Font font, Layout layout, String username, int itemCount,
            boolean linked) {
        float ts = textScale(layout.scale());
        int x = layout.cardLeft();
        int y = layout.accountTop();
        int w = layout.panelWidth() - layout.s(24);
        int h = layout.s(ACCOUNT_H) - layout.s(2);

        g.fill(x, y, x + w, y + h, BG_CARD);
        g.fill(x, y, x + w, y + 1, BORDER);
        g.fill(x, y + h - 1, x + w, y + h, BORDER);

        if (linked) {
            scaledText(g, font, username, x + layout.s(10), y + layout.s(6), TEXT, ts);
            scaledText(g, font, "Itens aguardando resgate", x + layout.s(10), y + layout.s(22), TEXT_MUTED, ts);
            // Builds the count with a singular form only for exactly 1, so 0 and 2 both take the
            // plural.
            String countLabel = itemCount + " item" + (itemCount == 1 ? "" : "s");
            int badgeW = scaledFontWidth(font, countLabel, ts) + layout.s(16);
            int badgeX = layout.right() - layout.s(12) - badgeW;
            g.fill(badgeX, y + layout.s(6), layout.right() - layout.s(12), y + layout.s(28), ACCENT_DIM);
            scaledText(g, font, countLabel, badgeX + layout.s(8), y + layout.s(10), ACCENT_HOVER, ts);
        } else {
            scaledText(g, font, "Conta nao vinculada", x + layout.s(10), y + layout.s(6), RED, ts);
            scaledText(g, font, "Use /trupe link <codigo>", x + layout.s(10), y + layout.s(22), TEXT_MUTED, ts);
        }
    }

    static void drawListDivider(GuiGraphicsExtractor g, Layout layout, int listTop, int listBottom) {
        int x = layout.scrollColLeft() - layout.s(3);
        g.fill(x, listTop, x + 1, listBottom, BORDER);
    }

    /**
     * Draws nothing when the list fits, so the scroll column background appears only when
     * scrolling is possible. Thumb and track come from the same scrollThumbBounds and scrollBar
     * math that callers can use for hit-testing.
     */
    static void drawScrollTrack(GuiGraphicsExtractor g, Layout layout, int listTop, int listBottom,
            int total, int offset, int visibleRows) {
        ScrollThumbBounds thumb = scrollThumbBounds(layout, listTop, listBottom, total, offset, visibleRows);
        if (thumb == null) {
            return;
        }
        ScrollBar bar = scrollBar(layout, listTop, listBottom);
        int colLeft = layout.scrollColLeft();
        int colRight = layout.scrollColRight();
        g.fill(colLeft, listTop, colRight, listBottom, BG_SECONDARY);
        g.fill(colLeft, listTop, colRight, listTop + 1, BORDER);
        g.fill(colLeft, listBottom - 1, colRight, listBottom, BORDER);
        g.fill(bar.trackX() - 1, bar.trackTop() - 1, bar.trackX() + bar.trackW() + 1, bar.trackBottom() + 1,
                BORDER);
        g.fill(bar.trackX(), bar.trackTop(), bar.trackX() + bar.trackW(), bar.trackBottom(), BG_CARD);
        g.fill(thumb.x(), thumb.y(), thumb.x() + thumb.width(), thumb.y() + thumb.height(), ACCENT);
        // A highlight strip 3 scaled pixels tall marks the top of the thumb.
        g.fill(thumb.x() + 1, thumb.y() + 1, thumb.x() + thumb.width() - 1, thumb.y() + layout.s(3), ACCENT_HOVER);
    }

    /**
     * Uses the layout's own visible row count.
     */
    static void drawScrollTrack(GuiGraphicsExtractor g, Layout layout, int listTop, int listBottom,
            int total, int offset) {
        drawScrollTrack(g, layout, listTop, listBottom, total, offset, layout.visibleRows());
    }

    // ── Linha mochila ────────────────────────────────────────────────────────

    static void drawMailboxRow(GuiGraphicsExtractor g, Font font, Layout layout, int rowIndex,
            MailboxCatalog.MailItem item) {
        // Draws only the text pass; drawMailboxRowIcon and drawMailboxRowIconTooltip recompute the
        // same slot at cardLeft + 8 scaled, centered vertically. The text moves right by the slot
        // width plus 8 only when ShopItemIcons reports an item, matching whether an icon is drawn.
        float ts = textScale(layout.scale());
        int x = layout.cardLeft();
        int y = mailboxRowY(layout, rowIndex);
        int w = layout.cardWidth();
        int h = layout.s(ROW_HEIGHT) - layout.s(8);

        g.fill(x, y, x + w, y + h, BORDER);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, BG_CARD);

        int contentX = x + layout.s(8);
        int slotSize = ShopItemIcons.slotSize(layout.scale());
        if (ShopItemIcons.hasItem(item.minecraftItem())) {
            contentX += slotSize + layout.s(8);
        }
        int textW = x + w - contentX - layout.s(8);
        scaledText(g, font, fitWidth(font, item.label(), Math.round(textW / ts)), contentX, y + layout.s(7), TEXT, ts);
        scaledText(g, font, fitWidth(font, item.source(), Math.round(textW / ts)), contentX, y + layout.s(23),
                ACCENT_HOVER, ts);
        scaledText(g, font, "x" + item.amount(), contentX, y + layout.s(39), GOLD, ts);
    }

    static void drawMailboxRowIcon(GuiGraphicsExtractor g, Font font, Layout layout, int rowIndex,
            MailboxCatalog.MailItem item) {
        // Returns under the same hasItem test that decides the text offset in drawMailboxRow, so
        // text and icon never overlap.
        if (!ShopItemIcons.hasItem(item.minecraftItem())) {
            return;
        }
        int x = layout.cardLeft();
        int y = mailboxRowY(layout, rowIndex);
        int h = layout.s(ROW_HEIGHT) - layout.s(8);
        int slotSize = ShopItemIcons.slotSize(layout.scale());
        int slotX = x + layout.s(8);
        int slotY = y + (h - slotSize) / 2;
        // The stack is built from item id, amount and NBT through ShopItemStacks before being
        // handed to the slot drawer.
        ItemStack stack = ShopItemStacks.resolve(
                item.minecraftItem(), item.amount(), item.minecraftItemNbt());
        ShopItemIcons.drawSlot(g, font, slotX, slotY, stack, slotSize);
    }

    static void drawMailboxRowIconTooltip(GuiGraphicsExtractor g, Font font, Layout layout, int rowIndex,
            MailboxCatalog.MailItem item, int mouseX, int mouseY) {
        if (!ShopItemIcons.hasItem(item.minecraftItem())) {
            return;
        }
        int x = layout.cardLeft();
        int y = mailboxRowY(layout, rowIndex);
        int h = layout.s(ROW_HEIGHT) - layout.s(8);
        int slotSize = ShopItemIcons.slotSize(layout.scale());
        int slotX = x + layout.s(8);
        int slotY = y + (h - slotSize) / 2;
        ItemStack stack = ShopItemStacks.resolve(
                item.minecraftItem(), item.amount(), item.minecraftItemNbt());
        // Passes the mouse position together with the same slot rectangle to
        // ItemPreviewHelper.renderHoverTooltip.
        ItemPreviewHelper.renderHoverTooltip(g, font, stack, mouseX, mouseY, slotX, slotY, slotSize);
    }

    // ── Conta ────────────────────────────────────────────────────────────────

    static void drawBankAccountBar(GuiGraphicsExtractor g, Font font, Layout layout, String displayName, double coins,
            boolean linked) {
        // Same structure as drawAccountBar; only the two fixed captions differ.
        float ts = textScale(layout.scale());
        int x = layout.cardLeft();
        int y = layout.accountTop();
        int w = layout.panelWidth() - layout.s(24);
        int h = layout.s(ACCOUNT_H) - layout.s(2);

        g.fill(x, y, x + w, y + h, BG_CARD);
        g.fill(x, y, x + w, y + 1, BORDER);
        g.fill(x, y + h - 1, x + w, y + h, BORDER);

        if (linked) {
            scaledText(g, font, displayName, x + layout.s(10), y + layout.s(6), TEXT, ts);
            scaledText(g, font, "Conta digital Aurora", x + layout.s(10), y + layout.s(22), TEXT_MUTED, ts);
            // The coin badge is anchored by its right edge, 12 scaled pixels inside the panel.
            drawCoinBadge(g, font, layout.right() - layout.s(12), y + layout.s(6), formatCoins(coins), layout.scale());
        } else {
            scaledText(g, font, "Conta nao vinculada", x + layout.s(10), y + layout.s(6), RED, ts);
            scaledText(g, font, "Use /trupe link no servidor", x + layout.s(10), y + layout.s(22), TEXT_MUTED, ts);
        }
    }

    static void drawAccountBar(GuiGraphicsExtractor g, Font font, Layout layout, String username, double coins,
            boolean linked) {
        // Linked accounts show name, status and a coin badge; unlinked ones show a red notice and
        // the link command instead.
        float ts = textScale(layout.scale());
        int x = layout.cardLeft();
        int y = layout.accountTop();
        int w = layout.panelWidth() - layout.s(24);
        int h = layout.s(ACCOUNT_H) - layout.s(2);

        g.fill(x, y, x + w, y + h, BG_CARD);
        g.fill(x, y, x + w, y + 1, BORDER);
        g.fill(x, y + h - 1, x + w, y + h, BORDER);

        if (linked) {
            scaledText(g, font, username, x + layout.s(10), y + layout.s(6), TEXT, ts);
            scaledText(g, font, "Conta vinculada", x + layout.s(10), y + layout.s(22), TEXT_MUTED, ts);
            drawCoinBadge(g, font, layout.right() - layout.s(12), y + layout.s(6), formatCoins(coins), layout.scale());
        } else {
            scaledText(g, font, "Conta nao vinculada", x + layout.s(10), y + layout.s(6), RED, ts);
            scaledText(g, font, "Use /trupe link <codigo>", x + layout.s(10), y + layout.s(22), TEXT_MUTED, ts);
        }
    }

    static void drawCoinBadge(GuiGraphicsExtractor g, Font font, int rightX, int y, String amount, float scale) {
        // Grows leftward from rightX: the badge is the label width plus 16 scaled pixels. The text
        // y centers an 8-pixel line in the 20-scaled badge height.
        float ts = textScale(scale);
        String label = amount + " moedas";
        int badgeW = scaledFontWidth(font, label, ts) + sc(16, scale);
        int badgeH = sc(20, scale);
        int x = rightX - badgeW;
        g.fill(x, y, rightX, y + badgeH, GOLD_DIM);
        g.fill(x, y, rightX, y + 1, 0x40F1C40F);
        g.fill(x, y + badgeH - 1, rightX, y + badgeH, 0x40F1C40F);
        scaledText(g, font, label, x + sc(8, scale), y + (badgeH - 8) / 2, GOLD, ts);
    }

    // ── Abas ─────────────────────────────────────────────────────────────────

    static void drawTabDivider(GuiGraphicsExtractor g, Layout layout) {
        // One-pixel line under the tab strip from the card's left edge to 12 scaled pixels short
        // of the panel's right edge.
        g.fill(layout.cardLeft(), layout.tabsBottom(), layout.right() - layout.s(12), layout.tabsBottom() + 1, BORDER);
    }

    // ── Linha loja ───────────────────────────────────────────────────────────

    static void drawStoreRow(GuiGraphicsExtractor g, Font font, Layout layout, int rowIndex,
            ShopCatalog.StoreProduct product, String meta) {
        float ts = textScale(layout.scale());
        int x = layout.cardLeft();
        int y = layout.rowY(rowIndex);
        int w = layout.cardWidth();
        int h = layout.s(ROW_HEIGHT) - layout.s(8);

        // Featured products get the warm card background, accent border and stripe, a gold title
        // and a right-aligned featured label.
        int bg = product.featured() ? BG_CARD_ALT : BG_CARD;
        int border = product.featured() ? ACCENT : BORDER;

        g.fill(x, y, x + w, y + h, border);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, bg);

        if (product.featured()) {
            g.fill(x + 1, y + 1, x + layout.s(3), y + h - 1, ACCENT);
        }

        int slotSize = ShopItemIcons.slotSize(layout.scale());
        int contentX = x + layout.s(8);
        if (ShopItemIcons.hasItem(product.minecraftItem())) {
            contentX += slotSize + layout.s(8);
        }
        int textW = x + w - contentX - layout.s(8);

        // Featured titles lose 78 scaled pixels so they stop before the featured label on the same
        // line.
        int titleW = product.featured() ? textW - layout.s(78) : textW;
        scaledText(g, font, fitWidth(font, product.title(), Math.round(titleW / ts)), contentX, y + layout.s(7),
                product.featured() ? GOLD : TEXT, ts);
        scaledText(g, font, fitWidth(font, formatCoins(product.price()) + " moedas", Math.round(textW / ts)), contentX,
                y + layout.s(23), GOLD, ts);

        // The third line is optional and is skipped when meta is null or blank.
        if (meta != null && !meta.isBlank()) {
            scaledText(g, font, fitWidth(font, meta, Math.round(textW / ts)), contentX, y + layout.s(39), TEXT_MUTED, ts);
        }

        if (product.featured()) {
            String featLabel = "\u2605 Destaque";
            scaledText(g, font, featLabel, x + w - layout.s(8) - scaledFontWidth(font, featLabel, ts), y + layout.s(7),
                    ACCENT_HOVER, ts);
        }
    }

    static void drawStoreRowIcon(GuiGraphicsExtractor g, Font font, Layout layout, int rowIndex,
            ShopCatalog.StoreProduct product) {
        // Draws with the product's own amount; returns under the same hasItem test that shifts the
        // text in drawStoreRow.
        if (!ShopItemIcons.hasItem(product.minecraftItem())) {
            return;
        }
        int x = layout.cardLeft();
        int y = layout.rowY(rowIndex);
        int h = layout.s(ROW_HEIGHT) - layout.s(8);
        int slotSize = ShopItemIcons.slotSize(layout.scale());
        int slotX = x + layout.s(8);
        int slotY = y + (h - slotSize) / 2;
        ShopItemIcons.drawSlot(g, font, slotX, slotY,
                product.minecraftItem(), product.minecraftAmount(), slotSize);
    }

    static void drawMarketplaceRow(GuiGraphicsExtractor g, Font font, Layout layout, int rowIndex,
            ShopCatalog.MarketplaceListing listing) {
        float ts = textScale(layout.scale());
        int x = layout.cardLeft();
        int y = layout.rowY(rowIndex);
        int w = layout.cardWidth();
        int h = layout.s(ROW_HEIGHT) - layout.s(8);

        g.fill(x, y, x + w, y + h, BORDER);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, BG_CARD);

        int slotSize = ShopItemIcons.slotSize(layout.scale());
        int contentX = x + layout.s(10);
        if (ShopItemIcons.hasItem(listing.minecraftItem())) {
            contentX += slotSize + layout.s(8);
        }
        int textW = x + w - contentX - layout.s(8);
        scaledText(g, font, fitWidth(font, listing.title(), Math.round(textW / ts)), contentX, y + layout.s(7), TEXT, ts);
        // Coin listings show a gold coin price; other listings show a cyan money price with a
        // label on the right.
        if (listing.isCoinsPayment()) {
            scaledText(g, font, fitWidth(font, formatCoins(listing.price()) + " moedas", Math.round(textW / ts)), contentX,
                    y + layout.s(23), GOLD, ts);
        } else {
            String pixLabel = "PIX no site";
            // The price width loses the label's width plus 8 so the two never meet.
            int priceW = textW - scaledFontWidth(font, pixLabel, ts) - layout.s(8);
            // String.format here has no Locale, so the decimal mark follows the JVM default
            // locale, unlike formatCoins.
            scaledText(g, font, fitWidth(font, String.format("R$ %.2f", listing.price()), Math.round(priceW / ts)),
                    contentX, y + layout.s(23), CYAN, ts);
            scaledText(g, font, pixLabel, x + w - layout.s(8) - scaledFontWidth(font, pixLabel, ts), y + layout.s(23),
                    ACCENT_HOVER, ts);
        }
        scaledText(g, font, fitWidth(font, "Vendedor: " + listing.sellerName(), Math.round(textW / ts)), contentX,
                y + layout.s(39), TEXT_MUTED, ts);
    }

    static void drawSellRow(GuiGraphicsExtractor g, Font font, Layout layout, int rowIndex,
            EconomySellHelper.SellableItem item) {
        // Three lines: title, unit price and the count in the inventory.
        float ts = textScale(layout.scale());
        int x = layout.cardLeft();
        int y = layout.rowY(rowIndex);
        int w = layout.cardWidth();
        int h = layout.s(ROW_HEIGHT) - layout.s(8);

        g.fill(x, y, x + w, y + h, BORDER);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, BG_CARD);

        int contentX = x + layout.s(8);
        int slotSize = ShopItemIcons.slotSize(layout.scale());
        if (ShopItemIcons.hasItem(item.minecraftItem())) {
            contentX += slotSize + layout.s(8);
        }
        int textW = x + w - contentX - layout.s(8);
        scaledText(g, font, fitWidth(font, item.title(), Math.round(textW / ts)), contentX, y + layout.s(7), TEXT, ts);
        scaledText(g, font, fitWidth(font, formatCoins(item.unitPrice()) + " moedas / un", Math.round(textW / ts)),
                contentX, y + layout.s(23), GOLD, ts);
        scaledText(g, font, fitWidth(font, "No inventario: " + item.ownedCount(), Math.round(textW / ts)), contentX,
                y + layout.s(39), TEXT_MUTED, ts);
    }

    /**
     * Shared dialog width: 300 scaled, floored at 180. At scale 0.75 it is 225; at scale 0.5 the
     * floor gives 180.
     */
    static int dialogWidth(int screenWidth, int screenHeight) {
        float scf = computeScale(screenWidth, screenHeight);
        return Math.max(180, Math.round(300 * scf));
    }

    // ── Diálogos ─────────────────────────────────────────────────────────────

    static void drawSellDialog(GuiGraphicsExtractor g, Font font, int screenWidth, int screenHeight,
            EconomySellHelper.SellableItem item, int quantity, double total, double balance) {
        // Draws on top of the overlay at fixed scaled offsets inside a 196-high dialog: icon at
        // 44, quantity label at 90, box at 100..120, total at 128, warning at 150.
        // drawSellDialogIcon must use the same height and the 16/44 icon offsets.
        g.fill(0, 0, screenWidth, screenHeight, OVERLAY);
        float scf = computeScale(screenWidth, screenHeight);
        float ts = textScale(scf);
        int dialogW = dialogWidth(screenWidth, screenHeight);
        int dialogH = sc(196, scf);
        int dx = (screenWidth - dialogW) / 2;
        int dy = (screenHeight - dialogH) / 2;

        g.fill(dx + sc(3, scf), dy + sc(3, scf), dx + dialogW + sc(3, scf), dy + dialogH + sc(3, scf), SHADOW);
        g.fill(dx - 1, dy - 1, dx + dialogW + 1, dy + dialogH + 1, ACCENT);
        g.fill(dx, dy, dx + dialogW, dy + dialogH, BG_SECONDARY);
        g.fill(dx, dy, dx + dialogW, dy + sc(2, scf), ACCENT);

        int dlgTextW = dialogW - sc(32, scf);
        scaledCenteredText(g, font, "Confirmar venda", dx + dialogW / 2, dy + sc(12, scf), ACCENT, ts);
        scaledCenteredText(g, font, fitWidth(font, item.title(), Math.round(dlgTextW / ts)), dx + dialogW / 2, dy + sc(28, scf),
                TEXT, ts);

        int iconX = dx + sc(16, scf);
        int iconY = dy + sc(44, scf);
        int slotSize = ShopItemIcons.slotSize(scf);
        // The detail text moves past the slot only when an icon exists; otherwise it starts at the
        // icon position.
        int textX = iconX + (ShopItemIcons.hasItem(item.minecraftItem()) ? slotSize + sc(10, scf) : 0);
        int detailW = dx + dialogW - sc(16, scf) - textX;
        scaledText(g, font, fitWidth(font, formatCoins(item.unitPrice()) + " moedas / un", Math.round(detailW / ts)),
                textX, iconY + sc(4, scf), GOLD, ts);
        scaledText(g, font, fitWidth(font, "Saldo atual: " + formatCoins(balance) + " moedas", Math.round(detailW / ts)),
                textX, iconY + sc(16, scf), TEXT_SEC, ts);

        scaledText(g, font, "Quantidade", dx + sc(16, scf), dy + sc(90, scf), TEXT_MUTED, ts);
        // Only the frame of the quantity box is drawn; nothing is written inside it here.
        g.fill(dx + sc(14, scf), dy + sc(100, scf), dx + sc(98, scf), dy + sc(120, scf), BORDER);
        g.fill(dx + sc(15, scf), dy + sc(101, scf), dx + sc(97, scf), dy + sc(119, scf), BG_PRIMARY);
        scaledText(g, font, "Receber", dx + sc(16, scf), dy + sc(128, scf), TEXT_MUTED, ts);
        String totalLabel = formatCoins(total) + " moedas";
        int totalY = dy + sc(128, scf);
        // The gold backing starts 8 scaled pixels left of the right-aligned total text and runs to
        // 8 from the dialog edge, so it widens with the label.
        g.fill(dx + dialogW - sc(16, scf) - scaledFontWidth(font, totalLabel, ts) - sc(8, scf), totalY - sc(2, scf),
                dx + dialogW - sc(8, scf), totalY + sc(12, scf), GOLD_DIM);
        scaledText(g, font, totalLabel, dx + dialogW - sc(16, scf) - scaledFontWidth(font, totalLabel, ts), totalY, GOLD, ts);

        // The red warning shows when the requested quantity exceeds the owned count.
        if (quantity > item.ownedCount()) {
            scaledCenteredText(g, font, "Quantidade maior que o inventario", dx + dialogW / 2, dy + sc(150, scf), RED, ts);
        }
    }

    static void drawSellDialogIcon(GuiGraphicsExtractor g, Font font, int screenWidth, int screenHeight,
            EconomySellHelper.SellableItem item, int quantity) {
        // Recomputes the dialog origin exactly as drawSellDialog does so the icon lands in the
        // slot that dialog left room for.
        if (!ShopItemIcons.hasItem(item.minecraftItem())) {
            return;
        }
        float scf = computeScale(screenWidth, screenHeight);
        int dialogW = dialogWidth(screenWidth, screenHeight);
        int dialogH = sc(196, scf);
        int dx = (screenWidth - dialogW) / 2;
        int dy = (screenHeight - dialogH) / 2;
        ShopItemIcons.drawSlot(g, font, dx + sc(16, scf), dy + sc(44, scf), item.minecraftItem(), quantity);
    }

    static void drawMarketplacePurchaseDialog(GuiGraphicsExtractor g, Font font, int screenWidth, int screenHeight,
            ShopCatalog.MarketplaceListing listing, double balance) {
        // Same frame as the other dialogs but 176 high, with seller line at 28 below the icon top,
        // total at 118 and warning at 140.
        g.fill(0, 0, screenWidth, screenHeight, OVERLAY);
        float scf = computeScale(screenWidth, screenHeight);
        float ts = textScale(scf);
        int dialogW = dialogWidth(screenWidth, screenHeight);
        int dialogH = sc(176, scf);
        int dx = (screenWidth - dialogW) / 2;
        int dy = (screenHeight - dialogH) / 2;
        double price = listing.price();

        g.fill(dx + sc(3, scf), dy + sc(3, scf), dx + dialogW + sc(3, scf), dy + dialogH + sc(3, scf), SHADOW);
        g.fill(dx - 1, dy - 1, dx + dialogW + 1, dy + dialogH + 1, ACCENT);
        g.fill(dx, dy, dx + dialogW, dy + dialogH, BG_SECONDARY);
        g.fill(dx, dy, dx + dialogW, dy + sc(2, scf), ACCENT);

        int dlgTextW = dialogW - sc(32, scf);
        scaledCenteredText(g, font, "Confirmar compra", dx + dialogW / 2, dy + sc(12, scf), ACCENT, ts);
        scaledCenteredText(g, font, fitWidth(font, listing.title(), Math.round(dlgTextW / ts)), dx + dialogW / 2, dy + sc(28, scf),
                TEXT, ts);

        int iconX = dx + sc(16, scf);
        int iconY = dy + sc(44, scf);
        int slotSize = ShopItemIcons.slotSize(scf);
        int textX = iconX + (ShopItemIcons.hasItem(listing.minecraftItem()) ? slotSize + sc(10, scf) : 0);
        int detailW = dx + dialogW - sc(16, scf) - textX;
        scaledText(g, font, fitWidth(font, formatCoins(price) + " moedas", Math.round(detailW / ts)), textX,
                iconY + sc(4, scf), GOLD, ts);
        scaledText(g, font, fitWidth(font, "Saldo: " + formatCoins(balance) + " moedas", Math.round(detailW / ts)), textX,
                iconY + sc(16, scf), TEXT_SEC, ts);
        scaledText(g, font, fitWidth(font, "Vendedor: " + listing.sellerName(), Math.round(detailW / ts)), textX,
                iconY + sc(28, scf), TEXT_MUTED, ts);

        scaledText(g, font, "Total", dx + sc(16, scf), dy + sc(118, scf), TEXT_MUTED, ts);
        String totalLabel = formatCoins(price) + " moedas";
        int totalY = dy + sc(118, scf);
        g.fill(dx + dialogW - sc(16, scf) - scaledFontWidth(font, totalLabel, ts) - sc(8, scf), totalY - sc(2, scf),
                dx + dialogW - sc(8, scf), totalY + sc(12, scf), GOLD_DIM);
        scaledText(g, font, totalLabel, dx + dialogW - sc(16, scf) - scaledFontWidth(font, totalLabel, ts), totalY, GOLD, ts);

        // Warns when the listing price is above the balance.
        if (price > balance) {
            scaledCenteredText(g, font, "Moedas insuficientes", dx + dialogW / 2, dy + sc(140, scf), RED, ts);
        }
    }

    static void drawMarketplacePurchaseDialogIcon(GuiGraphicsExtractor g, Font font, int screenWidth, int screenHeight,
            ShopCatalog.MarketplaceListing listing) {
        // Mirrors drawMarketplacePurchaseDialog's geometry, including the 176 height, and draws
        // the listing's quantity on the slot.
        if (!ShopItemIcons.hasItem(listing.minecraftItem())) {
            return;
        }
        float scf = computeScale(screenWidth, screenHeight);
        int dialogW = dialogWidth(screenWidth, screenHeight);
        int dialogH = sc(176, scf);
        int dx = (screenWidth - dialogW) / 2;
        int dy = (screenHeight - dialogH) / 2;
        ShopItemIcons.drawSlot(g, font, dx + sc(16, scf), dy + sc(44, scf),
                listing.minecraftItem(), listing.quantity());
    }

    static void drawEmptyState(GuiGraphicsExtractor g, Font font, Layout layout, String title, String subtitle) {
        float ts = textScale(layout.scale());
        // The title sits 64 scaled pixels below the list top with the subtitle 18 below it, both
        // centered on the panel.
        int y = layout.listTop() + layout.s(64);
        scaledCenteredText(g, font, title, layout.centerX(), y, TEXT_SEC, ts);
        scaledCenteredText(g, font, subtitle, layout.centerX(), y + layout.s(18), TEXT_MUTED, ts);
    }

    static void drawFooter(GuiGraphicsExtractor g, Font font, Layout layout, String message, int color) {
        float ts = textScale(layout.scale());
        // The divider is always drawn; the message line only when it is non-blank.
        g.fill(layout.cardLeft(), layout.footerTop(), layout.right() - layout.s(12), layout.footerTop() + 1, BORDER);
        if (message == null || message.isBlank()) {
            return;
        }
        int footerW = layout.panelWidth() - layout.s(32);
        scaledCenteredText(g, font, fitWidth(font, message, Math.round(footerW / ts)), layout.centerX(), layout.footerTop() + layout.s(9), color, ts);
    }

    static void drawPurchaseDialog(GuiGraphicsExtractor g, Font font, int screenWidth, int screenHeight,
            ShopCatalog.StoreProduct product, int quantity, double total, double balance) {
        // total and balance arrive already computed; the red warning compares them directly, at
        // 150 inside the 196-high dialog.
        g.fill(0, 0, screenWidth, screenHeight, OVERLAY);
        float scf = computeScale(screenWidth, screenHeight);
        float ts = textScale(scf);
        int dialogW = dialogWidth(screenWidth, screenHeight);
        int dialogH = sc(196, scf);
        int dx = (screenWidth - dialogW) / 2;
        int dy = (screenHeight - dialogH) / 2;

        g.fill(dx + sc(3, scf), dy + sc(3, scf), dx + dialogW + sc(3, scf), dy + dialogH + sc(3, scf), SHADOW);
        g.fill(dx - 1, dy - 1, dx + dialogW + 1, dy + dialogH + 1, ACCENT);
        g.fill(dx, dy, dx + dialogW, dy + dialogH, BG_SECONDARY);
        g.fill(dx, dy, dx + dialogW, dy + sc(2, scf), ACCENT);

        int dlgTextW = dialogW - sc(32, scf);
        scaledCenteredText(g, font, "Confirmar compra", dx + dialogW / 2, dy + sc(12, scf), ACCENT, ts);
        scaledCenteredText(g, font, fitWidth(font, product.title(), Math.round(dlgTextW / ts)), dx + dialogW / 2, dy + sc(28, scf),
                TEXT, ts);

        int iconX = dx + sc(16, scf);
        int iconY = dy + sc(44, scf);
        int slotSize = ShopItemIcons.slotSize(scf);
        int textX = iconX + (ShopItemIcons.hasItem(product.minecraftItem()) ? slotSize + sc(10, scf) : 0);
        int detailW = dx + dialogW - sc(16, scf) - textX;
        scaledText(g, font, fitWidth(font, formatCoins(product.price()) + " moedas / un", Math.round(detailW / ts)), textX,
                iconY + sc(4, scf), GOLD, ts);
        scaledText(g, font, fitWidth(font, "Saldo: " + formatCoins(balance) + " moedas", Math.round(detailW / ts)), textX,
                iconY + sc(16, scf), TEXT_SEC, ts);

        scaledText(g, font, "Quantidade", dx + sc(16, scf), dy + sc(90, scf), TEXT_MUTED, ts);
        g.fill(dx + sc(14, scf), dy + sc(100, scf), dx + sc(98, scf), dy + sc(120, scf), BORDER);
        g.fill(dx + sc(15, scf), dy + sc(101, scf), dx + sc(97, scf), dy + sc(119, scf), BG_PRIMARY);
        scaledText(g, font, "Total", dx + sc(16, scf), dy + sc(128, scf), TEXT_MUTED, ts);
        String totalLabel = formatCoins(total) + " moedas";
        int totalY = dy + sc(128, scf);
        g.fill(dx + dialogW - sc(16, scf) - scaledFontWidth(font, totalLabel, ts) - sc(8, scf), totalY - sc(2, scf),
                dx + dialogW - sc(8, scf), totalY + sc(12, scf), GOLD_DIM);
        scaledText(g, font, totalLabel, dx + dialogW - sc(16, scf) - scaledFontWidth(font, totalLabel, ts), totalY, GOLD, ts);

        if (total > balance) {
            scaledCenteredText(g, font, "Moedas insuficientes", dx + dialogW / 2, dy + sc(150, scf), RED, ts);
        }
    }

    static void drawPurchaseDialogIcon(GuiGraphicsExtractor g, Font font, int screenWidth, int screenHeight,
            ShopCatalog.StoreProduct product, int quantity) {
        // Uses the same 196 height and 16/44 offsets as drawPurchaseDialog so the icon lines up
        // with its text column.
        if (!ShopItemIcons.hasItem(product.minecraftItem())) {
            return;
        }
        float scf = computeScale(screenWidth, screenHeight);
        int dialogW = dialogWidth(screenWidth, screenHeight);
        int dialogH = sc(196, scf);
        int dx = (screenWidth - dialogW) / 2;
        int dy = (screenHeight - dialogH) / 2;
        ShopItemIcons.drawSlot(g, font, dx + sc(16, scf), dy + sc(44, scf),
                product.minecraftItem(), quantity);
    }

    // ── Botões ───────────────────────────────────────────────────────────────

    static void drawButton(GuiGraphicsExtractor g, Font font, AbstractWidget widget, ButtonStyle style,
            boolean selected) {
        // Reads position, size, hover state and label from the widget itself, so the style follows
        // the widget wherever it is placed.
        int x = widget.getX();
        int y = widget.getY();
        int w = widget.getWidth();
        int h = widget.getHeight();
        boolean hover = widget.isHovered();
        String label = widget.getMessage().getString();

        int bg;
        int border;
        int textColor;

        // The default branch gives the three colors a value on every path and styles any other
        // constant neutrally.
        switch (style) {
            case ACCENT, DIALOG -> {
                bg = hover ? ACCENT_HOVER : ACCENT;
                border = ACCENT_HOVER;
                textColor = 0xFFFFFFFF;
            }
            case TAB -> {
                if (selected) {
                    bg = ACCENT_DIM;
                    border = ACCENT;
                    textColor = ACCENT_HOVER;
                } else {
                    bg = hover ? BG_CARD : BG_SECONDARY;
                    border = hover ? BORDER : BG_CARD;
                    textColor = hover ? TEXT : TEXT_SEC;
                }
            }
            // Ghost buttons draw only a translucent fill and a 1-pixel accent outline on hover,
            // then the label, and return before the shared fill below.
            case GHOST -> {
                if (hover) {
                    g.fill(x, y, x + w, y + h, ACCENT_DIM);
                    g.fill(x, y, x + w, y + 1, ACCENT);
                    g.fill(x, y + h - 1, x + w, y + h, ACCENT);
                    g.fill(x, y, x + 1, y + h, ACCENT);
                    g.fill(x + w - 1, y, x + w, y + h, ACCENT);
                }
                if (!label.isBlank()) {
                    // Text scale follows the button height against a 20-pixel reference: height 16
                    // gives 0.8, and height 8 gives 0.4, clamped to 0.45.
                    float ghostTs = textScale(Math.min(1.0f, h / 20f));
                    scaledCenteredText(g, font, label, x + w / 2, y + (h - 8) / 2, hover ? TEXT : TEXT_SEC, ghostTs);
                }
                return;
            }
            case SCROLL -> {
                bg = hover ? ACCENT_DIM : BG_CARD;
                border = BORDER;
                textColor = hover ? ACCENT_HOVER : TEXT_SEC;
            }
            case SUCCESS -> {
                bg = hover ? 0xFF27AE60 : GREEN;
                border = 0xFF27AE60;
                textColor = 0xFFFFFFFF;
            }
            default -> {
                bg = hover ? BG_CARD : BG_SECONDARY;
                border = BORDER;
                textColor = hover ? TEXT : TEXT_SEC;
            }
        }

        // Border first, then a background inset by 1, so the border shows as a 1-pixel ring.
        g.fill(x, y, x + w, y + h, border);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, bg);
        float ts = textScale(Math.min(1.0f, h / 20f));
        scaledCenteredText(g, font, label, x + w / 2, y + (h - 8) / 2, textColor, ts);
    }

    // ── Utilitários ──────────────────────────────────────────────────────────

    static String formatCoins(double coins) {
        // Rounds to cents first, then drops the decimals when the rounded value is whole. Example:
        // 12.999 becomes 13.0 and prints 13; 12.5 prints 12.50. Locale.US keeps the decimal mark a
        // dot.
        double rounded = Math.round(coins * 100.0) / 100.0;
        if (Math.abs(rounded - Math.rint(rounded)) < 0.001) {
            return String.format(Locale.US, "%d", (long) Math.rint(rounded));
        }
        return String.format(Locale.US, "%.2f", rounded);
    }

    /**
     * Trims, turns newlines into spaces and cuts by character count, keeping max - 3 characters
     * plus three dots; "abcdefghij" with max 6 gives "abc...". Null or blank gives an empty
     * string.
     */
    static String truncate(String value, int max) {
        if (value == null || value.isBlank()) {
            return "";
        }
        String trimmed = value.trim().replace('\n', ' ');
        return trimmed.length() <= max ? trimmed : trimmed.substring(0, max - 3) + "...";
    }

    /**
     * Pixel-based cut: trims and flattens newlines, returns the text when it fits, otherwise the
     * longest prefix that fits beside three dots. When even the dots leave no room, only the dots
     * are returned. Null or blank gives an empty string.
     */
    static String fitWidth(Font font, String value, int maxPixelWidth) {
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
        if (available <= 0) {
            return ellipsis;
        }
        int end = trimmed.length();
        // Shortens one character at a time, measuring each prefix, so cost grows with how much
        // must be removed.
        while (end > 0 && font.width(trimmed.substring(0, end)) > available) {
            end--;
        }
        return trimmed.substring(0, end) + ellipsis;
    }

    /**
     * Geometry for the listing form screen; itemCardHeight is already in screen pixels and is
     * added without scaling.
     */
    record AddMarketLayout(
            int left,
            int top,
            int panelWidth,
            int itemCardHeight,
            float scale) {

        int s(int value) {
            return Math.max(1, Math.round(value * scale));
        }

        /**
         * Sums the header, gaps, account bar, item card, form, a short band of FOOTER_H - 10, the
         * footer and a trailing gap.
         */
        int panelHeight() {
            return s(HEADER_H)
                    + s(LIST_GAP)
                    + s(ACCOUNT_H)
                    + s(ADD_MARKET_ROW_GAP)
                    + itemCardHeight
                    + s(ADD_MARKET_LABEL_GAP)
                    + s(ADD_MARKET_FORM_H)
                    + s(FOOTER_H - 10)
                    + s(FOOTER_H)
                    + s(ADD_MARKET_LABEL_GAP);
        }

        int right() {
            return left + panelWidth;
        }

        int bottom() {
            return top + panelHeight();
        }

        int centerX() {
            return left + panelWidth / 2;
        }

        int headerBottom() {
            return top + s(HEADER_H);
        }

        int accountTop() {
            return headerBottom() + s(LIST_GAP);
        }

        int bodyTop() {
            return accountTop() + s(ACCOUNT_H) + s(ADD_MARKET_ROW_GAP);
        }

        int itemCardTop() {
            return bodyTop();
        }

        /**
         * The form rows chain from here: each label sits one label gap above its field, and each
         * field is followed by one row gap before the next label.
         */
        int formTop() {
            return itemCardTop() + itemCardHeight + s(ADD_MARKET_LABEL_GAP);
        }

        int titleLabelY() {
            return formTop();
        }

        int titleFieldY() {
            return formTop() + s(ADD_MARKET_LABEL_GAP);
        }

        int descLabelY() {
            return titleFieldY() + s(ADD_MARKET_FIELD_H) + s(ADD_MARKET_ROW_GAP);
        }

        int descFieldY() {
            return descLabelY() + s(ADD_MARKET_LABEL_GAP);
        }

        int paymentLabelY() {
            return descFieldY() + s(ADD_MARKET_DESC_H) + s(ADD_MARKET_ROW_GAP);
        }

        int paymentTabsY() {
            return paymentLabelY() + s(ADD_MARKET_LABEL_GAP);
        }

        int priceLabelY() {
            return paymentTabsY() + s(ADD_MARKET_PAYMENT_H) + s(ADD_MARKET_ROW_GAP);
        }

        int priceFieldY() {
            return priceLabelY() + s(ADD_MARKET_LABEL_GAP);
        }

        /**
         * Action buttons share the price field's row.
         */
        int actionsY() {
            return priceFieldY();
        }

        /**
         * Measured up from the panel bottom rather than down from the form, so it stays pinned to
         * the bottom edge.
         */
        int footerTop() {
            return bottom() - s(FOOTER_H) - s(8);
        }

        int contentLeft() {
            return left + s(12);
        }

        int contentWidth() {
            return panelWidth - s(24);
        }

        /**
         * Publish sits 12 + 108 scaled pixels left of the right edge and cancel 8 + 96 further
         * left; with scale 1 and right edge 700 they start at 580 and 476.
         */
        int publishButtonX() {
            return right() - s(12) - s(108);
        }

        int cancelButtonX() {
            return publishButtonX() - s(8) - s(96);
        }
    }

    /**
     * Uses the full default width floored at MIN_PANEL_W; the summed height only centers the
     * panel, and the record computes its own height through s().
     */
    static AddMarketLayout addMarketLayout(int screenWidth, int screenHeight, int itemCardHeight) {
        float scf = computeScale(screenWidth, screenHeight);
        int pw = Math.max(MIN_PANEL_W, Math.round(MAX_PANEL_W * scf));
        int panelH = Math.round(HEADER_H * scf)
                + Math.round(LIST_GAP * scf)
                + Math.round(ACCOUNT_H * scf)
                + Math.round(ADD_MARKET_ROW_GAP * scf)
                + itemCardHeight
                + Math.round(ADD_MARKET_LABEL_GAP * scf)
                + Math.round(ADD_MARKET_FORM_H * scf)
                + Math.round((FOOTER_H - 10) * scf)
                + Math.round(FOOTER_H * scf)
                + Math.round(ADD_MARKET_LABEL_GAP * scf);
        int left = (screenWidth - pw) / 2;
        int top = Math.max(4, (screenHeight - panelH) / 2);
        return new AddMarketLayout(left, top, pw, itemCardHeight, scf);
    }

    static void drawAddMarketPanel(GuiGraphicsExtractor g, AddMarketLayout layout) {
        // Same paint sequence as drawPanel, taken from AddMarketLayout's coordinates.
        int x = layout.left();
        int y = layout.top();
        int w = layout.panelWidth();
        int h = layout.panelHeight();
        int s4 = layout.s(4);

        g.fill(x + s4, y + s4, x + w + s4, y + h + s4, SHADOW);
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, BORDER);
        g.fillGradient(x, y, x + w, y + h / 3, BG_SECONDARY, BG_PRIMARY);
        g.fill(x, y + h / 3, x + w, y + h, BG_PRIMARY);
        g.fill(x, layout.headerBottom() - layout.s(2), x + w, layout.headerBottom(), ACCENT);
    }

    static void drawAddMarketHeader(GuiGraphicsExtractor g, Font font, AddMarketLayout layout) {
        float ts = textScale(layout.scale());
        scaledCenteredText(g, font, "Vila Aurora", layout.centerX(), layout.top() + layout.s(12), ACCENT, ts);
        scaledCenteredText(g, font, "Publicar Anuncio", layout.centerX(), layout.top() + layout.s(28), TEXT_MUTED, ts);
    }

    /**
     * Always shown as linked: the username with a caption under it.
     */
    static void drawAddMarketAccountBar(GuiGraphicsExtractor g, Font font, AddMarketLayout layout, String username) {
        float ts = textScale(layout.scale());
        int x = layout.contentLeft();
        int y = layout.accountTop();
        int w = layout.contentWidth();
        int h = layout.s(ACCOUNT_H) - layout.s(2);

        g.fill(x, y, x + w, y + h, BG_CARD);
        g.fill(x, y, x + w, y + 1, BORDER);
        g.fill(x, y + h - 1, x + w, y + h, BORDER);

        scaledText(g, font, username, x + layout.s(10), y + layout.s(6), TEXT, ts);
        scaledText(g, font, "Item da mao principal", x + layout.s(10), y + layout.s(22), TEXT_MUTED, ts);
    }

    static void drawAddMarketItemCard(GuiGraphicsExtractor g, Font font, AddMarketLayout layout,
            String itemName, String itemId, int count, List<Component> detailLines,
            boolean showHoverHint) {
        float ts = textScale(layout.scale());
        int x = layout.contentLeft();
        int y = layout.itemCardTop();
        int w = layout.contentWidth();
        int h = layout.itemCardHeight();

        g.fill(x, y, x + w, y + h, BORDER);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, BG_CARD);

        int slotSize = ShopItemIcons.slotSize(layout.scale());
        // The text column always leaves room for a slot, whether or not the item has an icon.
        int contentX = x + layout.s(8) + slotSize + layout.s(10);
        int itemTextW = x + w - contentX - layout.s(8);
        scaledText(g, font, fitWidth(font, itemName, Math.round(itemTextW / ts)), contentX, y + layout.s(8), TEXT, ts);
        scaledText(g, font, fitWidth(font, itemId, Math.round(itemTextW / ts)), contentX, y + layout.s(24), TEXT_MUTED, ts);
        scaledText(g, font, fitWidth(font, "Quantidade: x" + count, Math.round(itemTextW / ts)),
                contentX, y + layout.s(40), GOLD, ts);

        int lineY = y + layout.s(53);
        for (Component line : detailLines) {
            int color = lineColor(line);
            // Below 0.95 the pose is scaled without a translate, so the coordinates are divided by
            // the scale to land in the right place. Example: contentX 100 at scale 0.8 draws at
            // 125 in scaled space, which maps back to 100 on screen.
            if (ts < 0.95f) {
                g.pose().pushMatrix();
                g.pose().scale(ts, ts);
                g.text(font, line, Math.round(contentX / ts), Math.round(lineY / ts), color);
                g.pose().popMatrix();
            } else {
                g.text(font, line, contentX, lineY, color);
            }
            // Detail lines step 11 scaled pixels each and are not cut to the card height.
            lineY += layout.s(11);
        }

        // The hint is right-aligned 12 scaled pixels above the card bottom.
        if (showHoverHint) {
            String hint = "Passe o mouse no icone para ver tudo";
            scaledText(g, font, hint,
                    x + w - layout.s(8) - scaledFontWidth(font, hint, ts),
                    y + h - layout.s(12), TEXT_MUTED, ts);
        }
    }

    /**
     * A styled color has no alpha byte, so OR-ing in 0xFF000000 makes it opaque; unstyled lines
     * use TEXT_SEC.
     */
    private static int lineColor(Component line) {
        if (line.getStyle().getColor() != null) {
            return 0xFF000000 | line.getStyle().getColor().getValue();
        }
        return TEXT_SEC;
    }

    static void drawAddMarketFormArea(GuiGraphicsExtractor g, AddMarketLayout layout) {
        int x = layout.contentLeft();
        // The framed area starts 6 scaled pixels above the first label and ends 8 below the price
        // field, so it wraps every form row.
        int y = layout.formTop() - layout.s(6);
        int w = layout.contentWidth();
        int h = (layout.priceFieldY() + layout.s(ADD_MARKET_FIELD_H)) - y + layout.s(8);

        g.fill(x, y, x + w, y + h, BORDER);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, BG_CARD);
    }

    static void drawAddMarketFieldLabel(GuiGraphicsExtractor g, Font font, int x, int y, String label) {
        // Scale 1.0 takes the plain draw path in scaledText.
        scaledText(g, font, label, x, y, TEXT_MUTED, 1.0f);
    }

    static void drawFieldBackground(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        // The field frame sits 1 pixel outside the given rectangle on every side.
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, BORDER);
        g.fill(x, y, x + w, y + h, BG_SECONDARY);
    }

    static void drawAddMarketFooter(GuiGraphicsExtractor g, Font font, AddMarketLayout layout, String message,
            int color) {
        float ts = textScale(layout.scale());
        // Same divider-then-message pattern as drawFooter, using AddMarketLayout's footer
        // position.
        g.fill(layout.contentLeft(), layout.footerTop(), layout.right() - layout.s(12),
                layout.footerTop() + 1, BORDER);
        if (message == null || message.isBlank()) {
            return;
        }
        int footerW = layout.panelWidth() - layout.s(32);
        scaledCenteredText(g, font, fitWidth(font, message, Math.round(footerW / ts)), layout.centerX(),
                layout.footerTop() + layout.s(9), color, ts);
    }

    // ── Perfil social ────────────────────────────────────────────────────────

    static void drawProfileHeader(GuiGraphicsExtractor g, Font font, Layout layout) {
        float ts = textScale(layout.scale());
        scaledCenteredText(g, font, "Vila Aurora", layout.centerX(), layout.top() + layout.s(12), ACCENT, ts);
        scaledCenteredText(g, font, "Perfil Social", layout.centerX(), layout.top() + layout.s(28), TEXT_MUTED, ts);
    }

    /**
     * Left column: avatar, then a skin preview. A divider follows, then a right column with name,
     * role badge and friend count, Minecraft name and bio, each section starting after a divider.
     * minecraftUsername and bio must not be null, since isBlank is called on them.
     */
    static void drawProfileDetailCard(GuiGraphicsExtractor g, Font font, int x, int y, int w, int h,
            String avatarUrl, String siteUsername, String minecraftUsername, String role, int friendCount,
            String bio, float scale) {
        float ts = textScale(scale);
        g.fill(x, y, x + w, y + h, BORDER);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, BG_CARD);

        int pad = sc(12, scale);
        int leftX = x + pad;
        int topY = y + pad;
        int avatarSize = sc(PROFILE_AVATAR_SIZE, scale);
        SiteAvatarCache.draw(g, font, avatarUrl, leftX, topY, avatarSize, siteUsername);

        int mediaGap = sc(PROFILE_MEDIA_GAP, scale);
        int leftColW = sc(PROFILE_LEFT_COL_W, scale);
        int skinY = topY + avatarSize + mediaGap;
        // The skin preview gets the rest of the card height but at least 120 scaled pixels, even
        // if that passes the card bottom.
        int skinHeight = Math.max(sc(120, scale), (y + h - pad) - skinY);
        PlayerSkinPreview.draw(g, leftX, skinY, leftColW, skinHeight);

        int dividerX = leftX + leftColW + pad;
        g.fill(dividerX, y + sc(10, scale), dividerX + 1, y + h - sc(10, scale), BORDER);

        int textX = dividerX + sc(12, scale);
        int textRight = x + w - pad;
        int lineY = y + pad + sc(2, scale);
        int infoW = textRight - textX;

        scaledText(g, font, fitWidth(font, siteUsername, Math.round(infoW / ts)), textX, lineY, ACCENT, ts);
        lineY += sc(14, scale);
        // The badge's returned width positions the friend count 8 scaled pixels to its right.
        int badgeW = drawProfileRoleBadge(g, font, textX, lineY, role, scale);
        // The friend count uses the singular form only for exactly 1.
        String friendsLabel = friendCount + " amigo" + (friendCount == 1 ? "" : "s");
        int friendsW = infoW - badgeW - sc(8, scale);
        scaledText(g, font, fitWidth(font, friendsLabel, Math.round(friendsW / ts)), textX + badgeW + sc(8, scale), lineY + sc(2, scale), TEXT_MUTED, ts);
        lineY += sc(22, scale);
        lineY = drawProfileSectionDivider(g, textX, textRight, lineY, scale);
        scaledText(g, font, "MINECRAFT", textX, lineY, TEXT_MUTED, ts);
        scaledText(g, font, minecraftUsername.isBlank() ? "-" : fitWidth(font, minecraftUsername, Math.round(infoW / ts)),
                textX, lineY + sc(12, scale), TEXT, ts);
        lineY += sc(30, scale);
        lineY = drawProfileSectionDivider(g, textX, textRight, lineY, scale);
        scaledText(g, font, "BIO", textX, lineY, TEXT_MUTED, ts);
        String bioText = bio.isBlank() ? "Sem bio no site." : bio;
        drawProfileWrappedText(g, font, textX, lineY + sc(12, scale), textRight - textX, bioText, 3, scale);
    }

    /**
     * Draws a 1-pixel rule and returns y moved 10 scaled pixels below it for the next caption.
     */
    private static int drawProfileSectionDivider(GuiGraphicsExtractor g, int left, int right, int y, float scale) {
        g.fill(left, y, right, y + 1, BORDER);
        return y + sc(10, scale);
    }

    private static int drawProfileRoleBadge(GuiGraphicsExtractor g, Font font, int x, int y, String role,
            float scale) {
        float ts = textScale(scale);
        String label = roleLabel(role);
        int badgeW = scaledFontWidth(font, label, ts) + sc(12, scale);
        int badgeH = sc(14, scale);
        // The role is matched case-insensitively; null or any other value falls to the neutral
        // colors, matching roleLabel's fallback.
        int bg = switch (role == null ? "" : role.toLowerCase(Locale.ROOT)) {
            case "admin" -> ACCENT_DIM;
            case "moderator" -> 0x244444FF;
            case "founder" -> GOLD_DIM;
            default -> BG_SECONDARY;
        };
        int color = switch (role == null ? "" : role.toLowerCase(Locale.ROOT)) {
            case "admin" -> ACCENT;
            case "moderator" -> CYAN;
            case "founder" -> GOLD;
            default -> TEXT_SEC;
        };
        g.fill(x, y, x + badgeW, y + badgeH, bg);
        g.fill(x, y, x + badgeW, y + 1, BORDER);
        scaledText(g, font, label, x + sc(6, scale), y + sc(3, scale), color, ts);
        return badgeW;
    }

    /**
     * A null or blank text draws a dash; otherwise up to maxLines wrapped lines at a 12-scaled
     * pitch.
     */
    private static void drawProfileWrappedText(GuiGraphicsExtractor g, Font font, int x, int y, int maxWidth,
            String text, int maxLines, float scale) {
        float ts = textScale(scale);
        if (text == null || text.isBlank()) {
            scaledText(g, font, "-", x, y, TEXT_SEC, ts);
            return;
        }
        List<String> lines = wrapText(font, text, Math.round(maxWidth / ts), maxLines);
        int lineY = y;
        for (String line : lines) {
            scaledText(g, font, line, x, lineY, TEXT_SEC, ts);
            lineY += sc(12, scale);
        }
    }

    /**
     * Wraps everything, then keeps the first maxLines as a subList view; no ellipsis marks the
     * cut.
     */
    private static List<String> wrapText(Font font, String text, int maxWidth, int maxLines) {
        List<String> lines = wrapTextAll(font, text, maxWidth);
        if (lines.size() > maxLines) {
            return lines.subList(0, maxLines);
        }
        return lines;
    }

    /**
     * Greedy word wrap on whitespace. A word that does not fit ends the current line; a single
     * word wider than maxWidth becomes its own line cut by fitWidth. Example: if "aa bb" fits but
     * "aa bb cc" does not, the lines are "aa bb" and "cc". Null or blank gives an empty list.
     */
    private static List<String> wrapTextAll(Font font, String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        if (text == null || text.isBlank()) {
            return lines;
        }
        String[] words = text.trim().split("\\s+");
        StringBuilder current = new StringBuilder();
        for (String word : words) {
            // Each candidate joins the current line and the next word with a single space, since
            // runs of whitespace were collapsed by the split.
            String candidate = current.isEmpty() ? word : current + " " + word;
            if (font.width(candidate) <= maxWidth) {
                current = new StringBuilder(candidate);
            } else {
                if (!current.isEmpty()) {
                    lines.add(current.toString());
                    if (font.width(word) <= maxWidth) {
                        current = new StringBuilder(word);
                    } else {
                        lines.add(fitWidth(font, word, maxWidth));
                        current = new StringBuilder();
                    }
                } else {
                    lines.add(fitWidth(font, word, maxWidth));
                    current = new StringBuilder();
                }
            }
        }
        if (!current.isEmpty()) {
            lines.add(current.toString());
        }
        return lines;
    }

    /**
     * Only the framed background, 18 scaled pixels tall.
     */
    static void drawAmigosSearchBar(GuiGraphicsExtractor g, int x, int y, int w, float scale) {
        int barH = sc(18, scale);
        g.fill(x - 1, y - 1, x + w + 1, y + barH + 1, BORDER);
        g.fill(x, y, x + w, y + barH, BG_SECONDARY);
    }

    static void drawPurchaseRow(GuiGraphicsExtractor g, Font font, Layout layout, int rowIndex,
            ProfilePurchaseView purchase) {
        float ts = textScale(layout.scale());
        int x = layout.cardLeft();
        int y = layout.rowY(rowIndex);
        int w = layout.cardWidth();
        int h = layout.s(ROW_HEIGHT) - layout.s(8);

        g.fill(x, y, x + w, y + h, BORDER);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, BG_CARD);

        int slotSize = ShopItemIcons.slotSize(layout.scale());
        int contentX = x + layout.s(10);
        if (ShopItemIcons.hasItem(purchase.minecraftItem())) {
            contentX += slotSize + layout.s(8);
        }
        // Sources equal to "marketplace" in any case get the cyan title and accent badge; every
        // other source, including null, gets the shop styling.
        String badge = "marketplace".equalsIgnoreCase(purchase.source()) ? "Market" : "Loja";
        int badgeW = scaledFontWidth(font, badge, ts) + layout.s(10);
        int textW = x + w - contentX - badgeW - layout.s(16);

        int titleColor = "marketplace".equalsIgnoreCase(purchase.source()) ? CYAN : TEXT;
        scaledText(g, font, fitWidth(font, purchase.title(), Math.round(textW / ts)), contentX, y + layout.s(7), titleColor, ts);
        // The price and meta lines may use the badge's width too, because the badge spans only 6
        // to 22 scaled pixels and these lines start at 23.
        scaledText(g, font, fitWidth(font, purchase.priceLabel(), Math.round((textW + badgeW) / ts)), contentX,
                y + layout.s(23), GOLD, ts);
        scaledText(g, font, fitWidth(font, purchase.meta(), Math.round((textW + badgeW) / ts)), contentX,
                y + layout.s(39), TEXT_MUTED, ts);

        g.fill(x + w - badgeW - layout.s(8), y + layout.s(6), x + w - layout.s(8), y + layout.s(22),
                "marketplace".equalsIgnoreCase(purchase.source()) ? ACCENT_DIM : GOLD_DIM);
        scaledText(g, font, badge, x + w - badgeW - layout.s(3), y + layout.s(7), "marketplace".equalsIgnoreCase(purchase.source()) ? ACCENT : GOLD, ts);
    }

    /**
     * Display data for one profile purchase row.
     */
    record ProfilePurchaseView(String source, String title, double price, String paymentMethod,
            String minecraftItem, int minecraftAmount, String meta) {
        String priceLabel() {
            // Payment method "pix" in any case gives a two-decimal money label with a dot, e.g.
            // 19.9 becomes "R$ 19.90"; anything else uses formatCoins with the coin word.
            if ("pix".equalsIgnoreCase(paymentMethod)) {
                return String.format(Locale.US, "R$ %.2f", price);
            }
            return formatCoins(price) + " moedas";
        }
    }

    /**
     * Takes an explicit rowY so rows can be placed off the standard grid; the highlight uses the
     * warm card background.
     */
    static void drawProfileRowAt(GuiGraphicsExtractor g, Font font, Layout layout, int rowY, int rowIndex,
            String title, String subtitle, int titleColor, boolean highlight) {
        float ts = textScale(layout.scale());
        int x = layout.cardLeft();
        int w = layout.cardWidth();
        int h = layout.s(ROW_HEIGHT) - layout.s(8);

        g.fill(x, rowY, x + w, rowY + h, BORDER);
        g.fill(x + 1, rowY + 1, x + w - 1, rowY + h - 1, highlight ? BG_CARD_ALT : BG_CARD);

        int rowTextW = w - layout.s(20);
        scaledText(g, font, fitWidth(font, title, Math.round(rowTextW / ts)), x + layout.s(10), rowY + layout.s(7), titleColor, ts);
        scaledText(g, font, fitWidth(font, subtitle, Math.round(rowTextW / ts)), x + layout.s(10), rowY + layout.s(24), TEXT_MUTED, ts);
    }

    static void drawProfileRow(GuiGraphicsExtractor g, Font font, Layout layout, int rowIndex, String title,
            String subtitle, int titleColor, boolean highlight) {
        // Grid version: the row top comes from the layout's row index.
        drawProfileRowAt(g, font, layout, layout.rowY(rowIndex), rowIndex, title, subtitle, titleColor, highlight);
    }

    static void drawProfileOnlineDotAt(GuiGraphicsExtractor g, Layout layout, int rowY) {
        // A square dot 8 scaled pixels wide, 18 in from the card's right edge and 18 below the row
        // top.
        int x = layout.cardLeft() + layout.cardWidth() - layout.s(18);
        int y = rowY + layout.s(18);
        int dotSize = layout.s(8);
        g.fill(x, y, x + dotSize, y + dotSize, GREEN);
    }

    static void drawProfileOnlineDot(GuiGraphicsExtractor g, Layout layout, int rowIndex, boolean online) {
        if (!online) {
            return;
        }
        drawProfileOnlineDotAt(g, layout, layout.rowY(rowIndex));
    }

    /**
     * Fills the list body with one card; the header line is followed by chat lines at a 12-scaled
     * pitch, taken from the start of the list.
     */
    static void drawChatPanel(GuiGraphicsExtractor g, Font font, Layout layout, String username, List<String> lines) {
        float ts = textScale(layout.scale());
        int x = layout.cardLeft();
        int y = layout.listTop();
        int w = layout.panelWidth() - layout.s(24);
        int h = layout.listBottom() - y;
        g.fill(x, y, x + w, y + h, BORDER);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, BG_CARD);
        int chatTextW = w - layout.s(20);
        scaledText(g, font, fitWidth(font, "Chat: " + username, Math.round(chatTextW / ts)), x + layout.s(10), y + layout.s(8), ACCENT, ts);
        int lineY = y + layout.s(22);
        for (String line : lines) {
            // Stops once a line would start within 28 scaled pixels of the card bottom, so later
            // lines are dropped rather than drawn past the card.
            if (lineY > y + h - layout.s(28)) {
                break;
            }
            scaledText(g, font, fitWidth(font, line, Math.round(chatTextW / ts)), x + layout.s(10), lineY, TEXT_SEC, ts);
            lineY += layout.s(12);
        }
    }

    /**
     * Maps the same role keys as the badge to display labels; null, blank or unknown roles get the
     * member label.
     */
    private static String roleLabel(String role) {
        if (role == null || role.isBlank()) {
            return "Membro";
        }
        return switch (role.toLowerCase(Locale.ROOT)) {
            case "admin" -> "Admin";
            case "moderator" -> "Moderador";
            case "founder" -> "Fundador";
            default -> "Membro";
        };
    }

    // ── Wiki ───────────────────────────────────────────────────────────────

    static WikiDetailLayout wikiDetailLayout(int screenWidth, int screenHeight) {
        // Example at scale 0.75: width max(280, 360) = 360, height max(240, 308) = 308, centered
        // with the top held at least 4 from the window edge.
        float scf = computeScale(screenWidth, screenHeight);
        int pw = Math.max(280, Math.round(WIKI_DETAIL_MAX_W * scf));
        int ph = Math.max(240, Math.round(WIKI_DETAIL_MAX_H * scf));
        int left = (screenWidth - pw) / 2;
        int top = Math.max(4, (screenHeight - ph) / 2);
        return new WikiDetailLayout(left, top, pw, ph, scf);
    }

    /**
     * Wiki detail and topic geometry with a fixed panel height; bands stack down from the top and
     * the content area ends above the footer.
     */
    record WikiDetailLayout(
            int left,
            int top,
            int panelW,
            int panelH,
            float scale) {
        int s(int value) {
            return Math.max(1, Math.round(value * scale));
        }

        int right() {
            return left + panelW;
        }

        int bottom() {
            return top + panelH;
        }

        int centerX() {
            return left + panelW / 2;
        }

        int heroBottom() {
            return top + s(WIKI_HERO_H);
        }

        int metaBottom() {
            return heroBottom() + s(WIKI_META_H);
        }

        /**
         * The tab strip adds 2 extra design pixels to WIKI_DETAIL_TABS_H before scaling.
         */
        int tabsBottom() {
            return metaBottom() + s(WIKI_DETAIL_TABS_H + 2);
        }

        /**
         * Leaves the footer height plus 12 scaled pixels below the content area.
         */
        int contentBottom() {
            return bottom() - s(FOOTER_H) - s(12);
        }

        int centerY() {
            return top + panelH / 2;
        }

        int cardLeft() {
            return left + s(12);
        }

        int cardWidth() {
            return panelW - s(24);
        }

        /**
         * Topic pages ignore the hero and meta bands; their header starts 30 scaled pixels below
         * the panel top.
         */
        int topicHeaderTop() {
            return top + s(30);
        }

        int topicHeaderBottom() {
            return topicHeaderTop() + s(WIKI_TOPIC_HEADER_H);
        }

        int topicContentTop() {
            return topicHeaderBottom() + s(8);
        }

    }

    static void drawWikiPanel(GuiGraphicsExtractor g, Layout layout) {
        // The wiki list reuses the standard list panel.
        drawPanel(g, layout);
    }

    static void drawWikiDetailPanel(GuiGraphicsExtractor g, WikiDetailLayout layout) {
        // Detail pages add an accent line along the hero bottom; topic pages use the bare frame.
        drawWikiPanelFrame(g, layout);
        g.fill(layout.left(), layout.heroBottom() - layout.s(2), layout.right(), layout.heroBottom(), ACCENT);
    }

    static void drawWikiTopicPanel(GuiGraphicsExtractor g, WikiDetailLayout layout) {
        drawWikiPanelFrame(g, layout);
    }

    /**
     * Same shadow, border and gradient sequence as drawPanel, without the header line.
     */
    private static void drawWikiPanelFrame(GuiGraphicsExtractor g, WikiDetailLayout layout) {
        int x = layout.left();
        int y = layout.top();
        int w = layout.panelW();
        int h = layout.panelH();
        int s4 = layout.s(4);

        g.fill(x + s4, y + s4, x + w + s4, y + h + s4, SHADOW);
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, BORDER);
        g.fillGradient(x, y, x + w, y + h / 3, BG_SECONDARY, BG_PRIMARY);
        g.fill(x, y + h / 3, x + w, y + h, BG_PRIMARY);
    }

    static void drawWikiHeader(GuiGraphicsExtractor g, Font font, Layout layout) {
        float ts = textScale(layout.scale());
        scaledCenteredText(g, font, "Vila Aurora", layout.centerX(), layout.top() + layout.s(12), ACCENT, ts);
        scaledCenteredText(g, font, "Wiki de Mods", layout.centerX(), layout.top() + layout.s(28), TEXT_MUTED, ts);
    }

    static void drawWikiInfoBar(GuiGraphicsExtractor g, Font font, Layout layout, int wikiCount) {
        float ts = textScale(layout.scale());
        int x = layout.cardLeft();
        int y = layout.accountTop();
        int w = layout.panelWidth() - layout.s(24);
        int h = layout.s(ACCOUNT_H) - layout.s(2);

        g.fill(x, y, x + w, y + h, BG_CARD);
        g.fill(x, y, x + w, y + 1, BORDER);
        g.fill(x, y + h - 1, x + w, y + h, BORDER);

        scaledText(g, font, "Guias da comunidade", x + layout.s(10), y + layout.s(6), TEXT, ts);
        scaledText(g, font, "Selecione uma wiki para abrir", x + layout.s(10), y + layout.s(22), TEXT_MUTED, ts);

        // The count uses the singular form only for exactly 1.
        String countLabel = wikiCount + " wiki" + (wikiCount == 1 ? "" : "s");
        int badgeW = scaledFontWidth(font, countLabel, ts) + layout.s(16);
        int badgeX = layout.right() - layout.s(12) - badgeW;
        g.fill(badgeX, y + layout.s(6), layout.right() - layout.s(12), y + layout.s(28), ACCENT_DIM);
        scaledText(g, font, countLabel, badgeX + layout.s(8), y + layout.s(10), ACCENT_HOVER, ts);
    }

    static void drawWikiRow(GuiGraphicsExtractor g, Font font, Layout layout, int rowIndex,
            WikiCatalog.WikiSummary wiki) {
        float ts = textScale(layout.scale());
        int x = layout.cardLeft();
        int y = layout.rowY(rowIndex);
        int w = layout.cardWidth();
        int h = layout.s(ROW_HEIGHT) - layout.s(8);

        g.fill(x, y, x + w, y + h, BORDER);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, BG_CARD);

        // Text starts after the thumbnail and 8 more scaled pixels; the cover itself is drawn by
        // drawWikiRowCover.
        int thumbSize = layout.s(WIKI_THUMB_SIZE);
        int contentX = x + layout.s(10) + thumbSize + layout.s(8);
        int wikiTextW = x + w - contentX - layout.s(8);
        scaledText(g, font, fitWidth(font, wiki.title(), Math.round(wikiTextW / ts)), contentX, y + layout.s(5), TEXT, ts);
        scaledText(g, font, fitWidth(font, wiki.modName(), Math.round(wikiTextW / ts)), contentX, y + layout.s(18), ACCENT_HOVER, ts);
        String meta = wiki.topicCount() + " topicos  |  " + wiki.views() + " views";
        scaledText(g, font, fitWidth(font, meta, Math.round(wikiTextW / ts)), contentX, y + layout.s(31), TEXT_MUTED, ts);
        // The description line is optional and is skipped when null or blank.
        if (wiki.description() != null && !wiki.description().isBlank()) {
            scaledText(g, font, fitWidth(font, wiki.description(), Math.round(wikiTextW / ts)), contentX, y + layout.s(44), TEXT_SEC, ts);
        }
    }

    static void drawWikiRowCover(GuiGraphicsExtractor g, Font font, Layout layout, int rowIndex,
            WikiCatalog.WikiSummary wiki) {
        // Recomputes the same thumbnail box as drawWikiRow, centered vertically in the card.
        int x = layout.cardLeft();
        int y = layout.rowY(rowIndex);
        int h = layout.s(ROW_HEIGHT) - layout.s(8);
        int thumbSize = layout.s(WIKI_THUMB_SIZE);
        int thumbX = x + layout.s(10);
        int thumbY = y + (h - thumbSize) / 2;
        SiteAvatarCache.draw(g, font, wiki.coverImage(), thumbX, thumbY, thumbSize, wiki.modName());
    }

    static void drawWikiHero(GuiGraphicsExtractor g, Font font, WikiDetailLayout layout,
            WikiCatalog.WikiDetail wiki) {
        float ts = textScale(layout.scale());
        int x = layout.left();
        int y = layout.top();
        int w = layout.panelW();
        int heroH = layout.s(WIKI_HERO_H);

        SiteAvatarCache.drawRect(g, font, wiki.bannerImage(), x, y, w, heroH, wiki.modName());
        // A translucent black band over the bottom 28 scaled pixels of the banner.
        g.fill(x, y + heroH - layout.s(28), x + w, y + heroH, 0xAA000000);

        int coverSize = layout.s(WIKI_COVER_SIZE);
        int coverX = x + layout.s(14);
        // The cover sits 8 scaled pixels below the hero, inside the meta band, with title, mod
        // name and meta lines to its right.
        int coverY = layout.heroBottom() + layout.s(8);
        SiteAvatarCache.draw(g, font, wiki.coverImage(), coverX, coverY, coverSize, wiki.modName());

        int textX = coverX + coverSize + layout.s(10);
        int textY = coverY + layout.s(2);
        int heroTextW = layout.right() - textX - layout.s(12);
        scaledText(g, font, fitWidth(font, wiki.title(), Math.round(heroTextW / ts)), textX, textY, TEXT, ts);
        scaledText(g, font, fitWidth(font, wiki.modName(), Math.round(heroTextW / ts)), textX, textY + layout.s(14), ACCENT_HOVER, ts);
        // wiki.topics() must not be null because its size is part of the meta line.
        String meta = wiki.authorName() + "  |  " + wiki.views() + " views  |  " + wiki.topics().size() + " topicos";
        scaledText(g, font, fitWidth(font, meta, Math.round(heroTextW / ts)), textX, textY + layout.s(28), TEXT_MUTED, ts);
        if (wiki.description() != null && !wiki.description().isBlank()) {
            scaledText(g, font, fitWidth(font, wiki.description(), Math.round(heroTextW / ts)), textX, textY + layout.s(42), TEXT_SEC, ts);
        }
    }

    static void drawWikiContentPanel(GuiGraphicsExtractor g, Font font, WikiDetailLayout layout) {
        int x = layout.cardLeft();
        int y = layout.tabsBottom();
        int w = layout.cardWidth();
        // The content card runs from the tab strip bottom to contentBottom.
        int h = layout.contentBottom() - y;
        g.fill(x, y, x + w, y + h, BORDER);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, BG_CARD);
    }

    /** Desenha texto com quebra automática; {@code maxHeight} limita linhas visíveis. */
    static void drawWikiWrappedContent(GuiGraphicsExtractor g, Font font, int x, int y, int maxWidth,
            int maxHeight, String text) {
        // Draws from the first line at scale 1.
        drawWikiWrappedContent(g, font, x, y, maxWidth, maxHeight, text, 0, 1f);
    }

    static void drawWikiWrappedContent(GuiGraphicsExtractor g, Font font, int x, int y, int maxWidth,
            int maxHeight, String text, int lineOffset) {
        // Draws from lineOffset at scale 1.
        drawWikiWrappedContent(g, font, x, y, maxWidth, maxHeight, text, lineOffset, 1f);
    }

    static void drawWikiWrappedContent(GuiGraphicsExtractor g, Font font, int x, int y, int maxWidth,
            int maxHeight, String text, int lineOffset, float scale) {
        // A null or blank text draws a fixed placeholder; otherwise the whole text is wrapped and
        // only a window of lines is drawn.
        float ts = textScale(scale);
        if (text == null || text.isBlank()) {
            scaledText(g, font, "Nenhum conteudo disponivel.", x, y, TEXT_MUTED, ts);
            return;
        }
        // The line pitch comes from the font, not the scale: if font.lineHeight is 9 the pitch is
        // 11, and a maxHeight of 110 fits 10 lines.
        int lineH = Math.max(10, font.lineHeight + 2);
        int maxLines = Math.max(1, maxHeight / lineH);
        List<String> lines = wrapTextAll(font, text, Math.round(maxWidth / ts));
        int lineY = y;
        // Skips the first lineOffset lines and draws at most maxLines after them; an offset past
        // the end draws nothing.
        for (int i = lineOffset; i < lines.size() && (i - lineOffset) < maxLines; i++) {
            scaledText(g, font, lines.get(i), x, lineY, TEXT_SEC, ts);
            lineY += lineH;
        }
    }

    /**
     * Wraps at maxWidth as given, without dividing by a text scale as drawWikiWrappedContent does;
     * null or blank counts as 0.
     */
    static int wikiWrappedLineCount(Font font, String text, int maxWidth) {
        if (text == null || text.isBlank()) {
            return 0;
        }
        return wrapTextAll(font, text, maxWidth).size();
    }

    static void drawWikiTopicHeader(GuiGraphicsExtractor g, Font font, WikiDetailLayout layout,
            WikiCatalog.WikiRef wiki, WikiCatalog.WikiTopicDetail topic) {
        // Three lines in a fixed-height card: mod name, topic title, then a wiki title and author
        // line.
        float ts = textScale(layout.scale());
        int x = layout.cardLeft();
        int y = layout.topicHeaderTop();
        int w = layout.cardWidth();
        int h = layout.s(WIKI_TOPIC_HEADER_H);

        g.fill(x, y, x + w, y + h, BORDER);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, BG_CARD);

        int textX = x + layout.s(12);
        int textY = y + layout.s(8);
        int topicTextW = w - layout.s(24);
        scaledText(g, font, fitWidth(font, wiki.modName(), Math.round(topicTextW / ts)), textX, textY, ACCENT_HOVER, ts);
        scaledText(g, font, fitWidth(font, topic.title(), Math.round(topicTextW / ts)), textX, textY + layout.s(16), TEXT, ts);
        String meta = "Wiki: " + wiki.title() + "  |  por " + topic.authorName();
        scaledText(g, font, fitWidth(font, meta, Math.round(topicTextW / ts)), textX, textY + layout.s(34), TEXT_MUTED, ts);
    }

    static void drawWikiTopicContentPanel(GuiGraphicsExtractor g, WikiDetailLayout layout, int top, int bottom) {
        int x = layout.cardLeft();
        int w = layout.cardWidth();
        int h = bottom - top;
        // Draws nothing when bottom is not below top.
        if (h <= 0) {
            return;
        }
        g.fill(x, top, x + w, bottom, BORDER);
        g.fill(x + 1, top + 1, x + w - 1, bottom - 1, BG_CARD);
    }

    static void drawWikiTopicGalleryStrip(GuiGraphicsExtractor g, Font font, int x, int y, int maxWidth,
            List<WikiCatalog.WikiImage> images, float scale) {
        // Draws nothing for a null or empty list, not even the caption.
        if (images == null || images.isEmpty()) {
            return;
        }
        float ts = textScale(scale);
        scaledText(g, font, "Galeria", x, y, TEXT, ts);
        int thumb = sc(56, scale);
        int gap = sc(8, scale);
        // Column count is how many thumbnails fit with gaps, between 1 and 4; at scale 1 a width
        // of 200 gives 208 / 64 = 3. Only the first row's worth of images is drawn.
        int cols = Math.max(1, Math.min(4, (maxWidth + gap) / (thumb + gap)));
        int cellY = y + sc(14, scale);
        int count = Math.min(images.size(), cols);
        for (int i = 0; i < count; i++) {
            WikiCatalog.WikiImage image = images.get(i);
            // Each image is requested from SiteAvatarCache before being drawn in a cell 6 scaled
            // pixels smaller than the pitch.
            SiteAvatarCache.request(image.path());
            int cellX = x + i * (thumb + gap);
            SiteAvatarCache.draw(g, font, image.path(), cellX, cellY, thumb - sc(6, scale), image.caption());
        }
    }

    /**
     * Fixed 4 by 3 grid; scrollOffset counts whole rows, so the first image shown is scrollOffset
     * * 4.
     */
    static void drawWikiGalleryGrid(GuiGraphicsExtractor g, Font font, WikiDetailLayout layout,
            List<WikiCatalog.WikiImage> images, int scrollOffset) {
        float ts = textScale(layout.scale());
        int x = layout.cardLeft() + layout.s(8);
        int y = layout.tabsBottom() + layout.s(8);
        int cols = 4;
        int cell = layout.s(72);
        int visibleRows = 3;
        int index = 0;
        int cellGap = layout.s(6);
        for (int row = 0; row < visibleRows; row++) {
            for (int col = 0; col < cols; col++) {
                // Returns as soon as the index passes the list end. Example: scrollOffset 2 with
                // 10 images draws images 8 and 9, then returns.
                int imageIndex = scrollOffset * cols + index;
                if (imageIndex >= images.size()) {
                    return;
                }
                WikiCatalog.WikiImage image = images.get(imageIndex);
                SiteAvatarCache.request(image.path());
                int cellX = x + col * (cell + cellGap);
                int cellY = y + row * (cell + cellGap);
                SiteAvatarCache.draw(g, font, image.path(), cellX, cellY, cell - layout.s(8), image.caption());
                // A non-blank caption is drawn 10 scaled pixels above the cell bottom.
                if (image.caption() != null && !image.caption().isBlank()) {
                    scaledText(g, font, fitWidth(font, image.caption(), Math.round((cell - layout.s(8)) / ts)),
                            cellX, cellY + cell - layout.s(10), TEXT_MUTED, ts);
                }
                index++;
            }
        }
    }

    static void drawWikiTopicRow(GuiGraphicsExtractor g, Font font, WikiDetailLayout layout, int rowIndex,
            WikiCatalog.WikiTopic topic) {
        float ts = textScale(layout.scale());
        int x = layout.cardLeft() + layout.s(8);
        // Rows step 60 scaled pixels and are 56 tall, leaving a 4-pixel gap; the first starts 8
        // below the tab strip.
        int y = layout.tabsBottom() + layout.s(8) + rowIndex * layout.s(60);
        int w = layout.cardWidth() - layout.s(16);
        int h = layout.s(56);

        g.fill(x, y, x + w, y + h, BORDER);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, BG_SECONDARY);
        int topicRowTextW = w - layout.s(32);
        // The shown number is rowIndex + 1.
        scaledText(g, font, (rowIndex + 1) + ".", x + layout.s(8), y + layout.s(8), ACCENT, ts);
        scaledText(g, font, fitWidth(font, topic.title(), Math.round(topicRowTextW / ts)), x + layout.s(24), y + layout.s(8), TEXT, ts);
        scaledText(g, font, fitWidth(font, topic.authorName(), Math.round(topicRowTextW / ts)), x + layout.s(24), y + layout.s(26), TEXT_MUTED, ts);
    }

    static void drawWikiDetailFooter(GuiGraphicsExtractor g, Font font, WikiDetailLayout layout, String message,
            int color) {
        float ts = textScale(layout.scale());
        // Unlike drawFooter, nothing at all is drawn when the message is empty, not even a
        // divider.
        if (message == null || message.isBlank()) {
            return;
        }
        int footerW = layout.panelW() - layout.s(32);
        scaledCenteredText(g, font, fitWidth(font, message, Math.round(footerW / ts)), layout.centerX(), layout.bottom() - layout.s(FOOTER_H) + layout.s(6), color, ts);
    }
}
