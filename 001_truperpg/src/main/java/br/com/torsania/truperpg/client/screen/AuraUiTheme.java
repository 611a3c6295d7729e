/*
 * Computes screen geometry and draws the shared chrome of the aura customization screen, building
 * on the RPG layout in EvolutionUiTheme and the scaled-text helpers in ShopUiTheme. Every position
 * comes from a Layout and its s() scaling, so drawing code and mouse hit-testing land on the same
 * rectangles when both call these methods. The workspace is a sidebar and a main panel with the
 * same top edge and height, ending above a footer reserve that holds the status line and the
 * button row. drawShell paints the background layers in order, and callers then place controls
 * using the two metrics records. The class keeps no state.
 */
package br.com.torsania.truperpg.client.screen;

import br.com.torsania.truperpg.playerclass.AuraColorMode;
import br.com.torsania.truperpg.playerclass.AuraCustomization;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Layout e componentes reutilizáveis do painel de aura (baseado no tema RPG).
 */
final class AuraUiTheme {
    private AuraUiTheme() {
    }

    static EvolutionUiTheme.Layout layout(int screenWidth, int screenHeight) {
        return EvolutionUiTheme.layoutForRpg(screenWidth, screenHeight);
    }

    static int closeButtonSize(EvolutionUiTheme.Layout layout) {
        return EvolutionUiTheme.closeButtonSize(layout);
    }

    static float textScale(EvolutionUiTheme.Layout layout) {
        return ShopUiTheme.textScale(layout.scale());
    }

    static int sidebarX(EvolutionUiTheme.Layout layout) {
        return EvolutionUiTheme.rpgSidebarX(layout);
    }

    static int sidebarY(EvolutionUiTheme.Layout layout) {
        return EvolutionUiTheme.rpgSidebarY(layout);
    }

    static int sidebarW(EvolutionUiTheme.Layout layout) {
        return EvolutionUiTheme.rpgSidebarW(layout);
    }

    /**
     * The height runs from the sidebar top down to workspaceBottom. It is floored at s(80), so on
     * a very short screen the panel keeps a usable height even if it then reaches into the footer
     * reserve.
     */
    static int sidebarH(EvolutionUiTheme.Layout layout) {
        return Math.max(layout.s(80), workspaceBottom(layout) - sidebarY(layout));
    }

    static int mainX(EvolutionUiTheme.Layout layout) {
        return EvolutionUiTheme.rpgMainX(layout);
    }

    static int mainY(EvolutionUiTheme.Layout layout) {
        // The main panel takes the sidebar's Y and, through mainH, its height, so both panels stay
        // top- and bottom-aligned.
        return EvolutionUiTheme.rpgSidebarY(layout);
    }

    static int mainW(EvolutionUiTheme.Layout layout) {
        return EvolutionUiTheme.rpgMainW(layout);
    }

    static int mainH(EvolutionUiTheme.Layout layout) {
        return sidebarH(layout);
    }

    static int mainContentY(EvolutionUiTheme.Layout layout) {
        // Main-panel content starts s(8) below the panel top, which leaves room for the small
        // chrome title drawn at s(5).
        return mainY(layout) + layout.s(8);
    }

    /** Rótulo pequeno no cabeçalho do painel principal. */
    static void drawMainChromeTitle(
            GuiGraphicsExtractor graphics,
            Font font,
            EvolutionUiTheme.Layout layout,
            String title
    ) {
        // Draws at 0.68 of the normal text scale in grey, so it reads as a caption rather than a
        // heading.
        float ts = textScale(layout) * 0.68F;
        int x = mainX(layout) + layout.s(8);
        int y = mainY(layout) + layout.s(5);
        ShopUiTheme.scaledText(graphics, font, title, x, y, 0xFF7A7A7A, ts);
    }

    static int workspaceFooterReserve(EvolutionUiTheme.Layout layout) {
        // The reserve is the button height plus s(26). That covers the divider, the status line at
        // statusY and the s(10) margin under the buttons, so workspaceBottom ends at bottom -
        // s(20) - s(26).
        return footerButtonH(layout) + layout.s(26);
    }

    static int workspaceBottom(EvolutionUiTheme.Layout layout) {
        return layout.bottom() - workspaceFooterReserve(layout);
    }

