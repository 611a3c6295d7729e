/*
 * Builds and draws the client screens for equipment evolution trees and for the RPG progression
 * panel, as static helpers over a GuiGraphicsExtractor. layout or layoutForRpg turns the screen
 * size into a Layout whose scale sets most offsets through Layout.s. The draw, rect and hit
 * methods each derive their rectangles again from that Layout, so a click test matches what was
 * drawn only while its offsets match the drawing code. Camera state for the tree lives in the
 * immutable TreeView (pan plus zoom): drawTree projects nodes onto a canvas three times the
 * viewport size and returns node bounds, which drawTreeNodeIcons then uses. The status and ranking
 * panels scroll in whole rows and are clipped by a scissor that each draw call turns on and off
 * itself.
 */
package br.com.torsania.truperpg.client.screen;

import br.com.torsania.truperpg.client.playerclass.ClassManaBarStyle;
import br.com.torsania.truperpg.client.rpg.RpgLevelBarStyle;
import br.com.torsania.truperpg.client.rpg.RpgRankingClientCache;
import br.com.torsania.truperpg.evolution.EvolutionCatalog;
import br.com.torsania.truperpg.evolution.EvolutionEffect;
import br.com.torsania.truperpg.evolution.EvolutionTreeRegistry;
import br.com.torsania.truperpg.playerclass.ClassCatalog;
import br.com.torsania.truperpg.playerclass.ClassManaRules;
import br.com.torsania.truperpg.rpg.RpgCatalog;
import br.com.torsania.truperpg.rpg.RpgRankUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.TextColor;

/**
 * Has only static members and a private constructor, so it serves as a namespace; the static
 * content-frame cache further down is the one piece of mutable state shared across calls.
 */
final class EvolutionUiTheme {

    /**
     * Colors for ACTIVE nodes: ACTIVE is the node border, ACTIVE_DIM the translucent fill and
     * hover halo, ACTIVE_HOVER the hovered border, and ACTIVE_LINK the link color. drawSimpleLink
     * compares a color against ACTIVE_LINK to choose the thicker line.
     */
    static final int ACTIVE = 0xFF27AE60;
    static final int ACTIVE_DIM = 0x4027AE60;
    static final int ACTIVE_HOVER = 0xFF2ECC71;
    static final int ACTIVE_LINK = 0xFF1E8449;

    /**
     * Reference panel width in design pixels; layout divides the real panel width by it to get the
     * scale, so a 720 px panel has scale 1.
     */
    private static final int DESIGN_W = 720;

    /**
     * The sizes below are design pixels. They are converted with the layout scale, through
     * Layout.s or Math.round times scale, and in several places raised to a minimum so small
     * screens stay usable.
     */
    private static final int HEADER_H = 46;
    private static final int RPG_TITLE_H = 38;
    private static final int RPG_STATS_H = 78;
    private static final int RPG_SPEC_H = 56;
    private static final int INV_H = 34;
    private static final int INV_SLOT = 22;
    private static final int FOOTER_H = 20;
    private static final int GAP = 6;
    private static final int NODE_SIZE = 38;
    /**
     * At zoom 1 the navigation canvas is this many times the viewport size. drawTree,
     * fitToViewport and the node projection all multiply by it, so changing it rescales node
     * spacing everywhere.
     */
    private static final float CANVAS_SCALE = 3f;

    /**
     * Bounds applied by clampZoomValue. DEFAULT_ZOOM is also what TreeView.reset uses and what
     * invalid zoom values fall back to.
     */
    static final float MIN_ZOOM = 0.04f;
    static final float MAX_ZOOM = 24f;
    static final float DEFAULT_ZOOM = 1f;
    /** Passo por notch da roda (~elástico contínuo) */
    private static final float ZOOM_WHEEL_FACTOR = 1.14f;
    /** Painel lateral de funcionalidades no RPG. */
    private static final float SIDEBAR_RATIO = 0.20f;

    private EvolutionUiTheme() {
    }

    /**
     * Resolved panel geometry. Sections stack downward: the header, a gap, the strip of height
     * invH, another gap, the tree area of height treeH, then the footer s(4) below the tree. In
     * the classic layout treeBottom() equals bottom(), so the footer text lands just under the
     * panel. The RPG layout reuses this record with invH covering the stats and specialization
     * cards.
     */
    record Layout(
            int left,
            int top,
            int width,
            int height,
            float scale,
            int headerH,
            int invH,
            int treeH,
            int footerH
    ) {
        /**
         * Scales a design size and rounds it, never returning less than 1, so zero or negative
         * inputs also give 1. At scale 0.75, s(38) = round(28.5) = 29.
         */
        int s(int v) {
            return Math.max(1, Math.round(v * scale));
        }

        int right() {
            return left + width;
        }

        int bottom() {
            return top + height;
        }

        int centerX() {
            return left + width / 2;
        }

        int headerBottom() {
            return top + headerH;
        }

        int invTop() {
            // s(GAP) matches the Math.round(GAP * scale) gaps that layout counted into the height,
            // because the clamped scale of at least 0.52 keeps that rounding at 3 or more.
            return headerBottom() + s(GAP);
        }

        int invBottom() {
            return invTop() + invH;
        }

        int treeTop() {
            return invBottom() + s(GAP);
        }

        int treeBottom() {
            return treeTop() + treeH;
        }

        int footerTop() {
            return treeBottom() + s(4);
        }
    }

    /**
     * Viewport da árvore em coordenadas de tela. O canvas de navegação tem
     * {@code CANVAS_SCALE} vezes o tamanho do viewport, multiplicado pelo zoom.
     */
    record TreeViewport(int x, int y, int w, int h) {
        /**
         * Half-open test: the left and top edges count as inside and the right and bottom edges do
         * not, which matches the pixels covered by a fill from x to x + w.
         */
        boolean contains(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }

        int centerX() {
            return x + w / 2;
        }

        int centerY() {
            return y + h / 2;
        }
    }

    /** Estado da câmera: pan em px + zoom contínuo (roda = elástico). */
    record TreeView(float panX, float panY, float zoom) {
        /**
         * Pan is in screen pixels and is not scaled by zoom, so a drag of dx moves the canvas by
         * exactly dx.
         */
        TreeView panned(float dx, float dy) {
            return new TreeView(panX + dx, panY + dy, zoom);
        }

        /**
         * Cada notch da roda aplica um fator suave; o ponto sob o cursor
         * permanece ancorado (estilo mapa).
         */
        TreeView withWheelZoom(double scrollDelta, double focalX, double focalY, TreeViewport viewport) {
            if (Math.abs(scrollDelta) < 1e-4) {
                return this;
            }
            // One notch up (1.0) multiplies the zoom by 1.14, and two notches down (-2.0) multiply
            // it by 1.14^-2 ≈ 0.77. Fractional deltas from smooth scrolling give fractional
            // powers, and deltas under 1e-4 leave the view unchanged.
            float factor = (float) Math.pow(ZOOM_WHEEL_FACTOR, scrollDelta);
            return withZoom(zoom * factor, focalX, focalY, viewport);
        }

        /** Aplica zoom absoluto em torno de um ponto de tela. */
        TreeView withZoom(float newZoom, double focalX, double focalY, TreeViewport viewport) {
            // The target is clamped first. If it equals the current zoom within 1e-5, for example
            // at MIN_ZOOM or MAX_ZOOM while the wheel keeps turning, the same view is returned and
            // the pan is not touched.
            float clamped = clampZoomValue(newZoom);
            if (Math.abs(clamped - zoom) < 1e-5f) {
                return this;
            }
            // The pan shifts by the focal point's offset from the viewport center times (1 -
            // ratio). With pan 0 and zoom going from 1 to 2 with the cursor 100 px right of
            // center, newPanX = 100 * (1 - 2) = -100. The content that was 100 px right of center
            // is now at 2 * 100 - 100 = 100 px, still under the cursor.
            float ratio = clamped / zoom;
            float newPanX = (float) (panX + (focalX - viewport.centerX()) * (1f - ratio));
            float newPanY = (float) (panY + (focalY - viewport.centerY()) * (1f - ratio));
            return new TreeView(newPanX, newPanY, clamped);
        }

        /**
         * A centered, unpanned view at DEFAULT_ZOOM; fitToViewport also returns this for zero or
         * one node.
         */
        static TreeView reset() {
            return new TreeView(0f, 0f, DEFAULT_ZOOM);
        }
    }

