/*
 * Draws the monarch domain cinematic as a GUI layer above all others. It shows a darkening
 * vignette with heavier top and bottom bands, a pulsing title, a subtitle, a footer naming the
 * caster, and an accent rule. All timing and colors come from MonarchDomainCinematicClient, so
 * render only reads that state. The logout handler clears the state so the cinematic cannot
 * outlive the session.
 */
package br.com.torsania.truperpg.client.playerclass;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;

import org.joml.Matrix3x2fStack;

@EventBusSubscriber(modid = "truperpg", value = Dist.CLIENT)
public final class MonarchDomainCinematicOverlay {
    private static final Identifier LAYER_ID =
            Identifier.fromNamespaceAndPath("truperpg", "monarch_domain_cinematic");

    private MonarchDomainCinematicOverlay() {
    }

    public static void registerGuiLayers(RegisterGuiLayersEvent event) {
        event.registerAboveAll(LAYER_ID, MonarchDomainCinematicOverlay::renderLayer);
    }

    private static void renderLayer(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        render(graphics);
    }

    static void render(GuiGraphicsExtractor graphics) {
        if (!MonarchDomainCinematicClient.active()) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        // Nothing is drawn when there is no player or while the GUI is hidden, but the cinematic
        // timer keeps running.
        if (minecraft.player == null || minecraft.options.hideGui) {
            return;
        }

        float opacity = MonarchDomainCinematicClient.opacity();
        // While nearly invisible, the frame is skipped instead of drawing faint frames; the timer
        // decides when the cinematic ends.
        if (opacity <= 0.01F) {
            return;
        }

        int width = graphics.guiWidth();
        int height = graphics.guiHeight();
        Font font = minecraft.font;

        float vignette = opacity * 0.72F;
        graphics.fill(0, 0, width, height, MonarchDomainCinematicClient.vignetteColor(vignette));

        // Each band covers 22% of the screen height, which is 52 pixels on a 240-high screen. The
        // bands are drawn over the full-screen vignette, so the edges end up darker than the
        // middle.
        int bandH = (int) (height * 0.22F);
        graphics.fill(0, 0, width, bandH, MonarchDomainCinematicClient.vignetteColor(vignette * 0.55F));
        graphics.fill(0, height - bandH, width,
                height, MonarchDomainCinematicClient.vignetteColor(vignette * 0.55F));

        // Pulso suave no título (escala respirando).
        float pulse = 0.92F + 0.08F * (float) Math.sin(System.currentTimeMillis() / 120.0);
        // The sine of milliseconds over 120 repeats about every 754 ms. So the pulse moves between
        // 0.84 and 1.0, and the title scale moves between about 1.13 and 1.35.
        float titleScale = 1.35F * pulse;
        float subtitleScale = 0.72F;

        int centerX = width / 2;
        // The rows sit relative to a center raised 6 pixels: the title 18 above it, the subtitle
        // 10 below, the footer 28 below and the rule 42 below.
        int centerY = height / 2 - 6;

        String title = "Domínio do Monarca";
        String subtitle = "Sentença absoluta";
        String caster = MonarchDomainCinematicClient.casterName();
        String footer = caster.isBlank() ? "O domínio consumiu sua existência" : "Executado por " + caster;

        scaledCenteredText(graphics, font, title, centerX, centerY - 18,
                MonarchDomainCinematicClient.titleColor(opacity), titleScale);
        scaledCenteredText(graphics, font, subtitle, centerX, centerY + 10,
                MonarchDomainCinematicClient.accentColor(opacity * 0.95F), subtitleScale);
        scaledCenteredText(graphics, font, footer, centerX, centerY + 28,
                MonarchDomainCinematicClient.subtitleColor(opacity * 0.85F), subtitleScale * 0.88F);

        // The rule is at most 280 pixels wide and leaves 40 pixels on each side on narrower
        // screens; on a 320-wide screen it is 240 wide.
        int lineW = Math.min(width - 80, 280);
        int lineX = centerX - lineW / 2;
        int lineY = centerY + 42;
        graphics.fill(lineX, lineY, lineX + lineW, lineY + 1,
                MonarchDomainCinematicClient.accentColor(opacity * 0.65F));
    }

    private static void scaledCenteredText(
            GuiGraphicsExtractor graphics,
            Font font,
            String text,
            int centerX,
            int y,
            int color,
            float textScale
    ) {
        if (text == null || text.isBlank()) {
            return;
        }
        // Scales within 0.01 of 1 are drawn at normal size with the plain centered call.
        if (Math.abs(textScale - 1.0F) < 0.01F) {
            graphics.centeredText(font, text, centerX, y, color);
            return;
        }
        // Half the scaled width centers the text. A 100-pixel string at scale 1.35 gives
        // round(67.5) = 68, so drawing starts 68 pixels left of center.
        int halfWidth = Math.round(font.width(text) * textScale / 2.0F);
        scaledText(graphics, font, text, centerX - halfWidth, y, color, textScale);
    }

    private static void scaledText(
            GuiGraphicsExtractor graphics,
            Font font,
            String text,
            int x,
            int y,
            int color,
            float textScale
    ) {
        if (text == null || text.isBlank()) {
            return;
        }
        Matrix3x2fStack pose = graphics.pose();
        // The push and pop keep the translate and scale from reaching later draws. The text is
        // drawn at the translated origin, so x and y stay in unscaled GUI units.
        pose.pushMatrix();
        pose.translate(x, y);
        pose.scale(textScale, textScale);
        graphics.text(font, text, 0, 0, color);
        pose.popMatrix();
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        MonarchDomainCinematicClient.clear();
    }
}