    static int footerButtonY(EvolutionUiTheme.Layout layout) {
        // The button top sits at bottom - s(20) - s(10). statusY is s(12) above that, which puts
        // the status line between the workspace divider and the buttons.
        return layout.bottom() - footerButtonH(layout) - layout.s(10);
    }

    static int footerButtonH(EvolutionUiTheme.Layout layout) {
        return layout.s(20);
    }

    static int statusY(EvolutionUiTheme.Layout layout) {
        return footerButtonY(layout) - layout.s(12);
    }

    /** Informações entre o título da tela e a área de menus. */
    static int auraInfoTop(EvolutionUiTheme.Layout layout) {
        return EvolutionUiTheme.rpgStatsTop(layout);
    }

    static int auraInfoHeight(EvolutionUiTheme.Layout layout) {
        return EvolutionUiTheme.rpgStatsHeight(layout);
    }

    static int[] footerButtonRow(EvolutionUiTheme.Layout layout, int buttonCount, int gap) {
        footerButtonH(layout);
        int y = footerButtonY(layout);
        // Returns {startX, y, buttonWidth}. The width is an equal share of the inner width (layout
        // width less s(48)) after gaps, floored at s(72), so the row can end up wider than the
        // inner width. For example, innerW 300 with 3 buttons and gap 6 gives (300-12)/3 = 96 and
        // total 300, so startX = centerX - 150.
        int innerW = layout.width() - layout.s(48);
        int btnW = Math.max(layout.s(72), (innerW - (buttonCount - 1) * gap) / buttonCount);
        int total = buttonCount * btnW + (buttonCount - 1) * gap;
        return new int[]{layout.centerX() - total / 2, y, btnW};
    }

    static void drawShell(
            GuiGraphicsExtractor graphics,
            Font font,
            EvolutionUiTheme.Layout layout,
            String screenTitle,
            String primary,
            String secondary
    ) {
        // Order matters because each call paints over the previous one: backdrop first, then
        // header, info card, panel frames and divider.
        EvolutionUiTheme.drawRpgPanel(graphics, layout);
        drawAuraTitleHeader(graphics, font, layout, screenTitle);
        drawInfoCard(graphics, font, layout, primary, secondary);
        drawWorkspaceChrome(graphics, layout);
        drawFooterDivider(graphics, layout);
    }

    static void drawAuraTitleHeader(
            GuiGraphicsExtractor graphics,
            Font font,
            EvolutionUiTheme.Layout layout,
            String subtitle
    ) {
        float ts = textScale(layout);
        // The fixed title and the caller's subtitle are centred on the layout, with the subtitle
        // s(13) lower and at 0.84 of the scale.
        int titleY = layout.top() + layout.s(11);
        ShopUiTheme.scaledCenteredText(
                graphics, font, "Trupe Academy", layout.centerX(), titleY, 0xFFE67E22, ts
        );
        ShopUiTheme.scaledCenteredText(
                graphics, font, subtitle, layout.centerX(), titleY + layout.s(13), 0xFF7A7A7A, ts * 0.84F
        );
    }

    static void drawInfoCard(
            GuiGraphicsExtractor graphics,
            Font font,
            EvolutionUiTheme.Layout layout,
            String primary,
            String secondary
    ) {
        float ts = textScale(layout);
        float tsSec = ts * 0.78F;
        int x = EvolutionUiTheme.rpgContentX(layout);
        int y = auraInfoTop(layout);
        int w = EvolutionUiTheme.rpgContentW(layout);
        int h = auraInfoHeight(layout);
        EvolutionUiTheme.drawCardFrame(graphics, x, y, w, h);

        int textW = w - layout.s(16);
        // Divides the available pixel width by the text scale before passing it to fitWidth, so a
        // smaller scale allows a larger limit.
        int maxChars = Math.round(textW / ts);
        String line1 = ShopUiTheme.fitWidth(font, safe(primary), maxChars);
        ShopUiTheme.scaledText(graphics, font, line1, x + layout.s(10), y + layout.s(8), 0xFFF5F5F5, ts);

        // With a null or blank secondary text, only the primary line is drawn inside the card.
        if (secondary == null || secondary.isBlank()) {
            return;
        }

        int maxSec = Math.round(textW / tsSec);
        String sec = secondary.trim();
        int lineY = y + layout.s(22);
        int lines = 0;
        // Wraps the secondary text into at most three lines. It also stops when the next line's Y
        // would reach within s(8) of the card bottom, so text never runs past the frame.
        while (!sec.isBlank() && lines < 3 && lineY < y + h - layout.s(8)) {
            String line = ShopUiTheme.fitWidth(font, sec, maxSec);
            ShopUiTheme.scaledText(graphics, font, line, x + layout.s(10), lineY, 0xFFB8B8B8, tsSec);
            // Once the fitted line covers all remaining text, nothing is left to wrap. Otherwise
            // the next pass drops as many leading characters as the drawn line had and trims the
            // whitespace left at the break.
            if (line.length() >= sec.length()) {
                break;
            }
            sec = sec.substring(line.length()).trim();
            lineY += layout.s(11);
            lines++;
        }
    }

