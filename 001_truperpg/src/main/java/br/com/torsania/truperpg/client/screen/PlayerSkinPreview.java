/*
 * Draws the local player's skin inside a dark framed box, scaling the model to the box size. The
 * player model is baked on the first draw and then reused across calls through a static field.
 * Nothing is drawn when there is no player or the box has no area.
 */
package br.com.torsania.truperpg.client.screen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.Identifier;

/**
 * Renderiza a skin do jogador local.
 */
final class PlayerSkinPreview {
    /**
     * Lazily created by model() and shared by every draw.
     */
    private static PlayerModel playerModel;

    private PlayerSkinPreview() {
    }

    static void draw(GuiGraphicsExtractor graphics, int x, int y, int boxSize) {
        draw(graphics, x, y, boxSize, boxSize);
    }

    static void draw(GuiGraphicsExtractor graphics, int x, int y, int width, int height) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || width <= 0 || height <= 0) {
            return;
        }

        int bg = 0xFF1A1A1A;
        int border = 0xFF3A3A3A;
        graphics.fill(x, y, x + width, y + height, bg);
        graphics.fill(x, y, x + width, y + 1, border);
        graphics.fill(x, y + height - 1, x + width, y + height, border);
        graphics.fill(x, y, x + 1, y + height, border);
        graphics.fill(x + width - 1, y, x + width, y + height, border);

        // LocalPlayer is an AbstractClientPlayer, so the cast gives access to the skin's body
        // texture.
        Identifier texture = ((AbstractClientPlayer) player).getSkin().body().texturePath();
        int base = Math.min(width, height);
        // Scale grows with the smaller side past 40 and gets a boost for tall boxes. For 80x120 it
        // is 20 + 40*0.12 = 24.8, then 120 > 100 adds 40*0.08 = 3.2, giving 28.0.
        float scale = 20.0F + Math.max(0, base - 40) * 0.12F;
        if (height > width + 20) {
            scale += (height - width) * 0.08F;
        }
        float pivotY = height * 0.42F;
        // Keeps the model 3 pixels inside the border lines drawn above.
        int inset = 3;
        graphics.skin(
            model(),
            texture,
            scale,
            0.05F,
            35.0F,
            pivotY,
            x + inset,
            y + inset,
            x + width - inset,
            y + height - inset
        );
    }

    private static PlayerModel model() {
        if (playerModel == null) {
            playerModel = new PlayerModel(
                Minecraft.getInstance().getEntityModels().bakeLayer(ModelLayers.PLAYER),
                false
            );
        }
        return playerModel;
    }
}
