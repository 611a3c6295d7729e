/*
 * Draws the title logo as a main image with a smaller edition image overlapping its bottom edge by
 * 7 px, and draws a full-screen background image. A single main width drives all sizes:
 * layoutForMainWidth scales the main height, edition width and edition height from vanilla
 * reference proportions. drawTitleLogo and drawLoadingLogo each pick a width and then call
 * drawLogoStack. drawLogoStack centres each image horizontally and blits only a UV sub-region of
 * its texture. The alpha argument is checked only against 0.01 to skip drawing; it is not passed
 * to the blits.
 */
package br.com.torsania.truperpg.client.title;

import br.com.torsania.truperpg.TrupeRpg;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

/**
 * Renderizador da tela inicial no estilo vanilla:
 *   logo principal sobreposto pela logo "EDITION"
 *   na parte inferior, com leve sobreposicao.
 *
 * Todos os sprites vivem em {@code textures/gui/title/}.
 */
public final class TrupeTitleRenderer {

    /**
     * MAIN_LOGO and BACKGROUND point to the same resources that TrupeEarlyLoadingThemeInstaller
     * copies for the early loading screen.
     */
    public static final Identifier MAIN_LOGO = TrupeRpg.id("textures/gui/title/minecraft.png");
    public static final Identifier EDITION_LOGO = TrupeRpg.id("textures/gui/title/edition.png");
    public static final Identifier BACKGROUND = TrupeRpg.id("textures/gui/title/background/panorama_overlay.png");

    public static final int MAIN_LOGO_TEX_W = 1024;
    public static final int MAIN_LOGO_TEX_H = 256;
    public static final int EDITION_TEX_W = 1024;
    public static final int EDITION_TEX_H = 256;

    // Escala de referencia vanilla (base para as proporcoes do bloco total).
    private static final float VANILLA_MAIN_W = 256.0F;
    /**
     * Reference sizes of 256x44 for the main logo and 128x14 for the edition logo supply the
     * ratios used in layoutForMainWidth. The edition logo comes out half as wide as the main logo.
     */
    private static final float VANILLA_MAIN_H = 44.0F;
    private static final float VANILLA_EDITION_W = 128.0F;
    private static final float VANILLA_EDITION_H = 14.0F;
    /**
     * The edition image is drawn this many pixels up into the main image, and the same amount is
     * subtracted from the layout's total height.
     */
    private static final int EDITION_OVERLAP = 7;

    // Regiao util da logo principal (remove linhas transparentes acima/abaixo).
    private static final float MAIN_U0 = 0.0F;
    private static final float MAIN_U1 = 1.0F;
    private static final float MAIN_V0 = 0.0F;
    /**
     * V1 of 0.72 keeps the top 72% of the main texture's height, about 184 of its 256 rows.
     */
    private static final float MAIN_V1 = 0.72F;

    // Regiao util da logo edition (remove borda transparente).
    private static final float EDITION_U0 = 0.20F;
    /**
     * Keeps the central 60% of the edition texture horizontally (0.20 to 0.80) and 84% vertically
     * (0.08 to 0.92).
     */
    private static final float EDITION_U1 = 0.80F;
    private static final float EDITION_V0 = 0.08F;
    private static final float EDITION_V1 = 0.92F;

    private TrupeTitleRenderer() {
    }

    /**
     * Logo no estilo vanilla (texturas 1024x256).
     * Logo principal + EDITION sobreposta (7 px).
     */
    public static void drawTitleLogo(
            GuiGraphicsExtractor graphics,
            int screenWidth,
            int y,
            float alpha
    ) {
        // Values at or below 0.01 draw nothing; any higher value draws at full opacity.
        if (alpha <= 0.01F) {
            return;
        }

        int mainWidth = scaledMainWidth(screenWidth);
        drawLogoStack(graphics, screenWidth, y, mainWidth);
    }

    /**
     * Logo durante o carregamento, centralizada verticalmente um pouco acima do meio.
     */
    public static void drawLoadingLogo(
            GuiGraphicsExtractor graphics,
            int screenWidth,
            int screenHeight,
            float alpha
    ) {
        if (alpha <= 0.01F) {
            return;
        }

        int mainWidth = scaledMainWidth(screenWidth);
        // Makes the loading logo 5% wider and caps it at the screen width minus 48. Example: 274 *
        // 1.05 = 287.7, which rounds to 288. On very narrow screens the width can fall to zero or
        // below; blitRegion then skips the main image.
        int scaledWidth = Math.round(mainWidth * 1.05F);
        scaledWidth = Math.min(scaledWidth, screenWidth - 48);
        Layout layout = layoutForMainWidth(scaledWidth);

        // Centres the whole stack vertically, then lifts it 10 px. Example: width 288 gives
        // heights 50 and 16 and a total of 59, so on a 480-high screen y = 240 - 29 - 10 = 201.
        int y = screenHeight / 2 - layout.totalHeight() / 2 - 10;
        drawLogoStack(graphics, screenWidth, y, scaledWidth);
    }