    static void drawWorkspaceChrome(GuiGraphicsExtractor graphics, EvolutionUiTheme.Layout layout) {
        int sx = sidebarX(layout);
        int sy = sidebarY(layout);
        int sw = sidebarW(layout);
        int sh = sidebarH(layout);
        // Sidebar and main panel get identical dark frames. Their sizes come from the same helpers
        // the metrics records use, so the controls fall inside them.
        fillPanelFrame(graphics, sx, sy, sw, sh);

        int mx = mainX(layout);
        int my = mainY(layout);
        int mw = mainW(layout);
        int mh = mainH(layout);
        fillPanelFrame(graphics, mx, my, mw, mh);
    }

    static void drawFooterDivider(GuiGraphicsExtractor graphics, EvolutionUiTheme.Layout layout) {
        // A 1-pixel line s(2) below workspaceBottom, spanning the full content width, separates
        // the panels from the footer.
        int y = workspaceBottom(layout) + layout.s(2);
        graphics.fill(
                EvolutionUiTheme.rpgContentX(layout),
                y,
                EvolutionUiTheme.rpgContentX(layout) + EvolutionUiTheme.rpgContentW(layout),
                y + 1,
                0xFF3A3A3A
        );
    }

    static void drawSectionLabel(
            GuiGraphicsExtractor graphics,
            Font font,
            EvolutionUiTheme.Layout layout,
            String text,
            int x,
            int y
    ) {
        ShopUiTheme.scaledText(graphics, font, text, x, y, 0xFFE67E22, textScale(layout) * 0.82F);
    }

    static void drawCard(
            GuiGraphicsExtractor graphics,
            int x,
            int y,
            int w,
            int h
    ) {
        EvolutionUiTheme.drawCardFrame(graphics, x, y, w, h);
    }

    static void drawSliderRow(
            GuiGraphicsExtractor graphics,
            Font font,
            EvolutionUiTheme.Layout layout,
            String label,
            String valueText,
            int value,
            int min,
            int max,
            int accent,
            int x,
            int y,
            int columnWidth,
            boolean active
    ) {
        // The label is drawn at the left and the value text is right-aligned to the column edge. A
        // null or blank value text is skipped.
        float ts = textScale(layout) * 0.78F;
        ShopUiTheme.scaledText(graphics, font, label, x, y, 0xFFB8B8B8, ts);
        if (valueText != null && !valueText.isBlank()) {
            int valueW = ShopUiTheme.scaledFontWidth(font, valueText, ts);
            ShopUiTheme.scaledText(graphics, font, valueText, x + columnWidth - valueW, y, 0xFFF5F5F5, ts);
        }
        // These track formulas repeat sliderTrackX and sliderTrackWidth. Both must change
        // together, or clicks will no longer match the drawn track.
        int trackX = x + layout.s(2);
        int trackY = y + layout.s(12);
        int trackH = layout.s(7);
        int trackWidth = Math.max(layout.s(24), columnWidth - layout.s(4));
        graphics.fill(trackX, trackY, trackX + trackWidth, trackY + trackH, 0xFF1A1A1A);
        graphics.fill(trackX, trackY, trackX + trackWidth, trackY + 1, 0xFF3A3A3A);
        // The fill ratio is 0 when the range is empty (max <= min). It is not clamped, so value is
        // expected to lie within min..max. Example: value 128 in 0..255 on a 100-wide track gives
        // t ≈ 0.502 and fillW 50.
        double t = max <= min ? 0.0D : (double) (value - min) / (double) (max - min);
        // The fill is floored at s(2), so the minimum value still shows a sliver and the thumb
        // sits at the track start.
        int fillW = Math.max(layout.s(2), (int) Math.round(trackWidth * t));
        graphics.fill(trackX, trackY, trackX + fillW, trackY + trackH, accent);
        // The thumb is s(6) wide and starts s(3) before the fill end, which centres it on the
        // current value. It extends s(2) above and below the track.
        int thumbX = trackX + fillW - layout.s(3);
        graphics.fill(
                thumbX,
                trackY - layout.s(2),
                thumbX + layout.s(6),
                trackY + trackH + layout.s(2),
                0xFFF5F5F5
        );
        // An active slider gets a mostly transparent orange overlay (alpha 0x24) that extends s(3)
        // around the track.
        if (active) {
            graphics.fill(
                    trackX - 1,
                    trackY - layout.s(3),
                    trackX + trackWidth + 1,
                    trackY + trackH + layout.s(3),
                    0x24E67E22
            );
        }
    }