    /**
     * Non-finite or non-positive values (NaN, infinity, 0, negatives) fall back to DEFAULT_ZOOM
     * rather than MIN_ZOOM, so a broken zoom resets to 1. All other values are clamped: 30 becomes
     * 24 and 0.01 becomes 0.04.
     */
    static float clampZoomValue(float zoom) {
        if (!Float.isFinite(zoom) || zoom <= 0f) {
            return DEFAULT_ZOOM;
        }
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    /**
     * Output of drawTree: the on-screen square of each drawn node keyed by id, and the id of the
     * node under the mouse. That id is an empty string, not null, when no node is hovered.
     */
    record TreeDrawResult(
            Map<String, NodeBounds> bounds,
            String hoveredNodeId
    ) {
    }

    /**
     * Screen rectangle of a node's inner square, without its one-pixel border. contains uses the
     * same half-open rule as TreeViewport.
     */
    record NodeBounds(String id, int x, int y, int w, int h) {
        boolean contains(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    /**
     * The panel width is about 90% of the screen, kept inside a margin of 1/36 of the shorter side
     * (at least 8 px) and capped at 115% of DESIGN_W. The scale follows the width, clamped to
     * 0.52..1.15. Only the tree area absorbs spare height, between 180 and 520 design pixels.
     * Example for 854x480: margin 13, width 769, scale ≈1.068, header 49, strip 36, gaps 2 x 6, so
     * chrome is 97 and treeH = 480 - 26 - 97 = 357. The panel is 454 tall at left 42, top 13.
     */
    static Layout layout(int screenWidth, int screenHeight) {
        int margin = Math.max(8, Math.min(screenWidth, screenHeight) / 36);
        // The inner max raises the width to 300 px, but the outer min lets the screen width minus
        // margins win, so narrow screens get a panel narrower than 300.
        int width = Math.min(screenWidth - margin * 2, Math.max(300, Math.round(screenWidth * 0.90f)));
        width = Math.min(width, Math.round(DESIGN_W * 1.15f));

        float scale = width / (float) DESIGN_W;
        scale = Math.max(0.52f, Math.min(1.15f, scale));

        // The header, strip and footer each have a pixel floor, so at the minimum scale 0.52 they
        // are taller than the scale alone would make them: the header is 36 instead of 24 and the
        // strip 26 instead of 18.
        int headerH = Math.max(36, Math.round(HEADER_H * scale));
        int invH = Math.max(26, Math.round(INV_H * scale));
        int footerH = Math.max(22, Math.round(FOOTER_H * scale));
        // Two gaps sit between the three stacked sections. footerH is not part of chrome, since
        // the footer is drawn below the counted height.
        int gapTotal = Math.round(GAP * scale) * 2;
        int chrome = headerH + invH + gapTotal;

        int treeH = screenHeight - margin * 2 - chrome;
        int minTree = Math.round(180 * scale);
        int maxTree = Math.round(520 * scale);
        treeH = Math.max(minTree, Math.min(maxTree, treeH));
        int height = chrome + treeH;

        // Reached when the minimum tree height pushed the panel past the screen. treeH stays at
        // least minTree, so the panel can still be taller than the available space; top then falls
        // back to the margin and the overflow goes below.
        if (height > screenHeight - margin * 2) {
            treeH = Math.max(minTree, screenHeight - margin * 2 - chrome);
            height = chrome + treeH;
        }

        int left = (screenWidth - width) / 2;
        // The top is centered but never above the margin. When the panel is taller than the space,
        // (screenHeight - height) / 2 goes negative and the margin wins.
        int top = Math.max(margin, (screenHeight - height) / 2);
        return new Layout(left, top, width, height, scale, headerH, invH, treeH, footerH);
    }

    /** Layout RPG na mesma presença visual da árvore clássica. */
    static Layout layoutForRpg(int screenWidth, int screenHeight) {
        // Uses the same width, scale and tree-height rules as layout, but the top section is the
        // title bar and the invH strip stacks the stats card, one gap and the specialization card;
        // chrome adds two gaps and 2 extra pixels. At 854x480 (scale ≈1.068) the header is 41,
        // stats 83, spec 60 and gap 6, so invH = 149, chrome = 41 + 149 + 12 + 2 = 204 and treeH =
        // 480 - 26 - 204 = 250.
        int margin = Math.max(8, Math.min(screenWidth, screenHeight) / 36);
        int width = Math.min(screenWidth - margin * 2, Math.max(300, Math.round(screenWidth * 0.90f)));
        width = Math.min(width, Math.round(DESIGN_W * 1.15f));

        float scale = width / (float) DESIGN_W;
        scale = Math.max(0.52f, Math.min(1.15f, scale));

        int headerH = Math.max(32, Math.round(RPG_TITLE_H * scale));
        int statsH = Math.max(40, Math.round(RPG_STATS_H * scale));
        int specH = Math.max(48, Math.round(RPG_SPEC_H * scale));
        int gap = Math.round(GAP * scale);
        int invH = statsH + gap + specH;
        int footerH = Math.max(22, Math.round(FOOTER_H * scale));
        int chrome = headerH + invH + gap * 2 + 2;

        int treeH = screenHeight - margin * 2 - chrome;
        int minTree = Math.round(180 * scale);
        int maxTree = Math.round(520 * scale);
        treeH = Math.max(minTree, Math.min(maxTree, treeH));
        int height = chrome + treeH;

        if (height > screenHeight - margin * 2) {
            treeH = Math.max(minTree, screenHeight - margin * 2 - chrome);
            height = chrome + treeH;
        }

        int left = (screenWidth - width) / 2;
        int top = Math.max(margin, (screenHeight - height) / 2);
        return new Layout(left, top, width, height, scale, headerH, invH, treeH, footerH);
    }

    /**
     * The content column is inset s(12) from the panel's left edge; rpgContentW removes s(24) for
     * both sides.
     */
    static int rpgContentX(Layout layout) {
        return layout.left() + layout.s(12);
    }

    static int rpgContentW(Layout layout) {
        return layout.width() - layout.s(24);
    }

    static int rpgStatsTop(Layout layout) {
        return layout.invTop();
    }

    /**
     * Recomputes the stats card height from the scale with the same floor of 40 that layoutForRpg
     * used, so it matches the statsH folded into invH.
     */
    static int rpgStatsHeight(Layout layout) {
        return Math.max(40, layout.s(RPG_STATS_H));
    }

    /** Coluna esquerda com abas e ações. */
    static int rpgSidebarX(Layout layout) {
        return rpgContentX(layout);
    }

    /**
     * The sidebar begins s(4) below the stats card. It therefore covers the space layoutForRpg
     * sized for the specialization card as well as the tree area, down to treeBottom.
     */
    static int rpgSidebarY(Layout layout) {
        return rpgStatsTop(layout) + rpgStatsHeight(layout) + layout.s(4);
    }

    /**
     * A fifth of the content width, never narrower than s(80). At scale ≈1.068 with content width
     * 743 this is max(85, round(148.6)) = 149.
     */
    static int rpgSidebarW(Layout layout) {
        return Math.max(layout.s(80), Math.round(rpgContentW(layout) * SIDEBAR_RATIO));
    }

    static int rpgSidebarH(Layout layout) {
        return layout.treeBottom() - rpgSidebarY(layout);
    }

    /** Área principal à direita para o conteúdo da aba ativa. */
    static int rpgMainX(Layout layout) {
        // The main area starts s(4) right of the sidebar, and rpgMainW runs it to the right edge
        // of the content column, so sidebar, gap and main area together fill the content width.
        return rpgSidebarX(layout) + rpgSidebarW(layout) + layout.s(4);
    }

    static int rpgMainY(Layout layout) {
        return rpgSidebarY(layout);
    }

    static int rpgMainW(Layout layout) {
        return rpgContentX(layout) + rpgContentW(layout) - rpgMainX(layout);
    }

    static int rpgMainH(Layout layout) {
        return rpgSidebarH(layout);
    }

    /**
     * Returns {x, y, w, h}: a card of full content width at the sidebar's top, with the spec
     * height floored at 48. hitRpgKind uses the same geometry to find the slots.
     */
    static int[] rpgSpecCardRect(Layout layout) {
        int x = rpgContentX(layout);
        int y = rpgSidebarY(layout);
        int w = rpgContentW(layout);
        int h = Math.max(48, layout.s(RPG_SPEC_H));
        return new int[]{x, y, w, h};
    }

    static int rpgTreeTop(Layout layout) {
        return rpgMainY(layout);
    }

    /**
     * Fills the whole rectangle, then paints a one-pixel border inside it, so the card covers
     * exactly x..x+w by y..y+h.
     */
    static void drawCardFrame(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        g.fill(x, y, x + w, y + h, 0xFF222222);
        g.fill(x, y, x + w, y + 1, 0xFF3A3A3A);
        g.fill(x, y + h - 1, x + w, y + h, 0xFF3A3A3A);
        g.fill(x, y, x + 1, y + h, 0xFF3A3A3A);
        g.fill(x + w - 1, y, x + w, y + h, 0xFF3A3A3A);
    }

    /**
     * The chip width follows the label: its text width at the layout text scale times textScale,
     * plus s(8) padding on each side. The height is s(18) and only the top edge gets the border
     * color. The method returns nothing, so a caller that right-aligns a chip must compute this
     * width itself.
     */
    static void drawChip(
            GuiGraphicsExtractor g,
            Font font,
            Layout layout,
            int x,
            int y,
            String label,
            int bgColor,
            int borderColor,
            int textColor,
            float textScale
    ) {
        float ts = ShopUiTheme.textScale(layout.scale()) * textScale;
        int padH = layout.s(8);
        int chipW = ShopUiTheme.scaledFontWidth(font, label, ts) + padH * 2;
        int chipH = layout.s(18);
        g.fill(x, y, x + chipW, y + chipH, bgColor);
        g.fill(x, y, x + chipW, y + 1, borderColor);
        ShopUiTheme.scaledText(g, font, label, x + padH, y + layout.s(4), textColor, ts);
    }

    /**
     * Paints back to front: a translucent shadow offset s(4) down and right, a one-pixel frame
     * outside the panel, a gradient over the header plus s(16), the flat body from the header
     * down, and a two-pixel accent line centered on headerBottom. Later fills cover earlier ones,
     * so the order matters.
     */
    static void drawRpgPanel(GuiGraphicsExtractor g, Layout layout) {
        int x = layout.left();
        int y = layout.top();
        int w = layout.width();
        int h = layout.height();
        int s4 = layout.s(4);
        g.fill(x + s4, y + s4, x + w + s4, y + h + s4, 0x90000000);
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF3A3A3A);
        g.fillGradient(x, y, x + w, y + Math.min(h, layout.headerH() + layout.s(16)), 0xFF1A1A1A, 0xFF121212);
        g.fill(x, y + layout.headerH(), x + w, y + h, 0xFF121212);
        g.fill(x, layout.headerBottom() - 1, x + w, layout.headerBottom() + 1, 0xFFE67E22);
    }

    /** Cabeçalho compacto com título e subtítulo. */
    static void drawRpgTitleHeader(GuiGraphicsExtractor g, Font font, Layout layout) {
        float ts = ShopUiTheme.textScale(layout.scale());
        int titleY = layout.top() + layout.s(11);
        ShopUiTheme.scaledCenteredText(g, font, "Trupe Academy", layout.centerX(), titleY, 0xFFE67E22, ts);
        ShopUiTheme.scaledCenteredText(g, font, "Evolucao RPG", layout.centerX(), titleY + layout.s(13), 0xFF7A7A7A, ts * 0.84f);
    }

    /** Card com nível, XP, mana e recursos do jogador. */
    static void drawRpgStatsCard(
            GuiGraphicsExtractor g,
            Font font,
            Layout layout,
            String username,
            int level,
            int maxLevel,
            long xp,
            long xpCurrentLevel,
            long xpNextLevel,
            float xpProgress,
            int treeUnspent,
            double coins,
            int manaCurrent,
            int manaMax,
            boolean showMana
    ) {
        // Everything sits at fixed design offsets from the card top: name and level on the left,
        // chips at top right, the XP label at s(34) with its bar s(10) below, then the optional
        // mana label and bar. The card height is rpgStatsHeight, so rows added here without
        // raising RPG_STATS_H run past the card into the sidebar.
        float ts = ShopUiTheme.textScale(layout.scale());
        float barLabelTs = ts * 0.78f;
        int x = rpgContentX(layout);
        int y = rpgStatsTop(layout);
        int w = rpgContentW(layout);
        int h = rpgStatsHeight(layout);
        drawCardFrame(g, x, y, w, h);

        // Null or blank names show the fallback label.
        String name = (username == null || username.isBlank()) ? "Jogador" : username;
        ShopUiTheme.scaledText(g, font, name, x + layout.s(10), y + layout.s(8), 0xFFF5F5F5, ts);
        // The (max) suffix needs a positive maxLevel, so a maxLevel of 0 shows only the plain
        // level.
        String levelLine = (level >= maxLevel && maxLevel > 0)
                ? "Nivel " + level + " (max)"
                : "Nivel " + level;
        ShopUiTheme.scaledText(g, font, levelLine, x + layout.s(10), y + layout.s(21), 0xFFB8B8B8, ts * 0.86f);

        int chipsY = y + layout.s(6);
        int chipsRight = x + w - layout.s(8);
        String coinsLabel = formatCoinChip(coins);
        float chipTs = 0.82f;
        // Chip widths are measured here at the same scale drawChip uses, so the coin chip ends at
        // chipsRight and the points chip sits s(6) to its left. s(16) stands for drawChip's two
        // s(8) paddings.
        int coinsW = ShopUiTheme.scaledFontWidth(font, coinsLabel, ShopUiTheme.textScale(layout.scale()) * chipTs) + layout.s(16);
        drawChip(g, font, layout, chipsRight - coinsW, chipsY, coinsLabel,
                0x1FF1C40F, 0xFFF1C40F, 0xFFF1C40F, chipTs);
        String ptsLabel = treeUnspent + " pt arvore";
        int ptsW = ShopUiTheme.scaledFontWidth(font, ptsLabel, ShopUiTheme.textScale(layout.scale()) * chipTs) + layout.s(16);
        drawChip(g, font, layout, chipsRight - coinsW - layout.s(6) - ptsW, chipsY, ptsLabel,
                0x24E67E22, 0xFFE67E22, 0xFFF39C12, chipTs);

        int barX = x + layout.s(10);
        int barW = w - layout.s(20);
        int barH = layout.s(7);

        int xpLabelY = y + layout.s(34);
        int xpBarY = xpLabelY + layout.s(10);
        drawBarLabel(g, font, layout, barX, barW, xpLabelY, "Experiencia",
                formatXpValue(level, maxLevel, xp, xpCurrentLevel, xpNextLevel), barLabelTs);
        RpgLevelBarStyle.drawHorizontal(g, barX, xpBarY, barW, barH, xpProgress);

        if (showMana) {
            int manaLabelY = xpBarY + barH + layout.s(6);
            int manaBarY = manaLabelY + layout.s(10);
            drawBarLabel(g, font, layout, barX, barW, manaLabelY, "Mana",
                    manaCurrent + " / " + manaMax, barLabelTs);
            // The mana fraction is clamped to 0..1, and a non-positive maximum gives an empty bar
            // instead of dividing by zero; 30 of 120 gives 0.25.
            float manaProgress = manaMax > 0
                    ? Math.min(1f, Math.max(0f, manaCurrent / (float) manaMax))
                    : 0f;
            ClassManaBarStyle.drawHorizontal(g, barX, manaBarY, barW, barH, manaProgress);
        }
    }

    /**
     * The label is left-aligned at barX and the value right-aligned so that it ends at barX +
     * barW.
     */
    private static void drawBarLabel(
            GuiGraphicsExtractor g,
            Font font,
            Layout layout,
            int barX,
            int barW,
            int y,
            String label,
            String value,
            float ts
    ) {
        ShopUiTheme.scaledText(g, font, label, barX, y, 0xFF7A7A7A, ts);
        int valueW = ShopUiTheme.scaledFontWidth(font, value, ts);
        ShopUiTheme.scaledText(g, font, value, barX + barW - valueW, y, 0xFFB8B8B8, ts);
    }

    /**
     * Shows progress inside the current level. For xp 1500 with thresholds 1000 and 2000 the text
     * is "500 / 1000". xp below the current threshold shows 0, and a span of zero or less is
     * raised to 1. At the cap, with a positive maxLevel reached, it shows MAX.
     */
    private static String formatXpValue(int level, int maxLevel, long xp, long xpCurrentLevel, long xpNextLevel) {
        if (maxLevel > 0 && level >= maxLevel) {
            return "MAX";
        }
        long inLevel = Math.max(0L, xp - xpCurrentLevel);
        long span = Math.max(1L, xpNextLevel - xpCurrentLevel);
        return inLevel + " / " + span;
    }

    /**
     * Values within 0.001 of an integer show without decimals, so 12.0004 gives "12 moedas". Other
     * values use one decimal with Locale.ROOT, so 7.5 gives "7.5 moedas" with a dot whatever the
     * player's locale.
     */
    private static String formatCoinChip(double coins) {
        if (Math.abs(coins - Math.rint(coins)) < 0.001d) {
            return (long) Math.rint(coins) + " moedas";
        }
        return String.format(Locale.ROOT, "%.1f moedas", coins);
    }

    /**
     * The reset button shares the sidebar footer rectangle, so drawing, hovering and clicking all
     * go through rpgSidebarResetRect.
     */
    static int[] rpgResetButtonRect(Layout layout) {
        return rpgSidebarResetRect(layout);
    }

    /**
     * Half-open hit test on the {x, y, w, h} rectangle.
     */
    static boolean hitRpgResetButton(double mx, double my, Layout layout) {
        int[] rect = rpgResetButtonRect(layout);
        return mx >= rect[0] && mx < rect[0] + rect[2]
                && my >= rect[1] && my < rect[1] + rect[3];
    }

    static void drawRpgResetButton(
            GuiGraphicsExtractor g,
            Font font,
            Layout layout,
            boolean hovered,
            boolean disabled,
            String title,
            String costLabel
    ) {
        // Disabled overrides hover in every color choice, and the left accent strip is two pixels
        // wide. The square icon box of s(22) is centered vertically, and the cost label sits in a
        // small chip s(20) below the top.
        int[] rect = rpgResetButtonRect(layout);
        int x = rect[0];
        int y = rect[1];
        int w = rect[2];
        int h = rect[3];
        int bg = disabled ? 0xFF261818 : (hovered ? 0xFF3D2222 : 0xFF2E1A1A);
        int border = disabled ? 0xFF4A3333 : (hovered ? 0xFFE74C3C : 0xFF9E3B32);
        int accentLine = disabled ? 0xFF5C4040 : 0xFFE74C3C;
        g.fill(x, y, x + w, y + h, bg);
        g.fill(x, y, x + 2, y + h, accentLine);
        g.fill(x, y, x + w, y + 1, border);
        g.fill(x, y + h - 1, x + w, y + h, border);
        g.fill(x + w - 1, y, x + w, y + h, border);

        int iconSize = layout.s(22);
        int iconX = x + layout.s(6);
        int iconY = y + (h - iconSize) / 2;
        g.fill(iconX, iconY, iconX + iconSize, iconY + iconSize, disabled ? 0xFF352525 : 0xFF4A2828);
        g.fill(iconX, iconY, iconX + iconSize, iconY + 1, border);
        float iconTs = ShopUiTheme.textScale(layout.scale()) * 0.95f;
        // (iconSize - 8) / 2 centers an 8-pixel text line inside the icon box.
        ShopUiTheme.scaledCenteredText(g, font, "\u27f2", iconX + iconSize / 2, iconY + (iconSize - 8) / 2,
                disabled ? 0xFF7A7A7A : 0xFFFF9E94, iconTs);

        int textX = iconX + iconSize + layout.s(5);
        float ts = ShopUiTheme.textScale(layout.scale()) * 0.78f;
        int titleColor = disabled ? 0xFF7A7A7A : 0xFFF5F5F5;
        ShopUiTheme.scaledText(g, font, title, textX, y + layout.s(8), titleColor, ts);

        int costY = y + layout.s(20);
        int costPad = layout.s(5);
        float costTs = ts * 0.92f;
        int costW = ShopUiTheme.scaledFontWidth(font, costLabel, costTs) + costPad * 2;
        int costH = layout.s(12);
        g.fill(textX, costY, textX + costW, costY + costH, disabled ? 0xFF2A2418 : 0x1FF1C40F);
        g.fill(textX, costY, textX + costW, costY + 1, disabled ? 0xFF3A3A3A : 0xFFF1C40F);
        ShopUiTheme.scaledText(g, font, costLabel, textX + costPad, costY + layout.s(1),
                disabled ? 0xFF7A7A7A : 0xFFF1C40F, costTs);
    }

    /**
     * Rótulo, slots de especialização e, opcionalmente, o botão de reset.
     */
    static void drawRpgSpecializationSection(
            GuiGraphicsExtractor g,
            Font font,
            Layout layout,
            List<String> kinds,
            String selectedKind,
            boolean showReset,
            boolean resetHover,
            boolean resetDisabled,
            String resetTitle,
            String resetCostLabel
    ) {
        // The card frame and label come first, then the reset button if asked for, and only then
        // does a null or empty kinds list return. The card therefore still shows when there are no
        // slots.
        int[] card = rpgSpecCardRect(layout);
        drawCardFrame(g, card[0], card[1], card[2], card[3]);

        float labelTs = ShopUiTheme.textScale(layout.scale()) * 0.72f;
        ShopUiTheme.scaledText(g, font, "Especializacao",
                card[0] + layout.s(10), card[1] + layout.s(6), 0xFFB8B8B8, labelTs);

        if (showReset) {
            drawRpgResetButton(g, font, layout, resetHover, resetDisabled, resetTitle, resetCostLabel);
        }

        if (kinds == null || kinds.isEmpty()) {
            return;
        }

        int slotSize = inventorySlotSize(layout);
        int gap = inventorySlotGap(layout);
        int totalW = kinds.size() * slotSize + (kinds.size() - 1) * gap;
        // With the reset shown, s(118) is kept free on the right and the slots are centered in
        // what remains. At scale ≈1.068 with card width 743 and four kinds: 23 px slots with 4 px
        // gaps give totalW 104, iconsAreaW = 743 - 21 - 126 = 596, so iconsX = card x + 11 + 246.
        // If the slots are wider than the area the offset is 0 and they start at the left padding.
        int resetReserve = showReset ? layout.s(118) : 0;
        int iconsAreaW = card[2] - layout.s(20) - resetReserve;
        int iconsX = card[0] + layout.s(10) + Math.max(0, (iconsAreaW - totalW) / 2);
        int iconsY = card[1] + layout.s(22);

        for (int i = 0; i < kinds.size(); i++) {
            String kind = kinds.get(i);
            int sx = iconsX + i * (slotSize + gap);
            // Selection ignores case, and a null selectedKind matches nothing. Each slot is
            // layered as glow, border, dark fill and, when selected, a two-pixel bottom bar,
            // before the icon frame and kind icon go on top.
            boolean selected = kind.equalsIgnoreCase(selectedKind);
            int border = selected ? 0xFFE67E22 : 0xFF3A3A3A;
            int glow = selected ? 0x24E67E22 : 0xFF222222;
            g.fill(sx - 2, iconsY - 2, sx + slotSize + 2, iconsY + slotSize + 2, glow);
            g.fill(sx - 1, iconsY - 1, sx + slotSize + 1, iconsY + slotSize + 1, border);
            g.fill(sx, iconsY, sx + slotSize, iconsY + slotSize, 0xFF1A1A1A);
            if (selected) {
                g.fill(sx, iconsY + slotSize - 2, sx + slotSize, iconsY + slotSize, 0xFFE67E22);
            }
            UiIconSlots.drawFrame(g, sx, iconsY, slotSize);
            UiIconSlots.drawKind(g, sx, iconsY, slotSize, kind);
        }

    }

    /**
     * The outer frame covers the whole main area; the label sits in the s(16) band at the top,
     * which rpgTreeViewport leaves out.
     */
    static void drawRpgTreeChrome(GuiGraphicsExtractor g, Font font, Layout layout, String kindLabel) {
        TreeViewport outer = rpgTreeChromeOuter(layout);
        g.fill(outer.x(), outer.y(), outer.x() + outer.w(), outer.y() + outer.h(), 0xFF161616);
        g.fill(outer.x(), outer.y(), outer.x() + outer.w(), outer.y() + 1, 0xFF3A3A3A);
        g.fill(outer.x(), outer.y() + outer.h() - 1, outer.x() + outer.w(), outer.y() + outer.h(), 0xFF3A3A3A);
        g.fill(outer.x(), outer.y(), outer.x() + 1, outer.y() + outer.h(), 0xFF3A3A3A);
        g.fill(outer.x() + outer.w() - 1, outer.y(), outer.x() + outer.w(), outer.y() + outer.h(), 0xFF3A3A3A);

        float ts = ShopUiTheme.textScale(layout.scale()) * 0.68f;
        String title = kindLabel != null && !kindLabel.isBlank()
                ? "Arvore — " + kindLabel
                : "Arvore de evolucao";
        ShopUiTheme.scaledText(g, font, title, outer.x() + layout.s(8), outer.y() + layout.s(5),
                0xFF7A7A7A, ts);
    }

    /**
     * Case-insensitive lookup of the four known kinds. An unknown kind is returned as given, and
     * null or blank becomes an empty string, which drawRpgStatusPanel replaces with its own
     * fallback word.
     */
    static String rpgKindDisplayName(String kind) {
        if (kind == null || kind.isBlank()) {
            return "";
        }
        return switch (kind.toUpperCase(Locale.ROOT)) {
            case "MINING" -> "Minerador";
            case "COMBAT" -> "Combate";
            case "ARMOR" -> "Armadura";
            case "HYBRID" -> "Hibrido";
            default -> kind;
        };
    }

    /**
     * Recomputes the slot row of drawRpgSpecializationSection and returns the kind whose slot
     * contains the point, or null for an empty list or a miss. The glow and border pixels around a
     * slot do not count as hits.
     */
    static String hitRpgKind(double mx, double my, Layout layout, List<String> kinds, boolean showReset) {
        if (kinds == null || kinds.isEmpty()) {
            return null;
        }
        int[] card = rpgSpecCardRect(layout);
        int slotSize = inventorySlotSize(layout);
        int gap = inventorySlotGap(layout);
        int totalW = kinds.size() * slotSize + (kinds.size() - 1) * gap;
        // Reserves the reset width only when the reset button is shown, matching where
        // drawRpgSpecializationSection puts the slots.
        int iconsAreaW = card[2] - layout.s(20) - (showReset ? layout.s(118) : 0);
        int iconsX = card[0] + layout.s(10) + Math.max(0, (iconsAreaW - totalW) / 2);
        int iconsY = card[1] + layout.s(22);
        for (int i = 0; i < kinds.size(); i++) {
            int sx = iconsX + i * (slotSize + gap);
            if (mx >= sx && mx < sx + slotSize && my >= iconsY && my < iconsY + slotSize) {
                return kinds.get(i);
            }
        }
        return null;
    }

    /**
     * Height of the title band above the RPG tree viewport.
     */
    static int rpgTreeChromeLabelH(Layout layout) {
        return layout.s(16);
    }

    /**
     * The tree viewport is the main area minus the title band. Its height is kept at least 1 so
     * the canvas math never gets an empty viewport.
     */
    static TreeViewport rpgTreeViewport(Layout layout) {
        int x = rpgMainX(layout);
        int y = rpgMainY(layout);
        int w = rpgMainW(layout);
        int labelH = rpgTreeChromeLabelH(layout);
        int h = Math.max(1, rpgMainH(layout) - labelH);
        return new TreeViewport(x, y + labelH, w, h);
    }

    static TreeViewport rpgTreeChromeOuter(Layout layout) {
        int x = rpgMainX(layout);
        int y = rpgMainY(layout);
        int w = rpgMainW(layout);
        int h = Math.max(1, rpgMainH(layout));
        return new TreeViewport(x, y, w, h);
    }

    // --- Sidebar tabs ---

    private static final String[] TAB_LABELS = {"Evolucao", "Status", "Classes", "Ranking"};

    /** Numero total de abas do RPG. */
    static final int TAB_COUNT = TAB_LABELS.length;

    /** Retorna {x, y, w, h} do botao de aba na sidebar. */
    static int[] rpgTabRect(Layout layout, int tabIndex) {
        // Tabs stack from s(6) below the sidebar top, each s(18) tall with s(3) between them. At
        // scale 1, tab 2 starts at sidebarY + 6 + 2 * 21 = sidebarY + 48. The index is not
        // range-checked, so larger indexes simply give rectangles further down.
        int x = rpgSidebarX(layout) + layout.s(4);
        int w = rpgSidebarW(layout) - layout.s(8);
        int tabH = layout.s(18);
        int gap = layout.s(3);
        int y = rpgSidebarY(layout) + layout.s(6) + tabIndex * (tabH + gap);
        return new int[]{x, y, w, tabH};
    }

    /** Desenha a sidebar com abas e seção de especialização. */
    static void drawRpgSidebar(
            GuiGraphicsExtractor g,
            Font font,
            Layout layout,
            int activeTab,
            int mouseX,
            int mouseY,
            List<String> kinds,
            String selectedKind,
            boolean showReset,
            boolean resetHover,
            boolean resetDisabled,
            String resetTitle,
            String resetCostLabel
    ) {
        // The specialization rows are placed downward from the tabs and the reset button upward
        // from the sidebar bottom, each on its own, so their positions do not depend on each
        // other.
        int sx = rpgSidebarX(layout);
        int sy = rpgSidebarY(layout);
        int sw = rpgSidebarW(layout);
        int sh = rpgSidebarH(layout);

        // Fundo + borda da sidebar
        g.fill(sx, sy, sx + sw, sy + sh, 0xFF1A1A1A);
        g.fill(sx, sy, sx + sw, sy + 1, 0xFF3A3A3A);
        g.fill(sx, sy + sh - 1, sx + sw, sy + sh, 0xFF3A3A3A);
        g.fill(sx, sy, sx + 1, sy + sh, 0xFF3A3A3A);
        g.fill(sx + sw - 1, sy, sx + sw, sy + sh, 0xFF3A3A3A);

        // Abas
        for (int i = 0; i < TAB_COUNT; i++) {
            int[] rect = rpgTabRect(layout, i);
            // Only inactive tabs show hover, so the active tab keeps its own colors under the
            // mouse.
            boolean active = (i == activeTab);
            boolean hovered = !active && mouseX >= rect[0] && mouseX < rect[0] + rect[2]
                    && mouseY >= rect[1] && mouseY < rect[1] + rect[3];

            int bg = active ? 0xFF222222 : (hovered ? 0xFF252525 : 0xFF1E1E1E);
            int border = active ? 0xFFE67E22 : 0xFF3A3A3A;

            g.fill(rect[0], rect[1], rect[0] + rect[2], rect[1] + rect[3], bg);
            g.fill(rect[0], rect[1], rect[0] + rect[2], rect[1] + 1, border);
            g.fill(rect[0], rect[1] + rect[3] - 1, rect[0] + rect[2], rect[1] + rect[3], border);
            g.fill(rect[0], rect[1], rect[0] + 1, rect[1] + rect[3], border);
            g.fill(rect[0] + rect[2] - 1, rect[1], rect[0] + rect[2], rect[1] + rect[3], border);

            // Indicador de aba ativa (lateral esquerda)
            if (active) {
                g.fill(rect[0], rect[1], rect[0] + 2, rect[1] + rect[3], 0xFFE67E22);
            }

            float ts = ShopUiTheme.textScale(layout.scale()) * 0.76f;
            int textColor = active ? 0xFFF5F5F5 : 0xFF7A7A7A;
            ShopUiTheme.scaledCenteredText(g, font, TAB_LABELS[i],
                    rect[0] + rect[2] / 2, rect[1] + (rect[3] - layout.s(7)) / 2,
                    textColor, ts);
        }

        // Seção de especialização na sidebar
        int[] lastTab = rpgTabRect(layout, TAB_COUNT - 1);
        // The section starts s(10) below the last tab and the label takes another s(12).
        // hitRpgKindSidebar and drawRpgSidebarKindIcons add both offsets in one step, so all three
        // methods must change together.
        int kindSectionY = lastTab[1] + lastTab[3] + layout.s(10);

        if (kinds != null && !kinds.isEmpty()) {
            float labelTs = ShopUiTheme.textScale(layout.scale()) * 0.62f;
            ShopUiTheme.scaledCenteredText(g, font, "ESPECIALIZACAO",
                    sx + sw / 2, kindSectionY, 0xFF7A7A7A, labelTs);
            kindSectionY += layout.s(12);

            // Bordinha decorativa abaixo do label
            g.fill(sx + layout.s(8), kindSectionY - layout.s(3), sx + sw - layout.s(8), kindSectionY - layout.s(2), 0xFF3A3A3A);

            // Each row is s(22) tall with s(3) gaps and inset s(6) from the sidebar edges. The
            // icon box is the scaled 18 px slot size, shrunk to rowH - s(2) when that is smaller.
            int rowW = sw - layout.s(12);
            int rowH = layout.s(22);
            int gap = layout.s(3);
            int rowX = sx + layout.s(6);

            for (int i = 0; i < kinds.size(); i++) {
                String kind = kinds.get(i);
                int ky = kindSectionY + i * (rowH + gap);
                boolean selected = kind.equalsIgnoreCase(selectedKind);
                boolean hovered = !selected && mouseX >= rowX && mouseX < rowX + rowW
                        && mouseY >= ky && mouseY < ky + rowH;

                int bg = selected ? 0x24E67E22 : (hovered ? 0xFF252525 : 0xFF1E1E1E);
                int borderColor = selected ? 0xFFE67E22 : 0xFF3A3A3A;

                g.fill(rowX, ky, rowX + rowW, ky + rowH, bg);
                g.fill(rowX, ky, rowX + rowW, ky + 1, borderColor);
                g.fill(rowX, ky + rowH - 1, rowX + rowW, ky + rowH, borderColor);
                g.fill(rowX, ky, rowX + 1, ky + rowH, borderColor);
                g.fill(rowX + rowW - 1, ky, rowX + rowW, ky + rowH, borderColor);

                if (selected) {
                    g.fill(rowX, ky, rowX + 2, ky + rowH, 0xFFE67E22);
                }

                // Slot de icone dentro da linha
                int iconSlot = Math.min(rowH - layout.s(2), UiIconSlots.scaledSize(layout.scale(), 18));
                int iconX = rowX + layout.s(4);
                int iconY = ky + (rowH - iconSlot) / 2;
                UiIconSlots.drawFrame(g, iconX, iconY, iconSlot);

                // Nome da especialização (depois do icone)
                String kindName = rpgKindDisplayName(kind);
                float kindTs = ShopUiTheme.textScale(layout.scale()) * 0.68f;
                int textColor = selected ? 0xFFF5F5F5 : 0xFF7A7A7A;
                ShopUiTheme.scaledText(g, font, kindName,
                        iconX + iconSlot + layout.s(5), ky + (rowH - layout.s(7)) / 2,
                        textColor, kindTs);
            }
        }

        // Botao de reset no rodape da sidebar
        if (showReset) {
            // This geometry repeats rpgSidebarResetRect, which hit testing uses, so the two must
            // be edited together.
            int resetW = sw - layout.s(12);
            int resetH = layout.s(32);
            int resetX = sx + layout.s(6);
            int resetY = sy + sh - resetH - layout.s(6);

            int bg = resetDisabled ? 0xFF261818 : (resetHover ? 0xFF3D2222 : 0xFF2E1A1A);
            int border = resetDisabled ? 0xFF4A3333 : (resetHover ? 0xFFE74C3C : 0xFF9E3B32);
            int accentLine = resetDisabled ? 0xFF5C4040 : 0xFFE74C3C;

            g.fill(resetX, resetY, resetX + resetW, resetY + resetH, bg);
            g.fill(resetX, resetY, resetX + 2, resetY + resetH, accentLine);
            g.fill(resetX, resetY, resetX + resetW, resetY + 1, border);
            g.fill(resetX, resetY + resetH - 1, resetX + resetW, resetY + resetH, border);
            g.fill(resetX + resetW - 1, resetY, resetX + resetW, resetY + resetH, border);

            float ts = ShopUiTheme.textScale(layout.scale()) * 0.70f;
            int titleColor = resetDisabled ? 0xFF7A7A7A : 0xFFF5F5F5;
            ShopUiTheme.scaledCenteredText(g, font, resetTitle, resetX + resetW / 2,
                    resetY + layout.s(5), titleColor, ts);

            float costTs = ts * 0.88f;
            int costColor = resetDisabled ? 0xFF7A7A7A : 0xFFF1C40F;
            ShopUiTheme.scaledCenteredText(g, font, resetCostLabel, resetX + resetW / 2,
                    resetY + layout.s(16), costColor, costTs);
        }
    }

    /** Retorna {x, y, w, h} do botão de reset da sidebar. */
    static int[] rpgSidebarResetRect(Layout layout) {
        // The button is s(32) tall and inset s(6) from the sidebar's sides and bottom.
        int sx = rpgSidebarX(layout);
        int sy = rpgSidebarY(layout);
        int sw = rpgSidebarW(layout);
        int sh = rpgSidebarH(layout);
        int resetW = sw - layout.s(12);
        int resetH = layout.s(32);
        int resetX = sx + layout.s(6);
        int resetY = sy + sh - resetH - layout.s(6);
        return new int[]{resetX, resetY, resetW, resetH};
    }

    /** Identifica a especialização clicada na sidebar. */
    static String hitRpgKindSidebar(double mx, double my, Layout layout, List<String> kinds) {
        // Returns the kind whose row rectangle contains the point, or null; the test is against
        // the row rectangles only, not against the whole sidebar.
        if (kinds == null || kinds.isEmpty()) {
            return null;
        }
        int sx = rpgSidebarX(layout);
        int sw = rpgSidebarW(layout);
        int[] lastTab = rpgTabRect(layout, TAB_COUNT - 1);
        int kindSectionY = lastTab[1] + lastTab[3] + layout.s(10) + layout.s(12);
        int rowW = sw - layout.s(12);
        int rowH = layout.s(22);
        int gap = layout.s(3);
        int rowX = sx + layout.s(6);
        for (int i = 0; i < kinds.size(); i++) {
            int ky = kindSectionY + i * (rowH + gap);
            if (mx >= rowX && mx < rowX + rowW && my >= ky && my < ky + rowH) {
                return kinds.get(i);
            }
        }
        return null;
    }

    // --- Status Panel ---

    /** Valor que preenche totalmente a micro-barra de status. */
    private static final double STATUS_BAR_MAX = 20.0;

    /** Desenha o painel de status completo com todos os atributos. */
    static void drawRpgStatusPanel(
            GuiGraphicsExtractor g,
            Font font,
            Layout layout,
            RpgCatalog.Data profile,
            int scrollOffset
    ) {
        // Draws the frame, enables the clip, then lays out four sections along one running lineY:
        // stats from profile.statList(), the evolution summary, nine effective rows and, when
        // present, external attributes. profile.player() is read directly, so profile must be
        // non-null; a null player or evolution falls back to the empty records.
        int panelX = rpgMainX(layout);
        int panelY = rpgMainY(layout);
        int panelW = rpgMainW(layout);
        int panelH = rpgMainH(layout);

        g.fill(panelX, panelY, panelX + panelW, panelY + panelH, 0xFF222222);
        g.fill(panelX, panelY, panelX + panelW, panelY + 1, 0xFF3A3A3A);
        g.fill(panelX, panelY + panelH - 1, panelX + panelW, panelY + panelH, 0xFF3A3A3A);
        g.fill(panelX, panelY, panelX + 1, panelY + panelH, 0xFF3A3A3A);
        g.fill(panelX + panelW - 1, panelY, panelX + panelW, panelY + panelH, 0xFF3A3A3A);

        enablePanelClip(g, panelX, panelY, panelW, panelH);

        float ts = ShopUiTheme.textScale(layout.scale());
        int pad = layout.s(10);
        int rowH = layout.s(28);
        int headerH = layout.s(22);
        // Content starts pad below the panel top and moves up by scrollOffset * rowH. The offset
        // counts rows, so section headers move by whole s(28) steps too, and anything above the
        // panel is cut by the scissor.
        int baseY = panelY + pad - scrollOffset * rowH;
        int innerW = panelW - pad * 2;

        RpgCatalog.PlayerData player = (profile.player() == null)
                ? RpgCatalog.PlayerData.empty()
                : profile.player();
        RpgCatalog.Totals totals = player.statusTotals();
        // Class bonuses are added to the evolution totals in every stat row and effective row, so
        // both sections show combined values.
        java.util.Map<String, Double> classBonuses = classStatBonuses(profile);
        float sectionTs = ts * 0.68f;

        // Seção Atributos do Jogador
        ShopUiTheme.scaledText(g, font, "ATRIBUTOS DO JOGADOR", panelX + pad, baseY, 0xFFE67E22, sectionTs);
        g.fill(panelX + pad, baseY + layout.s(10), panelX + pad + innerW, baseY + layout.s(11), 0x24E67E22);

        int lineY = baseY + headerH;
        List<RpgCatalog.StatEntry> stats = profile.statList();
        for (RpgCatalog.StatEntry stat : stats) {
            drawStatusRow(g, font, layout, panelX + pad, lineY, innerW, stat, totals, classBonuses);
            lineY += rowH;
        }

        // Seção Bônus da Evolução
        lineY += layout.s(8);
        ShopUiTheme.scaledText(g, font, "BONUS DA EVOLUCAO", panelX + pad, lineY, 0xFFE67E22, sectionTs);
        g.fill(panelX + pad, lineY + layout.s(10), panelX + pad + innerW, lineY + layout.s(11), 0x24E67E22);

        lineY += headerH;
        RpgCatalog.EvolutionData evo = (profile.evolution() == null)
                ? RpgCatalog.EvolutionData.empty()
                : profile.evolution();

        // An empty display name means no specialization is set, and the fallback word is shown
        // instead.
        String kindLabel = rpgKindDisplayName(evo.kind());
        if (kindLabel.isBlank()) {
            kindLabel = "Nenhuma";
        }
        drawInfoRow(g, font, layout, panelX + pad, lineY, innerW, "Especializacao", kindLabel, 0xFFB8B8B8);
        lineY += rowH;
        drawInfoRow(g, font, layout, panelX + pad, lineY, innerW, "Nos desbloqueados",
                String.valueOf(evo.unlocked().size()), 0xFFF39C12);
        lineY += rowH;
        drawInfoRow(g, font, layout, panelX + pad, lineY, innerW, "Pontos gastos",
                String.valueOf(evo.spentPoints()), 0xFFB8B8B8);

        // Seção Status Efetivo Final
        lineY += rowH;
        lineY += layout.s(8);
        ShopUiTheme.scaledText(g, font, "STATUS EFETIVO FINAL", panelX + pad, lineY, 0xFFE67E22, sectionTs);
        g.fill(panelX + pad, lineY + layout.s(10), panelX + pad + innerW, lineY + layout.s(11), 0x24E67E22);

        lineY += headerH;
        drawEffectiveRow(g, font, layout, panelX + pad, lineY, innerW, "Vida Maxima",
                combinedStatTotal("vida", totals, classBonuses), "+%.1f HP", 0xFFE74C3C);
        lineY += rowH;
        drawEffectiveRow(g, font, layout, panelX + pad, lineY, innerW, "Dano de Ataque",
                combinedStatTotal("forca", totals, classBonuses), "+%.2f dano", 0xFFE67E22);
        lineY += rowH;
        drawEffectiveRow(g, font, layout, panelX + pad, lineY, innerW, "Vel. de Ataque",
                combinedStatTotal("destreza", totals, classBonuses), "+%.2f vel.", 0xFFF39C12);
        lineY += rowH;
        // The agility total is multiplied by 20 for a percentage, so 0.5 shows as +10.0%.
        // formatStatTotal applies the same factor, so both sections agree.
        drawEffectiveRow(g, font, layout, panelX + pad, lineY, innerW, "Esquiva",
                combinedStatTotal("agilidade", totals, classBonuses) * 20.0, "+%.1f%%", 0xFF2ECC71);
        lineY += rowH;
        drawEffectiveRow(g, font, layout, panelX + pad, lineY, innerW, "Sorte",
                combinedStatTotal("sorte", totals, classBonuses), "+%.1f", 0xFF9B59B6);
        lineY += rowH;
        drawEffectiveRow(g, font, layout, panelX + pad, lineY, innerW, "Dano Magico",
                combinedStatTotal("inteligencia", totals, classBonuses), "+%.2f dmag", 0xFF3498DB);
        lineY += rowH;
        // Mana regen is derived from the combined intelligence total as a whole number and shown
        // with no decimals.
        int manaRegen = ClassManaRules.regenPerTick(
                combinedStatTotal("inteligencia", totals, classBonuses));
        drawEffectiveRow(g, font, layout, panelX + pad, lineY, innerW, "Recarga de Mana",
                manaRegen, "%.0f / tick", 0xFF9B59B6);
        lineY += rowH;
        drawEffectiveRow(g, font, layout, panelX + pad, lineY, innerW, "Armadura",
                combinedStatTotal("resistencia", totals, classBonuses), "+%.1f def.", 0xFF7F8C8D);
        lineY += rowH;
        drawEffectiveRow(g, font, layout, panelX + pad, lineY, innerW, "Absorcao Max.",
                combinedStatTotal("arcano", totals, classBonuses), "+%.2f", 0xFFF1C40F);
        lineY += rowH;

        List<RpgCatalog.ExternalAttributeEntry> externalAttributes = player.externalAttributes();
        // The external section and its header appear only for a non-empty list; a null list is
        // treated the same as an empty one.
        if (externalAttributes != null && !externalAttributes.isEmpty()) {
            lineY += layout.s(8);
            ShopUiTheme.scaledText(g, font, "ATRIBUTOS DE EVOLUCAO", panelX + pad, lineY, 0xFFE67E22, sectionTs);
            g.fill(panelX + pad, lineY + layout.s(10), panelX + pad + innerW, lineY + layout.s(11), 0x24E67E22);
            lineY += headerH;
            for (RpgCatalog.ExternalAttributeEntry entry : externalAttributes) {
                drawExternalAttributeRow(g, font, layout, panelX + pad, lineY, innerW, entry);
                lineY += rowH;
            }
        }

        // Pairs with enablePanelClip above; returning early between the two would leave the
        // scissor on for later draws.
        g.disableScissor();
    }

    /**
     * Falls back to the id when the label is blank, and to the numeric bonus with two decimals
     * when no bonus label is given. The total on the right is drawn only when it exceeds 0.0001,
     * so zero or negative totals leave that spot empty.
     */
    private static void drawExternalAttributeRow(
            GuiGraphicsExtractor g,
            Font font,
            Layout layout,
            int x,
            int y,
            int w,
            RpgCatalog.ExternalAttributeEntry entry
    ) {
        float ts = ShopUiTheme.textScale(layout.scale());
        String label = entry.label() != null && !entry.label().isBlank() ? entry.label() : entry.id();
        ShopUiTheme.scaledText(g, font, label, x, y + layout.s(2), 0xFFB8B8B8, ts * 0.82f);
        String bonus = entry.bonusLabel() != null && !entry.bonusLabel().isBlank()
                ? entry.bonusLabel()
                : String.format(Locale.ROOT, "+%.2f", entry.bonus());
        int bonusColor = 0xFF88CCFF;
        ShopUiTheme.scaledText(g, font, bonus, x + layout.s(4), y + layout.s(12), bonusColor, ts * 0.72f);
        if (entry.effectiveTotal() > 0.0001) {
            String total = String.format(Locale.ROOT, "Total: %.2f", entry.effectiveTotal());
            int totalWidth = ShopUiTheme.scaledFontWidth(font, total, ts * 0.72f);
            ShopUiTheme.scaledText(g, font, total, x + w - totalWidth, y + layout.s(6), 0xFFF39C12, ts * 0.72f);
        }
    }

    /** Linha de status de um atributo. */
    private static void drawStatusRow(
            GuiGraphicsExtractor g,
            Font font,
            Layout layout,
            int x,
            int y,
            int w,
            RpgCatalog.StatEntry stat,
            RpgCatalog.Totals totals,
            java.util.Map<String, Double> classBonuses
    ) {
        // The row height is recomputed as s(28) here and must match the rowH that
        // drawRpgStatusPanel advances by, or rows overlap or leave gaps.
        float ts = ShopUiTheme.textScale(layout.scale()) * 0.82f;
        int rowH = layout.s(28);

        // Row background
        g.fill(x, y, x + w, y + rowH - 1, 0xFF1E1E1E);
        g.fill(x, y + rowH - 1, x + w, y + rowH, 0xFF2A2A2A);

        // Color accent (left edge)
        int color = statColor(stat.key());
        g.fill(x, y, x + 2, y + rowH - 1, color);

        // Stat label
        ShopUiTheme.scaledText(g, font, stat.label(), x + layout.s(8), y + layout.s(4), 0xFFF5F5F5, ts);

        // Points chip (ao lado do label)
        if (stat.points() > 0) {
            // The points chip appears only for positive points and is placed just right of the
            // label, found by measuring the label at the same text scale.
            String ptsStr = stat.points() + " pts";
            int ptsW = ShopUiTheme.scaledFontWidth(font, ptsStr, ts * 0.9f);
            int chipX = x + layout.s(8) + ShopUiTheme.scaledFontWidth(font, stat.label(), ts) + layout.s(6);
            int chipY = y + layout.s(3);
            int chipH = layout.s(12);
            g.fill(chipX, chipY, chipX + ptsW + layout.s(8), chipY + chipH, 0x24E67E22);
            ShopUiTheme.scaledText(g, font, ptsStr, chipX + layout.s(4), chipY + layout.s(1), 0xFFF39C12, ts * 0.9f);
        }

        // Valor final do atributo (evolução + classe)
        double totalValue = combinedStatTotal(stat.key(), totals, classBonuses);

        // Valor final
        String totalStr = formatStatTotal(stat.key(), totalValue);

        // A positive total takes the stat's accent color; zero or negative totals are drawn in
        // gray.
        float totalTs = ts * 0.92f;
        int totalW = ShopUiTheme.scaledFontWidth(font, totalStr, totalTs);
        ShopUiTheme.scaledText(g, font, totalStr, x + w - totalW - layout.s(4), y + layout.s(4), totalValue > 0 ? color : 0xFF7A7A7A, totalTs);

        // Description (sub-texto)
        String desc = stat.description();
        // description() is used directly, so it must not be null; blank text skips the second
        // line.
        if (!desc.isBlank()) {
            float descTs = ts * 0.72f;
            ShopUiTheme.scaledText(g, font, desc, x + layout.s(8), y + layout.s(16), 0xFF7A7A7A, descTs);
        }
    }

    /** Retorna o valor total acumulado de um atributo. */
    private static double totalForStat(String key, RpgCatalog.Totals totals) {
        // Maps each stat key to its field in the evolution totals. Keys match exactly, including
        // case, and unknown keys count as 0.
        return switch (key) {
            case "vida" -> totals.maxHp();
            case "forca" -> totals.attackDamage();
            case "destreza" -> totals.attackSpeed();
            case "agilidade" -> totals.movementSpeed();
            case "sorte" -> totals.luck();
            case "inteligencia" -> totals.magicDamage();
            case "resistencia" -> totals.armor();
            case "arcano" -> totals.maxAbsorption();
            default -> 0.0;
        };
    }

    /** Obtém os bônus vindos da classe (sem contar o total da Evolução RPG). */
    private static java.util.Map<String, Double> classStatBonuses(RpgCatalog.Data profile) {
        // Returns an empty map when there is no profile, no class progress or no active class, so
        // combinedStatTotal can call getOrDefault without null checks. Otherwise it returns the
        // active class's own map.
        if (profile == null || profile.classProgress() == null) {
            return java.util.Map.of();
        }
                ClassCatalog.ActiveClass active = profile.classProgress().activeClass();
        if (active == null) {
            return java.util.Map.of();
        }
        return active.bonuses();
    }

    private static double combinedStatTotal(
            String key,
            RpgCatalog.Totals totals,
            java.util.Map<String, Double> classBonuses
    ) {
        // Example: an attack damage total of 2.5 and a class bonus of 1.0 under "forca" give 3.5,
        // shown as "+3.5 dano" in the stat list and "+3.50 dano" in the effective section.
        return totalForStat(key, totals) + classBonuses.getOrDefault(key, 0.0);
    }

    /** Formata o valor total de um atributo conforme seu tipo. */
    private static String formatStatTotal(String key, double value) {
        // Uses the same unit suffixes as the effective rows, sometimes with fewer decimals.
        // agilidade is scaled by 20 into a percent, and %% prints a literal percent sign.
        return switch (key) {
            case "vida" -> String.format(Locale.ROOT, "+%.1f HP", value);
            case "forca" -> String.format(Locale.ROOT, "+%.1f dano", value);
            case "destreza" -> String.format(Locale.ROOT, "+%.2f vel.", value);
            case "agilidade" -> String.format(Locale.ROOT, "+%.1f%%", value * 20.0);
            case "sorte" -> String.format(Locale.ROOT, "+%.1f", value);
            case "inteligencia" -> String.format(Locale.ROOT, "+%.2f dmag", value);
            case "resistencia" -> String.format(Locale.ROOT, "+%.1f def.", value);
            case "arcano" -> String.format(Locale.ROOT, "+%.2f", value);
            default -> String.format(Locale.ROOT, "+%.2f", value);
        };
    }

    /** Linha informativa simples (sem barra). */
    private static void drawInfoRow(
            GuiGraphicsExtractor g,
            Font font,
            Layout layout,
            int x,
            int y,
            int w,
            String label,
            String value,
            int valueColor
    ) {
        // The label is on the left and the value on the right, both s(8) below the row top; the
        // row's last pixel line is a separator.
        float ts = ShopUiTheme.textScale(layout.scale()) * 0.82f;
        int rowH = layout.s(28);

        g.fill(x, y, x + w, y + rowH - 1, 0xFF1E1E1E);
        g.fill(x, y + rowH - 1, x + w, y + rowH, 0xFF2A2A2A);

        ShopUiTheme.scaledText(g, font, label, x + layout.s(8), y + layout.s(8), 0xFF7A7A7A, ts);
        int valW = ShopUiTheme.scaledFontWidth(font, value, ts);
        ShopUiTheme.scaledText(g, font, value, x + w - valW - layout.s(4), y + layout.s(8), valueColor, ts);
    }

    /** Linha de efetivo com barra (valores totais). */
    private static void drawEffectiveRow(
            GuiGraphicsExtractor g,
            Font font,
            Layout layout,
            int x,
            int y,
            int w,
            String label,
            double value,
            String format,
            int accentColor
    ) {
        float ts = ShopUiTheme.textScale(layout.scale()) * 0.82f;
        int rowH = layout.s(28);

        g.fill(x, y, x + w, y + rowH - 1, 0xFF1E1E1E);
        g.fill(x, y + rowH - 1, x + w, y + rowH, 0xFF2A2A2A);

        // Left accent bar para cada atributo
        g.fill(x, y, x + 2, y + rowH - 1, accentColor);

        ShopUiTheme.scaledText(g, font, label, x + layout.s(8), y + layout.s(5), 0xFFF5F5F5, ts);

        // Valor formatado
        String valueStr;
        // Formats that contain %d get the value rounded to an int, because String.format throws
        // when %d receives a double; every other format gets the double as is.
        if (format.contains("%d")) {
            valueStr = String.format(Locale.ROOT, format, (int) Math.round(value));
        } else {
            valueStr = String.format(Locale.ROOT, format, value);
        }

        float valTs = ts * 0.92f;
        int valW = ShopUiTheme.scaledFontWidth(font, valueStr, valTs);
        ShopUiTheme.scaledText(g, font, valueStr, x + w - valW - layout.s(4), y + layout.s(5), accentColor, valTs);

        // Micro-barra de progresso visual (normalizada)
        int barW = layout.s(60);
        int barH = layout.s(4);
        // The micro-bar sits s(10) left of the value text, so its position depends on the measured
        // width of the value.
        int barX = x + w - valW - layout.s(10) - barW;
        int barY = y + layout.s(10);

        g.fill(barX, barY, barX + barW, barY + barH, 0xFF2A2A2A);

        // The fill is |value| / 20, clamped to 0..1. A value of 5 fills a quarter, so at scale 1
        // the 60-pixel bar gets 15 pixels; values of 20 or more fill it completely.
        float fill = Math.min(1f, Math.max(0f, (float) Math.abs(value) / (float) STATUS_BAR_MAX));
        int fillW = Math.round(barW * fill);
        if (fillW > 0) {
            g.fill(barX, barY, barX + fillW, barY + barH, accentColor);
        }
    }

    /**
     * Horizontal placement of text inside a ranking column.
     */
    private enum ColumnAlign {
        LEFT,
        CENTER,
        RIGHT
    }

    /**
     * Column x positions and widths for the ranking table, computed on each draw by create.
     */
    private record RankingTableLayout(
            int tableX,
            int tableW,
            int rankX,
            int rankW,
            int nameX,
            int nameW,
            int classX,
            int classW,
            int levelX,
            int levelW,
            int rankTagX,
            int rankTagW
    ) {
        /**
         * The rank, level and rank-tag columns have fixed scaled widths. The rest, at least
         * s(140), is split 36% to the name (at least s(56)) and the remainder to the class (at
         * least s(72)), and columns follow left to right with a gap after each. At scale 1 with
         * tableW 400: fixed = 24 + 48 + 44 + 24 = 140, flexible 260, name 94 and class 166, giving
         * x at 0, 30, 130, 302 and 356, ending exactly at 400. For a small tableW the minimums win
         * and the columns run past the table.
         */
        static RankingTableLayout create(int tableX, int tableW, Layout layout) {
            int gap = layout.s(6);
            int rankW = layout.s(24);
            int levelW = layout.s(48);
            int rankTagW = layout.s(44);
            int fixed = rankW + levelW + rankTagW + gap * 4;
            int flexible = Math.max(layout.s(140), tableW - fixed);
            int nameW = Math.max(layout.s(56), (int) Math.round(flexible * 0.36));
            int classW = Math.max(layout.s(72), flexible - nameW);

            int x = tableX;
            int rankX = x;
            x += rankW + gap;
            int nameX = x;
            x += nameW + gap;
            int classX = x;
            x += classW + gap;
            int levelX = x;
            x += levelW + gap;
            int rankTagX = x;
            return new RankingTableLayout(
                    tableX, tableW,
                    rankX, rankW,
                    nameX, nameW,
                    classX, classW,
                    levelX, levelW,
                    rankTagX, rankTagW
            );
        }
    }

    private static void drawRankingCell(
            GuiGraphicsExtractor g,
            Font font,
            String text,
            int colX,
            int colW,
            int y,
            int color,
            float ts,
            ColumnAlign align
    ) {
        // fitWidth gets the column width divided by the text scale, because text is measured
        // unscaled: a 94 px column at scale 0.72 allows about 131 unscaled pixels. The max(1, ...)
        // keeps the budget above zero.
        String fitted = ShopUiTheme.fitWidth(font, text, Math.max(1, Math.round(colW / ts)));
        int textW = ShopUiTheme.scaledFontWidth(font, fitted, ts);
        // CENTER and RIGHT clamp their offset to 0, so text as wide as the column starts at its
        // left edge.
        int drawX = switch (align) {
            case LEFT -> colX;
            case CENTER -> colX + Math.max(0, (colW - textW) / 2);
            case RIGHT -> colX + Math.max(0, colW - textW);
        };
        ShopUiTheme.scaledText(g, font, fitted, drawX, y, color, ts);
    }

    /** Desenha o painel de ranking de jogadores. */
    static void drawRpgRankingPanel(
            GuiGraphicsExtractor g,
            Font font,
            Layout layout,
            int scrollOffset
    ) {
        // Only the entry rows move with scrollOffset; the title and column headers are drawn at
        // fixed positions inside the same clipped panel.
        int panelX = rpgMainX(layout);
        int panelY = rpgMainY(layout);
        int panelW = rpgMainW(layout);
        int panelH = rpgMainH(layout);

        // Painel de fundo
        g.fill(panelX, panelY, panelX + panelW, panelY + panelH, 0xFF222222);
        g.fill(panelX, panelY, panelX + panelW, panelY + 1, 0xFF3A3A3A);
        g.fill(panelX, panelY + panelH - 1, panelX + panelW, panelY + panelH, 0xFF3A3A3A);
        g.fill(panelX, panelY, panelX + 1, panelY + panelH, 0xFF3A3A3A);
        g.fill(panelX + panelW - 1, panelY, panelX + panelW, panelY + panelH, 0xFF3A3A3A);

        enablePanelClip(g, panelX, panelY, panelW, panelH);

        float ts = ShopUiTheme.textScale(layout.scale());
        int pad = layout.s(10);
        int rowH = layout.s(22);
        int headerH = layout.s(28);
        int innerW = panelW - pad * 2;
        float sectionTs = ts * 0.68f;

        // Título
        int baseY = panelY + pad;
        ShopUiTheme.scaledText(g, font, "RANKING DE JOGADORES", panelX + pad, baseY, 0xFFE67E22, sectionTs);
        g.fill(panelX + pad, baseY + layout.s(10), panelX + pad + innerW, baseY + layout.s(11), 0x24E67E22);

        // Cabeçalho da tabela (colunas com largura proporcional e truncamento)
        RankingTableLayout table = RankingTableLayout.create(panelX + pad, innerW, layout);
        int headerY = baseY + layout.s(16);
        float headerTs = ts * 0.60f;

        drawRankingCell(g, font, "#", table.rankX(), table.rankW(), headerY, 0xFF7A7A7A, headerTs, ColumnAlign.CENTER);
        drawRankingCell(g, font, "JOGADOR", table.nameX(), table.nameW(), headerY, 0xFF7A7A7A, headerTs, ColumnAlign.LEFT);
        drawRankingCell(g, font, "CLASSE", table.classX(), table.classW(), headerY, 0xFF7A7A7A, headerTs, ColumnAlign.LEFT);
        drawRankingCell(g, font, "NIVEL", table.levelX(), table.levelW(), headerY, 0xFF7A7A7A, headerTs, ColumnAlign.CENTER);
        drawRankingCell(g, font, "RANK", table.rankTagX(), table.rankTagW(), headerY, 0xFF7A7A7A, headerTs, ColumnAlign.CENTER);

        g.fill(panelX + pad, headerY + layout.s(10), panelX + pad + innerW, headerY + layout.s(11), 0xFF2A2A2A);

        // Linhas de ranking
        int lineY = headerY + headerH - scrollOffset * rowH;
        // Entries are read from the client-side cache on every draw, in the cache's order.
        // Position numbers are list indexes plus one, so the first three indexes get the gold
        // color.
        List<RpgRankingClientCache.RankingEntry> entries = RpgRankingClientCache.get();

        // An empty list shows a loading text until the cache reports that it has loaded, then a
        // no-players text.
        if (entries.isEmpty()) {
            String loadText = RpgRankingClientCache.isLoaded() ? "Nenhum jogador encontrado." : "Carregando...";
            float loadTs = ts * 0.72f;
            int textW = ShopUiTheme.scaledFontWidth(font, loadText, loadTs);
            ShopUiTheme.scaledText(g, font, loadText, panelX + (panelW - textW) / 2, lineY + layout.s(20), 0xFF7A7A7A, loadTs);
        } else {
            float entryTs = ts * 0.72f;
            for (int i = 0; i < entries.size(); i++) {
                RpgRankingClientCache.RankingEntry entry = entries.get(i);
                int rowY = lineY + i * rowH;
                // Rows entirely above or below the panel are skipped rather than drawn and
                // clipped.
                if (rowY + rowH < panelY || rowY > panelY + panelH) continue;

                // Fundo alternado
                int bgColor = (i % 2 == 0) ? 0xFF1A1A1A : 0xFF1E1E1E;
                g.fill(panelX + pad, rowY, panelX + pad + innerW, rowY + rowH - 1, bgColor);

                // Posição
                int posColor = i < 3 ? 0xFFFFD700 : 0xFFB8B8B8; // Top 3 dourado
                drawRankingCell(g, font, String.valueOf(i + 1), table.rankX(), table.rankW(),
                        rowY + layout.s(4), posColor, entryTs, ColumnAlign.CENTER);

                drawRankingCell(g, font, entry.name(), table.nameX(), table.nameW(),
                        rowY + layout.s(4), 0xFFF5F5F5, entryTs, ColumnAlign.LEFT);

                String classLabel = entry.className().isBlank() ? "Sem classe" : entry.className();
                drawRankingCell(g, font, classLabel, table.classX(), table.classW(),
                        rowY + layout.s(4), 0xFFE67E22, entryTs, ColumnAlign.LEFT);

                drawRankingCell(g, font, String.valueOf(entry.level()), table.levelX(), table.levelW(),
                        rowY + layout.s(4), 0xFFF39C12, entryTs, ColumnAlign.CENTER);

                String rankTag = "[" + entry.rank() + "]";
                net.minecraft.network.chat.TextColor rankColor = RpgRankUtil.getRankColor(entry.rank());
                // getValue gives RGB without alpha, so the opaque alpha byte is ORed in; a null
                // color falls back to a gray RGB value.
                int rankArgb = 0xFF000000 | (rankColor != null ? rankColor.getValue() : 0xAAAAAA);
                drawRankingCell(g, font, rankTag, table.rankTagX(), table.rankTagW(),
                        rowY + layout.s(4), rankArgb, entryTs, ColumnAlign.CENTER);
            }
        }

        g.disableScissor();
    }

    /** Altura total do conteúdo do ranking (para scroll). */
    static int getRankingContentHeight(Layout layout) {
        // The header band is s(28) + s(16) + s(10). The entry count is at least 1 so the
        // empty-state line still has room, and s(20) of bottom slack is added. At scale 1 with ten
        // entries: 54 + 220 + 20 = 294.
        int rowH = layout.s(22);
        int headerH = layout.s(28) + layout.s(16) + layout.s(10);
        int entryCount = Math.max(1, RpgRankingClientCache.get().size());
        return headerH + entryCount * rowH + layout.s(20);
    }

    /** Máximo de scroll do ranking. */
    static int maxRankingScroll(Layout layout) {
        int contentH = getRankingContentHeight(layout);
        int panelH = rpgMainH(layout);
        int rowH = layout.s(22);
        // Scrolling is in rows, so the pixel overflow is rounded up to whole rows: content 294 in
        // a 250 px panel overflows by 44, giving (44 + 21) / 22 = 2.
        int overflow = contentH - panelH;
        if (overflow <= 0) return 0;
        return (overflow + rowH - 1) / rowH;
    }

    /** Máximo de scroll do status. */
    static int maxStatusScroll(Layout layout) {
        // Estimates the content height from fixed row counts (8 stats, 3 info, 9 effective, 14
        // external) and four headers rather than from the profile, so the result does not change
        // with the actual number of stats or external attributes. At scale 1: 20 + 88 + 34 * 28 +
        // 24 + 20 = 1104; a 300 px panel leaves an overflow of 804, giving (804 + 27) / 28 = 29
        // rows.
        int rowH = layout.s(28);
        int headerH = layout.s(22);
        int pad = layout.s(10);
        int statRows = 8;
        int infoRows = 3;
        int effectiveRows = 9;
                int externalRows = 14;
        int contentH = pad * 2 + headerH * 4 + (statRows + infoRows + effectiveRows + externalRows) * rowH + layout.s(8) * 3 + layout.s(20);
        int overflow = contentH - rpgMainH(layout);
        if (overflow <= 0) return 0;
        return (overflow + rowH - 1) / rowH;
    }

    /**
     * The clip rectangle is in screen coordinates; each call must be matched by disableScissor
     * after the panel's content.
     */
    static void enablePanelClip(GuiGraphicsExtractor g, int panelX, int panelY, int panelW, int panelH) {
        g.enableScissor(panelX, panelY, panelX + panelW, panelY + panelH);
    }

    /** Cores por atributo para dar identidade visual (hex ARGB). */
    private static int statColor(String key) {
        // Accent color per stat key for the stat rows; drawRpgStatusPanel passes the same values
        // directly to its effective rows. Unknown keys get the gray used for muted text.
        return switch (key) {
            case "vida" -> 0xFFE74C3C;
            case "forca" -> 0xFFE67E22;
            case "destreza" -> 0xFFF39C12;
            case "agilidade" -> 0xFF2ECC71;
            case "sorte" -> 0xFF9B59B6;
            case "inteligencia" -> 0xFF3498DB;
            case "resistencia" -> 0xFF7F8C8D;
            case "arcano" -> 0xFFF1C40F;
            default -> 0xFF7A7A7A;
        };
    }

    static TreeView fitToViewport(
            TreeViewport viewport,
            List<EvolutionCatalog.NodeEntry> nodes,
            Layout layout
    ) {
        // Zero or one node gives the default view, since a single node has no spread to fit.
        if (nodes == null || nodes.size() <= 1) {
            return TreeView.reset();
        }

        // Each node's distance from the frame center is taken as a fraction of the frame span, and
        // the largest fraction on each axis decides that axis' zoom.
        ContentFrame frame = contentFrame(nodes);
        float maxRelX = 0f;
        float maxRelY = 0f;
        for (EvolutionCatalog.NodeEntry node : nodes) {
            maxRelX = Math.max(maxRelX, Math.abs((node.x() - frame.centerX) / frame.spanX));
            maxRelY = Math.max(maxRelY, Math.abs((node.y() - frame.centerY) / frame.spanY));
        }

        // Each axis picks the zoom at which the farthest node center, 3 * zoom * maxRel viewport
        // widths (or heights) from the middle, plus half its zoomed square just reaches the edge.
        // Example: x from 0 to 100 gives spanX 156 and maxRelX 50 / 156 ≈ 0.32; with a 600 px
        // viewport and s(38) = 38, zoomX = 300 / (0.96 * 600 + 19) ≈ 0.50. An axis with no spread
        // (maxRel under 0.001) votes for 1.
        float halfNode = layout.s(NODE_SIZE) / 2f;
        float zoomX = maxRelX > 0.001f ? 0.5f * viewport.w() / (CANVAS_SCALE * maxRelX * viewport.w() + halfNode) : 1f;
        float zoomY = maxRelY > 0.001f ? 0.5f * viewport.h() / (CANVAS_SCALE * maxRelY * viewport.h() + halfNode) : 1f;
        // The tighter axis wins, with a floor of 0.35. The pan is reset to 0, so the frame center
        // sits at the viewport center.
        float zoom = Math.max(0.35f, Math.min(zoomX, zoomY));
        return new TreeView(0f, 0f, clampZoomValue(zoom));
    }

    /**
     * Uses the same layering as drawRpgPanel, except that the header gradient reaches s(20) below
     * the header instead of s(16).
     */
    static void drawPanel(GuiGraphicsExtractor g, Layout layout) {
        int x = layout.left();
        int y = layout.top();
        int w = layout.width();
        int h = layout.height();
        int s4 = layout.s(4);

        g.fill(x + s4, y + s4, x + w + s4, y + h + s4, 0x90000000);
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF3A3A3A);
        g.fillGradient(x, y, x + w, y + Math.min(h, layout.headerH() + layout.s(20)), 0xFF1A1A1A, 0xFF121212);
        g.fill(x, y + layout.headerH(), x + w, y + h, 0xFF121212);
        g.fill(x, layout.headerBottom() - 1, x + w, layout.headerBottom() + 1, 0xFFE67E22);
    }

    static void drawHeader(
            GuiGraphicsExtractor g,
            Font font,
            Layout layout,
            EvolutionCatalog.ItemEntry selected
    ) {
        float ts = ShopUiTheme.textScale(layout.scale());
        int titleY = layout.top() + layout.s(10);
        ShopUiTheme.scaledCenteredText(g, font, "Trupe Academy", layout.centerX(), titleY, 0xFFE67E22, ts);
        ShopUiTheme.scaledCenteredText(g, font, "Evolucao de Equipamentos", layout.centerX(), titleY + layout.s(16), 0xFF7A7A7A, ts * 0.88f);

        // The points badge appears only for a selected item with unspent points. It is
        // right-aligned s(12) from the panel edge and sized to the text plus s(12).
        if (selected != null && selected.unspentPoints() > 0) {
            String pts = selected.unspentPoints() + " pt";
            float ptsTs = ts * 0.82f;
            int badgeW = ShopUiTheme.scaledFontWidth(font, pts, ptsTs) + layout.s(12);
            int badgeX = layout.right() - layout.s(12) - badgeW;
            int badgeY = layout.top() + layout.s(8);
            g.fill(badgeX, badgeY, layout.right() - layout.s(12), badgeY + layout.s(18), 0x24E67E22);
            ShopUiTheme.scaledText(g, font, pts, badgeX + layout.s(6), badgeY + layout.s(4), 0xFFF1C40F, ptsTs);
        }
    }

    /**
     * Passes its arguments unchanged to UiIconSlots.drawKind.
     */
    private static void drawKindIcon(GuiGraphicsExtractor g, int sx, int sy, int slotSize, String kind) {
        UiIconSlots.drawKind(g, sx, sy, slotSize, kind);
    }

    static int closeButtonSize(Layout layout) {
        return layout.s(22);
    }

    static void drawInventoryRow(
            GuiGraphicsExtractor g,
            Font font,
            Layout layout,
            List<EvolutionCatalog.ItemEntry> items,
            String selectedSlot,
            int scrollOffset
    ) {
        // Shows a window of items starting at scrollOffset, as many as fit across the panel, and
        // stops early at the end of the list. items must be non-null and every item's slot
        // non-null, since slot().equals is called on it; selectedSlot may be null.
        int x = layout.left() + layout.s(12);
        int y = inventorySlotY(layout);
        int slotSize = inventorySlotSize(layout);
        int gap = inventorySlotGap(layout);
        int visible = visibleInventorySlots(layout, slotSize, gap);

        for (int i = 0; i < visible; i++) {
            int index = scrollOffset + i;
            if (index >= items.size()) {
                break;
            }
            EvolutionCatalog.ItemEntry item = items.get(index);
            int sx = x + i * (slotSize + gap);
            boolean selected = item.slot().equals(selectedSlot);
            int border = selected ? 0xFFE67E22 : 0xFF3A3A3A;
            // The border is a square one pixel larger on each side, drawn behind the slot fill.
            g.fill(sx - 1, y - 1, sx + slotSize + 1, y + slotSize + 1, border);
            g.fill(sx, y, sx + slotSize, y + slotSize, 0xFF222222);
            if (selected) {
                g.fill(sx, y + slotSize - 2, sx + slotSize, y + slotSize, 0xFFE67E22);
            }
            // Items with unspent points get a small +N in the top-right corner, 2 px in from the
            // edges.
            if (item.unspentPoints() > 0) {
                float ts = ShopUiTheme.textScale(layout.scale()) * 0.65f;
                String pts = "+" + item.unspentPoints();
                int pw = ShopUiTheme.scaledFontWidth(font, pts, ts);
                ShopUiTheme.scaledText(g, font, pts, sx + slotSize - pw - 2, y + 2, 0xFF27AE60, ts);
            }
        }
    }

    static int inventorySlotY(Layout layout) {
        // Centers the slot vertically in the inventory strip.
        return layout.invTop() + (layout.invH() - inventorySlotSize(layout)) / 2;
    }

    static int inventorySlotSize(Layout layout) {
        // Slots are never smaller than 18 px, so at small scales they keep that size while the
        // strip can shrink to its floor of 26.
        return Math.max(18, layout.s(INV_SLOT));
    }

    static int inventorySlotGap(Layout layout) {
        return layout.s(4);
    }

    static int inventorySlotX(Layout layout) {
        return layout.left() + layout.s(12);
    }

    static int visibleInventorySlots(Layout layout, int slotSize, int gap) {
        // Counts slot-plus-gap units in the inner width, returning at least 1. For width 769 at
        // scale ≈1.068: (769 - 26) / (23 + 4) = 27 slots. Each slot's trailing gap is in the
        // divisor, so a last slot that would fit without its gap is not counted.
        return Math.max(1, (layout.width() - layout.s(24)) / (slotSize + gap));
    }

    /**
     * The classic tree viewport spans the inner width with the same s(12) inset as the inventory
     * row, from treeTop for treeH pixels.
     */
    static TreeViewport treeViewport(Layout layout) {
        int x = layout.left() + layout.s(12);
        int y = layout.treeTop();
        int w = layout.width() - layout.s(24);
        int h = layout.treeH();
        return new TreeViewport(x, y, w, h);
    }

    /**
     * Returns the same instance when the zoom is already in range; otherwise returns a copy with
     * only the zoom replaced and the pan kept.
     */
    static TreeView clampZoom(TreeView view) {
        float zoom = clampZoomValue(view.zoom());
        if (Math.abs(zoom - view.zoom()) < 1e-5f) {
            return view;
        }
        return new TreeView(view.panX(), view.panY(), zoom);
    }

    /**
     * Pan livre: sem limites em pixels; apenas o zoom é limitado.
     */
    @Deprecated
    static TreeView clampView(TreeView view, TreeViewport viewport, Layout layout) {
        // The pan is left free, so this only delegates to clampZoom; viewport and layout are not
        // read.
        return clampZoom(view);
    }

    static TreeDrawResult drawTree(
            GuiGraphicsExtractor g,
            Font font,
            Layout layout,
            TreeViewport viewport,
            List<EvolutionCatalog.NodeEntry> nodes,
            TreeView view,
            double mouseX,
            double mouseY
    ) {
        // Steps: frame the viewport, stop with empty bounds when there are no nodes, clip to the
        // viewport, compute the canvas, draw every link, then draw every node. Links go first so
        // the node squares cover the line ends. The returned bounds are what drawTreeNodeIcons
        // expects.
        Map<String, NodeBounds> bounds = new HashMap<>();
        String hoveredNodeId = "";

        drawTreeChrome(g, viewport);

        // This return comes before enableScissor, so there is no clip to undo.
        if (nodes == null || nodes.isEmpty()) {
            return new TreeDrawResult(bounds, hoveredNodeId);
        }

        g.enableScissor(viewport.x(), viewport.y(), viewport.x() + viewport.w(), viewport.y() + viewport.h());

        ContentFrame frame = contentFrame(nodes);
        // The canvas is CANVAS_SCALE times the viewport at the current zoom, centered on the
        // viewport center plus the pan. A 600x400 viewport at zoom 1 gives an 1800x1200 canvas
        // whose origin is 900 px left of and 600 px above the viewport center.
        int canvasW = Math.round(viewport.w() * CANVAS_SCALE * view.zoom());
        int canvasH = Math.round(viewport.h() * CANVAS_SCALE * view.zoom());
        int originX = Math.round(viewport.centerX() + view.panX() - canvasW / 2f);
        int originY = Math.round(viewport.centerY() + view.panY() - canvasH / 2f);
        // Node squares grow with zoom but never below 6 px, so nodes stay visible when zoomed far
        // out.
        int nodeSize = Math.max(6, Math.round(layout.s(NODE_SIZE) * view.zoom()));

        // Id lookup for links; with duplicate ids, the later node wins.
        Map<String, EvolutionCatalog.NodeEntry> nodeById = new HashMap<>(nodes.size());
        for (EvolutionCatalog.NodeEntry node : nodes) {
            nodeById.put(node.id(), node);
        }

        for (EvolutionCatalog.NodeEntry node : nodes) {
            // requires ids with no matching node are skipped, so no link is drawn to a parent that
            // is not in the list.
            for (String req : node.requires()) {
                EvolutionCatalog.NodeEntry parent = nodeById.get(req);
                if (parent != null) {
                    drawLink(g, originX, originY, canvasW, canvasH, frame, parent, node);
                }
            }
        }

        for (EvolutionCatalog.NodeEntry node : nodes) {
            int cx = nodeCenterX(originX, canvasW, frame, node.x());
            int cy = nodeCenterY(originY, canvasH, frame, node.y());
            int nx = cx - nodeSize / 2;
            int ny = cy - nodeSize / 2;
            // Hover tests the inner square. If squares overlap, the later node in the list wins,
            // because hoveredNodeId is overwritten.
            boolean hovered = mouseX >= nx && mouseX < nx + nodeSize && mouseY >= ny && mouseY < ny + nodeSize;
            if (hovered) {
                hoveredNodeId = node.id();
            }
            // drawNode compares its last argument with the node id, so an empty string means not
            // hovered.
            NodeBounds b = drawNode(g, font, layout, nx, ny, nodeSize, node, hovered ? node.id() : "");
            bounds.put(node.id(), b);
        }

        g.disableScissor();
        return new TreeDrawResult(bounds, hoveredNodeId);
    }

    /**
     * Background plus a one-pixel border inside the viewport, drawn before the scissor is set so
     * it is never clipped.
     */
    private static void drawTreeChrome(GuiGraphicsExtractor g, TreeViewport viewport) {
        g.fill(viewport.x(), viewport.y(), viewport.x() + viewport.w(), viewport.y() + viewport.h(), 0xFF2A2A2A);
        g.fill(viewport.x(), viewport.y(), viewport.x() + viewport.w(), viewport.y() + 1, 0xFF3A3A3A);
        g.fill(viewport.x(), viewport.y() + viewport.h() - 1, viewport.x() + viewport.w(), viewport.y() + viewport.h(), 0xFF3A3A3A);
        g.fill(viewport.x(), viewport.y(), viewport.x() + 1, viewport.y() + viewport.h(), 0xFF3A3A3A);
        g.fill(viewport.x() + viewport.w() - 1, viewport.y(), viewport.x() + viewport.w(), viewport.y() + viewport.h(), 0xFF3A3A3A);
    }

    static void drawFooter(GuiGraphicsExtractor g, Font font, Layout layout, String message, int color) {
        // Null or blank messages draw nothing. Longer messages are cut by fitWidth to the panel
        // width minus s(32), converted to unscaled font pixels.
        if (message == null || message.isBlank()) {
            return;
        }
        float ts = ShopUiTheme.textScale(layout.scale()) * 0.88f;
        int maxW = layout.width() - layout.s(32);
        ShopUiTheme.scaledCenteredText(
                g, font,
                ShopUiTheme.fitWidth(font, message, Math.round(maxW / ts)),
                layout.centerX(), layout.footerTop() + layout.s(6),
                color, ts
        );
    }

    /** Centro e extensão do conteúdo da árvore, em coordenadas dos nós. */
    private record ContentFrame(float centerX, float centerY, float spanX, float spanY) {
        // Lista vazia usa um quadro padrão.
        static ContentFrame of(List<EvolutionCatalog.NodeEntry> nodes) {
            // An empty or null list gets a 100 by 100 frame centered on 50,50.
            if (nodes == null || nodes.isEmpty()) {
                return new ContentFrame(50f, 50f, 100f, 100f);
            }
            int minX = nodes.get(0).x();
            int maxX = minX;
            int minY = nodes.get(0).y();
            int maxY = minY;
            for (EvolutionCatalog.NodeEntry node : nodes) {
                minX = Math.min(minX, node.x());
                maxX = Math.max(maxX, node.x());
                minY = Math.min(minY, node.y());
                maxY = Math.max(maxY, node.y());
            }
            // The span is the node range plus 56 units, never less than 120, so each side of the
            // center holds at most half the span minus 28 and relative positions stay strictly
            // between -0.5 and 0.5. Nodes spread from x 10 to 30 give center 20 and span max(120,
            // 76) = 120.
            float spanX = Math.max(120f, maxX - minX + 56f);
            float spanY = Math.max(120f, maxY - minY + 56f);
            return new ContentFrame((minX + maxX) / 2f, (minY + maxY) / 2f, spanX, spanY);
        }
    }

    /**
     * Single-entry cache keyed by list identity; both fields are static, so every caller shares
     * it.
     */
    private static ContentFrame cachedContentFrame = ContentFrame.of(List.of());
    private static List<EvolutionCatalog.NodeEntry> cachedFrameNodes;

    private static ContentFrame contentFrame(List<EvolutionCatalog.NodeEntry> nodes) {
        // The check is identity, not equality. A new list with the same nodes is recomputed, while
        // changed node positions inside the same list instance keep the old frame, so callers must
        // pass a new list whenever the nodes change.
        if (nodes == cachedFrameNodes) {
            return cachedContentFrame;
        }
        cachedFrameNodes = nodes;
        cachedContentFrame = ContentFrame.of(nodes);
        return cachedContentFrame;
    }

    private static void drawLink(
            GuiGraphicsExtractor g,
            int originX,
            int originY,
            int canvasW,
            int canvasH,
            ContentFrame frame,
            EvolutionCatalog.NodeEntry from,
            EvolutionCatalog.NodeEntry to
    ) {
        // A link takes the active color when either end is ACTIVE. Its endpoints are node centers,
        // so the part inside each square is covered later by drawNode.
        int color = "ACTIVE".equals(from.state()) || "ACTIVE".equals(to.state())
                ? ACTIVE_LINK
                : 0xFF3A3A3A;
        int x1 = nodeCenterX(originX, canvasW, frame, from.x());
        int y1 = nodeCenterY(originY, canvasH, frame, from.y());
        int x2 = nodeCenterX(originX, canvasW, frame, to.x());
        int y2 = nodeCenterY(originY, canvasH, frame, to.y());
        drawSimpleLink(g, x1, y1, x2, y2, color);
    }

    private static void drawSimpleLink(GuiGraphicsExtractor g, int x1, int y1, int x2, int y2, int color) {
        // Active links are 3 px thick and others 2, chosen by comparing the color to ACTIVE_LINK.
        int thickness = color == ACTIVE_LINK ? 3 : 2;
        // Vertical and horizontal links are a single fill; the +1 includes the end pixel.
        if (x1 == x2) {
            g.fill(x1, Math.min(y1, y2), x1 + thickness, Math.max(y1, y2) + 1, color);
            return;
        }
        if (y1 == y2) {
            g.fill(Math.min(x1, x2), y1, Math.max(x1, x2) + 1, y1 + thickness, color);
            return;
        }
        // Diagonals are stamped as small squares along the longer axis. steps is at least 1 here
        // because both coordinates differ, so the division is defined. Long lines skip steps:
        // above 64 px every second one is drawn, above 120 px every third.
        int steps = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
        int stride = steps > 120 ? 3 : steps > 64 ? 2 : 1;
        for (int step = 0; step <= steps; step += stride) {
            int x = x1 + (x2 - x1) * step / steps;
            int y = y1 + (y2 - y1) * step / steps;
            g.fill(x, y, x + thickness, y + thickness, color);
        }
        // When the stride does not divide the length, the loop stops short of the end, so the end
        // square is stamped explicitly. With 130 steps and stride 3 the loop reaches 129, and 130
        // % 3 = 1 triggers this.
        if (steps % stride != 0) {
            g.fill(x2, y2, x2 + thickness, y2 + thickness, color);
        }
    }

    private static NodeBounds drawNode(
            GuiGraphicsExtractor g,
            Font font,
            Layout layout,
            int nx,
            int ny,
            int size,
            EvolutionCatalog.NodeEntry node,
            String hoveredNodeId
    ) {
        // The border color depends on state, and any state other than ACTIVE or AVAILABLE shows as
        // locked gray. Hovering adds a 2 px halo and a lighter border.
        int border = switch (node.state()) {
            case "ACTIVE" -> ACTIVE;
            case "AVAILABLE" -> 0xFFE67E22;
            default -> 0xFF3A3A3A;
        };

        if (node.id().equals(hoveredNodeId)) {
            if ("ACTIVE".equals(node.state())) {
                border = ACTIVE_HOVER;
                g.fill(nx - 2, ny - 2, nx + size + 2, ny + size + 2, ACTIVE_DIM);
            } else {
                border = 0xFFF39C12;
                g.fill(nx - 2, ny - 2, nx + size + 2, ny + size + 2, 0x24E67E22);
            }
        }

        // The border square is one pixel larger on each side and is then covered by the inner
        // fill, leaving a one-pixel outline.
        g.fill(nx - 1, ny - 1, nx + size + 1, ny + size + 1, border);

        boolean stackNode = EvolutionTreeRegistry.isStackNodeId(node.id());
        // Fill priority: the core node first, then stack nodes, which always get the active fill,
        // then ACTIVE, AVAILABLE and everything else.
        if ("core".equals(node.id())) {
            g.fill(nx, ny, nx + size, ny + size, 0xFF1A1A1A);
        } else if (stackNode) {
            g.fill(nx, ny, nx + size, ny + size, ACTIVE_DIM);
        } else if ("ACTIVE".equals(node.state())) {
            g.fill(nx, ny, nx + size, ny + size, ACTIVE_DIM);
        } else if ("AVAILABLE".equals(node.state())) {
            g.fill(nx, ny, nx + size, ny + size, 0xFF1A1A1A);
        } else {
            g.fill(nx, ny, nx + size, ny + size, 0xFF121212);
        }
        // The bounds cover the inner square only.
        return new NodeBounds(node.id(), nx, ny, size, size);
    }

    /** Icones das especializações na sidebar do RPG. */
    static void drawRpgSidebarKindIcons(GuiGraphicsExtractor g, Layout layout, List<String> kinds) {
        // Repeats the row geometry of drawRpgSidebar to place only the kind icons, so the icons
        // land on the frames drawn there and both methods must change together.
        if (kinds == null || kinds.isEmpty()) {
            return;
        }
        int sx = rpgSidebarX(layout);
        int sw = rpgSidebarW(layout);
        int[] lastTab = rpgTabRect(layout, TAB_COUNT - 1);
        int kindSectionY = lastTab[1] + lastTab[3] + layout.s(10) + layout.s(12);
        int rowW = sw - layout.s(12);
        int rowH = layout.s(22);
        int gap = layout.s(3);
        int rowX = sx + layout.s(6);
        for (int i = 0; i < kinds.size(); i++) {
            String kind = kinds.get(i);
            int ky = kindSectionY + i * (rowH + gap);
            int iconSlot = Math.min(rowH - layout.s(2), UiIconSlots.scaledSize(layout.scale(), 18));
            int iconX = rowX + layout.s(4);
            int iconY = ky + (rowH - iconSlot) / 2;
            // A moldura do slot já é desenhada em drawRpgSidebar.
            UiIconSlots.drawKind(g, iconX, iconY, iconSlot, kind);
        }
    }

    static void drawTreeNodeIcons(
            GuiGraphicsExtractor g,
            Font font,
            List<EvolutionCatalog.NodeEntry> nodes,
            Map<String, NodeBounds> bounds
    ) {
        // Nothing is drawn without a non-empty bounds map, and nodes without bounds are skipped,
        // so this runs after drawTree with the map it returned.
        if (nodes == null || bounds == null || bounds.isEmpty()) {
            return;
        }
        for (EvolutionCatalog.NodeEntry node : nodes) {
            NodeBounds b = bounds.get(node.id());
            if (b == null) {
                continue;
            }
            if ("core".equals(node.id())) {
                // The core node gets a fixed item icon over its whole square.
                UiIconSlots.drawItem(g, EvolutionNodeIcons.coreIcon(), b.x(), b.y(), b.w());
                continue;
            }
            if (EvolutionTreeRegistry.isStackNodeId(node.id())) {
                // Stack nodes get a centered ellipsis scaled to the square: a 38 px square gives
                // 38 / 36 * 0.85 ≈ 0.90, and the scale never drops below 0.5. Vertical centering
                // treats a text line as 8 px times the scale.
                float ts = Math.max(0.5f, b.w() / 36f * 0.85f);
                String marker = "...";
                int textW = ShopUiTheme.scaledFontWidth(font, marker, ts);
                ShopUiTheme.scaledText(
                        g, font, marker,
                        b.x() + (b.w() - textW) / 2,
                        b.y() + (b.h() - Math.round(8f * ts)) / 2,
                        ACTIVE, ts
                );
                continue;
            }
            // Every other node gets an icon inset 2 px on each side, built from its bonus type,
            // the parsed effect (possibly null), a tier badge and whether the node is ACTIVE.
            EvolutionEffect effect = parseEffect(node.effect());
            String tierBadge = EvolutionNodeIcons.tierBadge(node.id());
            EvolutionNodeIcons.drawIcon(
                    g, font, b.x() + 2, b.y() + 2, b.w() - 4,
                    node.id(), node.bonusType(), effect, tierBadge,
                    "ACTIVE".equals(node.state())
            );
        }
    }

    /**
     * Trims and upper-cases with Locale.ROOT before valueOf, so case and surrounding spaces are
     * ignored; null, blank or unknown names return null instead of throwing.
     */
    private static EvolutionEffect parseEffect(String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        try {
            return EvolutionEffect.valueOf(raw.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Maps a node coordinate onto the canvas: the frame center lands on the canvas center and one
     * full span equals the canvas width. On an 1800 px canvas, a node 50 units right of center
     * with span 156 has rel ≈ 0.32 and sits round(1800 * 0.82) = 1477 px from the origin.
     */
    private static int nodeCenterX(int originX, int canvasW, ContentFrame frame, int percentX) {
        float rel = (percentX - frame.centerX) / frame.spanX;
        return originX + Math.round(canvasW * (0.5f + rel));
    }

    /**
     * The same mapping on the vertical axis, so larger node y values sit further down the screen.
     */
    private static int nodeCenterY(int originY, int canvasH, ContentFrame frame, int percentY) {
        float rel = (percentY - frame.centerY) / frame.spanY;
        return originY + Math.round(canvasH * (0.5f + rel));
    }

}
