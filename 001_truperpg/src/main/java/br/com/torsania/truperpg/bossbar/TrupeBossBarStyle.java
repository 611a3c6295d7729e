package br.com.torsania.truperpg.bossbar;

import br.com.torsania.truperpg.TrupeRpg;

import net.minecraft.resources.Identifier;

/**
 * Definicao de estilo para boss bars managed pelo truperpg.
 *
 * @param key chave logica registrada no sistema
 * @param glyph caractere reservado para renderizacao no font
 * @param texture textura atual do overlay da barra
 * @param width largura total da textura
 * @param height altura total da textura
 * @param fontAscent ajuste de baseline usado pelo font
 * @param progressStartX percentual X onde o preenchimento inicia
 * @param progressEndX percentual X onde o preenchimento termina
 * @param progressY offset vertical do preenchimento na textura
 * @param progressHeight altura util do preenchimento
 * @param textureReady indica se a textura esta pronta para uso
 */
public record TrupeBossBarStyle(
        String key,
        char glyph,
        Identifier texture,
        int width,
        int height,
        int fontAscent,
        float progressStartX,
        float progressEndX,
        int progressY,
        int progressHeight,
        boolean textureReady
) {
    public static Builder builder(String key, char glyph, String textureFile) {
        return new Builder(key, glyph, TrupeRpg.id("textures/font/" + textureFile));
    }

    /**
     * For example, width 200 at 0.12 gives 24.
     */
    public int progressX() {
        return Math.round(width * progressStartX);
    }

    /**
     * Uses both rounded endpoints so that x + width equals round(width*end). For example, 176 − 24
     * = 152.
     */
    public int progressWidth() {
        return Math.round(width * progressEndX) - progressX();
    }

    public static final class Builder {
        private final String key;
        private final char glyph;
        private final Identifier texture;
        private int width = 200;
        private int height = 54;
        private int fontAscent = 18;
        private float progressStartX = 0.12F;
        private float progressEndX = 0.88F;
        /**
         * -1 means "not set". build() then replaces it with a value derived from height.
         */
        private int progressY = -1;
        private int progressHeight = 5;
        private boolean textureReady = true;

        private Builder(String key, char glyph, Identifier texture) {
            this.key = key;
            this.glyph = glyph;
            this.texture = texture;
        }

        public Builder size(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder fontAscent(int fontAscent) {
            this.fontAscent = fontAscent;
            return this;
        }

        public Builder progress(float startX, float endX, int y, int barHeight) {
            this.progressStartX = startX;
            this.progressEndX = endX;
            this.progressY = y;
            this.progressHeight = barHeight;
            return this;
        }

        /**
         * Reads height when it is called, so size(...) must come first. For example, height 48,
         * inset 4 and bar 5 give y 39. The result never goes below 0.
         */
        public Builder progressFromBottom(float startX, float endX, int bottomInset, int barHeight) {
            return progress(startX, endX, Math.max(0, height - bottomInset - barHeight), barHeight);
        }

        /**
         * Marca a textura como ainda nao pronta.
         */
        public Builder pendingTexture() {
            this.textureReady = false;
            return this;
        }

        public TrupeBossBarStyle build() {
            // For example, height 48 gives round(20.16) = 20, and the default height of 54 gives
            // 23.
            int resolvedProgressY = progressY >= 0 ? progressY : Math.round(height * 0.42F);
            return new TrupeBossBarStyle(
                    key,
                    glyph,
                    texture,
                    width,
                    height,
                    fontAscent,
                    progressStartX,
                    progressEndX,
                    resolvedProgressY,
                    progressHeight,
                    textureReady
            );
        }
    }
}