    /** Geometria compartilhada entre o desenho do slider e o hit-test do mouse. */
    static int sliderTrackX(EvolutionUiTheme.Layout layout, int x) {
        // Used by hit-testing and must stay equal to the trackX computed in drawSliderRow.
        return x + layout.s(2);
    }

    static int sliderTrackWidth(EvolutionUiTheme.Layout layout, int columnWidth) {
        return Math.max(layout.s(24), columnWidth - layout.s(4));
    }

    /** Altura total de cada linha de slider (label + trilho). */
    static int sliderRowHeight(EvolutionUiTheme.Layout layout) {
        return layout.s(22);
    }

    /** Valor inteiro clampado para a posição do mouse no trilho do slider. */
    static int sliderValue(int min, int max, double mouseX, int trackX, int trackWidth) {
        // A zero or negative width returns min, which avoids dividing by zero below.
        if (trackWidth <= 0) {
            return min;
        }
        // The mouse offset becomes a 0..1 fraction, clamped so a drag past either end gives min or
        // max. Example: min 0, max 255, trackX 10, width 100, mouseX 60 gives t 0.5, then 127.5,
        // which rounds to 128.
        double t = (mouseX - trackX) / (double) trackWidth;
        t = Math.max(0.0D, Math.min(1.0D, t));
        return (int) Math.round(min + t * (max - min));
    }