    /** Fundo panoramico overlay cobrindo toda a tela. */
    public static void drawTitleBackground(
            GuiGraphicsExtractor graphics,
            int screenWidth,
            int screenHeight
    ) {
        // Uses the full texture stretched to the screen size, so the image's aspect ratio is not
        // kept.
        blitFull(graphics, BACKGROUND, 0, 0, screenWidth, screenHeight);
    }

    /** Y inicial da logo (topo ~30px). */
    public static int defaultLogoTop() {
        return 30;
    }

    /**
     * 256 * 1.07 = 273.92 rounds to 274. The width is capped at screenWidth - 32, so a 300-wide
     * screen gives 268.
     */
    private static int scaledMainWidth(int screenWidth) {
        int mainWidth = Math.round(VANILLA_MAIN_W * 1.07F);
        return Math.min(mainWidth, screenWidth - 32);
    }

    private static void drawLogoStack(
            GuiGraphicsExtractor graphics,
            int screenWidth,
            int y,
            int mainWidth
    ) {
        Layout layout = layoutForMainWidth(mainWidth);

        // Each image is centred on the screen on its own using integer division, so an odd
        // leftover pixel goes to the right side.
        int mainX = (screenWidth - layout.mainWidth()) / 2;
        blitRegion(
                graphics,
                MAIN_LOGO,
                mainX,
                y,
                layout.mainWidth(),
                layout.mainHeight(),
                MAIN_U0,
                MAIN_U1,
                MAIN_V0,
                MAIN_V1
        );

        int editionX = (screenWidth - layout.editionWidth()) / 2;
        // With a main width of 274, the main height is 47, so the edition image starts at y + 40.
        int editionY = y + layout.mainHeight() - EDITION_OVERLAP;
        blitRegion(
                graphics,
                EDITION_LOGO,
                editionX,
                editionY,
                layout.editionWidth(),
                layout.editionHeight(),
                EDITION_U0,
                EDITION_U1,
                EDITION_V0,
                EDITION_V1
        );
    }

    /**
     * Example for width 274: mainHeight = round(47.09) = 47, editionWidth = 137, editionHeight =
     * round(14.98) = 15, and totalHeight = 47 + 15 - 7 = 55. Math.max keeps each computed size at
     * least 1.
     */
    private static Layout layoutForMainWidth(int mainWidth) {
        int mainHeight = Math.max(1, Math.round(mainWidth * VANILLA_MAIN_H / VANILLA_MAIN_W));
        int editionWidth = Math.max(1, Math.round(mainWidth * VANILLA_EDITION_W / VANILLA_MAIN_W));
        int editionHeight = Math.max(1, Math.round(editionWidth * VANILLA_EDITION_H / VANILLA_EDITION_W));
        int totalHeight = mainHeight + editionHeight - EDITION_OVERLAP;
        return new Layout(mainWidth, mainHeight, editionWidth, editionHeight, totalHeight);
    }

    private static void blitFull(
            GuiGraphicsExtractor graphics,
            Identifier texture,
            int x,
            int y,
            int width,
            int height
    ) {
        blitRegion(graphics, texture, x, y, width, height, 0.0F, 1.0F, 0.0F, 1.0F);
    }

    private static void blitRegion(
            GuiGraphicsExtractor graphics,
            Identifier texture,
            int x,
            int y,
            int width,
            int height,
            float u0,
            float u1,
            float v0,
            float v1
    ) {
        // Skips empty or inverted rectangles. Otherwise it passes the rectangle as opposite
        // corners together with the UV bounds.
        if (width <= 0 || height <= 0) {
            return;
        }

        graphics.blit(
                texture,
                x,
                y,
                x + width,
                y + height,
                u0,
                u1,
                v0,
                v1
        );
    }

    /**
     * totalHeight is the stacked height after subtracting the overlap; only drawLoadingLogo uses
     * it, to centre the stack.
     */
    private record Layout(int mainWidth, int mainHeight, int editionWidth, int editionHeight, int totalHeight) {
    }
}