    /**
     * Geometria compartilhada entre desenho e clique do sidebar (toggles de customização).
     */
    record AuraSidebarMetrics(
            int particlesToggleY,
            int outlineToggleY,
            boolean showDominioFx,
            int dominioLabelY,
            int dominioFirstToggleY,
            int dominioToggleH,
            int dominioToggleGap,
            int dominioToggleCount,
            int previewY,
            int previewH,
            int intensityY,
            int paletteLabelY,
            int rgbY,
            int secondaryRgbY,
            int tertiaryRgbY,
            int colorModeToggleY,
            int gradientStopsToggleY,
            int colorToggleY,
            int metaY,
            int extraRgbRows
    ) {
        /**
         * The number of dominio toggles laid out in the sidebar; it is also stored in each
         * record's dominioToggleCount.
         */
        static final int DOMINIO_TOGGLE_COUNT = 5;

        static AuraSidebarMetrics compute(EvolutionUiTheme.Layout layout, AuraCustomization draft, boolean showDominioFx) {
            // Stacks sidebar rows top-down from s(8) below the sidebar top, advancing y past each
            // row's height and gap. Draw and click code read the resulting Y values from the same
            // record.
            int y = sidebarY(layout) + layout.s(8);
            int bottom = workspaceBottom(layout) - layout.s(6);

            int dominioToggleH = layout.s(18);
            int dominioToggleGap = layout.s(3);

            int particlesToggleY = y;
            y += layout.s(20) + layout.s(4);

            int outlineToggleY = y;
            y += layout.s(20) + layout.s(4);

            int dominioLabelY = 0;
            int dominioFirstToggleY = 0;
            // The dominio block is laid out only when showDominioFx is set. Otherwise its label
            // and first-toggle Y stay 0, so readers must check showDominioFx before using them.
            if (showDominioFx) {
                dominioLabelY = y;
                y += layout.s(12);
                dominioFirstToggleY = y;
                // Five toggles take 5 heights plus 4 gaps, followed by s(6) of spacing.
                y += DOMINIO_TOGGLE_COUNT * dominioToggleH + Math.max(0, DOMINIO_TOGGLE_COUNT - 1) * dominioToggleGap + layout.s(6);
            }

            int remaining = bottom - y;
            // The preview gets 22% of the space still free, clamped to s(40)..s(72). For example,
            // 200 remaining rounds to 44, which is used when it lies within those bounds.
            int previewH = Math.max(layout.s(40), Math.min(layout.s(72), Math.round(remaining * 0.22F)));
            int previewY = y;
            y += previewH + layout.s(8);

            int intensityY = y;
            y += sliderRowHeight(layout) + layout.s(6);

            int paletteLabelY = y;
            y += layout.s(12);

            int rgbY = y;
            // The base slider block is three slider rows plus s(4).
            y += sliderRowHeight(layout) * 3 + layout.s(4);

            int extraRgbRows = 0;
            int secondaryRgbY = y;
            int tertiaryRgbY = y;
            // A second three-row block is added only when the draft uses both the outline and a
            // gradient. A third block is added when it has 3 or more active stops, giving 3 or 6
            // extra rows. Without them, secondaryRgbY and tertiaryRgbY equal the Y of the next
            // row.
            if (draft != null && draft.usesOutline() && draft.usesGradient()) {
                extraRgbRows = draft.activeGradientStops() >= 3 ? 6 : 3;
                y += sliderRowHeight(layout) * 3 + layout.s(4);
                if (draft.activeGradientStops() >= 3) {
                    tertiaryRgbY = y;
                    y += sliderRowHeight(layout) * 3 + layout.s(4);
                }
            }

            int colorModeToggleY = y;
            y += layout.s(18) + layout.s(4);

            int gradientStopsToggleY = y;
            // This row is reserved only when the outline is on and the color mode is GRADIENT,
            // which is a separate check from usesGradient above. When skipped,
            // gradientStopsToggleY equals colorToggleY.
            if (draft != null && draft.usesOutline() && draft.colorMode() == AuraColorMode.GRADIENT) {
                y += layout.s(18) + layout.s(4);
            }

            int colorToggleY = y;
            y += layout.s(18) + layout.s(4);

            // Only the meta line is clamped, to at least s(10) above the bottom. The rows above
            // keep their stacked positions even if they pass the bottom on short screens.
            int metaY = Math.min(y, bottom - layout.s(10));
            return new AuraSidebarMetrics(
                    particlesToggleY,
                    outlineToggleY,
                    showDominioFx,
                    dominioLabelY,
                    dominioFirstToggleY,
                    dominioToggleH,
                    dominioToggleGap,
                    DOMINIO_TOGGLE_COUNT,
                    previewY,
                    previewH,
                    intensityY,
                    paletteLabelY,
                    rgbY,
                    secondaryRgbY,
                    tertiaryRgbY,
                    colorModeToggleY,
                    gradientStopsToggleY,
                    colorToggleY,
                    metaY,
                    extraRgbRows
            );
        }
    }

    /**
     * Geometria compartilhada entre desenho e clique do painel principal (estilos, partículas e presets).
     */
    record AuraMainMetrics(
            int x,
            int w,
            int styleLabelY,
            int styleY,
            int styleBtnW,
            int styleBtnH,
            int styleCols,
            int styleGap,
            int particleLabelY,
            int particleY,
            int particleBtnW,
            int particleBtnH,
            int particleCols,
            int particleGap,
            int presetLabelY,
            int presetY,
            int presetBtnW,
            int presetBtnH,
            int presetCols,
            int presetGap
    ) {
        static AuraMainMetrics compute(EvolutionUiTheme.Layout layout, int styleCount, int particleCount, int presetCount) {
            // Lays out three labelled button grids (styles, particles, presets) inside the main
            // panel, with s(8) of horizontal padding and the same bottom margin as the sidebar.
            int x = mainX(layout) + layout.s(8);
            int w = mainW(layout) - layout.s(16);
            int top = mainY(layout) + layout.s(8);
            int bottom = workspaceBottom(layout) - layout.s(6);
            int labelH = layout.s(12);
            int baseGap = layout.s(6);

            // Presets use as many columns as there are presets, from 1 up to 3, and rows are a
            // ceiling division. Example: 7 presets gives 3 columns and 3 rows. With 0 presets it
            // still reserves 1 column and 1 row.
            int presetCols = Math.min(3, Math.max(1, presetCount));
            int presetRows = Math.max(1, (presetCount + presetCols - 1) / presetCols);
            int presetGap = layout.s(4);
            // Button width is the inner width minus the gaps, split evenly. Integer division can
            // leave a few pixels unused at the right.
            int presetBtnW = (w - (presetCols - 1) * presetGap) / presetCols;
            int presetBtnH = layout.s(20);

            int particleCols = 3;
            int particleRows = Math.max(1, (particleCount + particleCols - 1) / particleCols);
            int particleGap = layout.s(4);
            int particleBtnW = (w - (particleCols - 1) * particleGap) / particleCols;
            int particleBtnH = layout.s(20);

            int styleCols = 3;
            int styleRows = Math.max(1, (styleCount + styleCols - 1) / styleCols);
            int styleGap = layout.s(4);
            int styleBtnW = (w - (styleCols - 1) * styleGap) / styleCols;
            int styleBtnH = layout.s(22);

            int presetBlockH = presetRows * presetBtnH + Math.max(0, presetRows - 1) * presetGap;
            int particleBlockH = particleRows * particleBtnH + Math.max(0, particleRows - 1) * particleGap;
            int styleBlockH = styleRows * styleBtnH + Math.max(0, styleRows - 1) * styleGap;

            // The fixed height covers three labels, three grid blocks and three base gaps. Only
            // two section gaps are placed, and each gets a quarter of the spare space. Example:
            // 300 available and fixedH 200 gives extra 100, so each sectionGap is baseGap + 25.
            int fixedH = labelH * 3 + styleBlockH + particleBlockH + presetBlockH + baseGap * 3;
            int available = Math.max(0, bottom - top);
            int extra = Math.max(0, available - fixedH);
            int sectionGap = baseGap + extra / 4;

            int styleLabelY = top;
            int styleY = styleLabelY + labelH;
            int particleLabelY = styleY + styleBlockH + sectionGap;
            int particleY = particleLabelY + labelH;
            int presetLabelY = particleY + particleBlockH + sectionGap;
            int presetY = presetLabelY + labelH;

            // When the preset grid ends past the bottom, every button height shrinks by the
            // overflow divided over all rows, capped at s(4) and floored at s(16). For example,
            // overflow 20 over 4 rows gives 5, which is then capped at s(4). The Y positions
            // computed above are kept as they are.
            int overflow = (presetY + presetBlockH) - bottom;
            if (overflow > 0) {
                int shrink = Math.min(overflow / Math.max(1, styleRows + particleRows + presetRows), layout.s(4));
                if (shrink > 0) {
                    styleBtnH = Math.max(layout.s(16), styleBtnH - shrink);
                    particleBtnH = Math.max(layout.s(16), particleBtnH - shrink);
                    presetBtnH = Math.max(layout.s(16), presetBtnH - shrink);
                }
            }

            return new AuraMainMetrics(
                    x, w,
                    styleLabelY, styleY, styleBtnW, styleBtnH, styleCols, styleGap,
                    particleLabelY, particleY, particleBtnW, particleBtnH, particleCols, particleGap,
                    presetLabelY, presetY, presetBtnW, presetBtnH, presetCols, presetGap
            );
        }
    }

    private static void fillPanelFrame(GuiGraphicsExtractor graphics, int x, int y, int w, int h) {
        // Fills the rectangle dark, then draws a 1-pixel border along all four edges.
        graphics.fill(x, y, x + w, y + h, 0xFF1A1A1A);
        graphics.fill(x, y, x + w, y + 1, 0xFF3A3A3A);
        graphics.fill(x, y + h - 1, x + w, y + h, 0xFF3A3A3A);
        graphics.fill(x, y, x + 1, y + h, 0xFF3A3A3A);
        graphics.fill(x + w - 1, y, x + w, y + h, 0xFF3A3A3A);
    }

    private static String safe(String text) {
        // Turns null into an empty string so fitWidth and the text drawing always receive a
        // string.
        return text == null ? "" : text;
    }
}
