/*
 * Draws the boss bar stack in place of the vanilla overlay, reading the vanilla overlay's event
 * map through a mixin accessor. render walks the events top-down and asks TrupeBossBarRegistry for
 * a style, keeping it only when its texture is ready. It then hands the bar to drawStyled or
 * drawVanilla. Each returns the height it used, and that height moves y down for the next bar.
 * drawVanilla layers sprites built by drawVanillaBar and sprite: a background pass first, then a
 * clipped progress pass.
 */
package br.com.torsania.truperpg.bossbar.client;

import br.com.torsania.truperpg.bossbar.TrupeBossBarRegistry;
import br.com.torsania.truperpg.bossbar.TrupeBossBarStyle;
import br.com.torsania.truperpg.mixin.client.BossHealthOverlayAccessor;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.LerpingBossEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;

/**
 * Camada de boss bars que substitui a vanilla: barras com estilo truperpg de textura pronta sao
 * desenhadas com a textura e o preenchimento do progresso; as demais, como a vanilla.
 */
public final class TrupeBossBarOverlay {
    private static final int TOP_MARGIN = 3;
    private static final int VANILLA_BAR_WIDTH = 182;
    private static final int VANILLA_BAR_HEIGHT = 5;
    private static final int VANILLA_SPACING = 10;
    /**
     * Opaque red in ARGB, used only for the progress fill of styled bars.
     */
    private static final int FILL_COLOR = 0xFFD32F2F;
    private static final int NAME_COLOR = 0xFFFFFFFF;

    private TrupeBossBarOverlay() {
    }

    /**
     * Bars are stacked from the top in the overlay's order and stop once the top third of the
     * screen is used, as vanilla does.
     */
    public static void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.options.hideGui) {
            return;
        }
        Map<UUID, LerpingBossEvent> events =
                ((BossHealthOverlayAccessor) minecraft.gui.getBossOverlay()).trupe$getBossEvents();
        if (events.isEmpty()) {
            return;
        }
        int centerX = graphics.guiWidth() / 2;
        int y = TOP_MARGIN;
        for (LerpingBossEvent event : events.values()) {
            Optional<TrupeBossBarStyle> style = TrupeBossBarRegistry.resolve(event)
                    .filter(TrupeBossBarStyle::textureReady);
            if (style.isPresent()) {
                y += drawStyled(graphics, centerX, y, event, style.get());
            } else {
                y += drawVanilla(graphics, minecraft.font, centerX, y, event);
            }
            // Checked after drawing, so the bar that crosses the limit is still drawn. With a font
            // line height of 9, each vanilla bar adds 19. On a 240-high GUI the limit is 80: y
            // goes 3, 22, 41, 60, 79, and then 98 after the fifth bar, which ends the loop.
            if (y >= graphics.guiHeight() / 3) {
                break;
            }
        }
    }

    /** The texture already shows the boss name, so no text is drawn. */
    private static int drawStyled(GuiGraphicsExtractor graphics, int centerX, int y, BossEvent event, TrupeBossBarStyle style) {
        int x = centerX - style.width() / 2;
        graphics.blit(RenderPipelines.GUI_TEXTURED, style.texture(), x, y, 0.0F, 0.0F,
                style.width(), style.height(), style.width(), style.height());
        // Progress is clamped to 0..1 and rounded to the nearest pixel. For example, a 100-pixel
        // track at progress 0.456 fills 46 pixels.
        int filled = Math.round(style.progressWidth() * Mth.clamp(event.getProgress(), 0.0F, 1.0F));
        if (filled > 0) {
            int left = x + style.progressX();
            int top = y + style.progressY();
            graphics.fill(left, top, left + filled, top + style.progressHeight(), FILL_COLOR);
        }
        return style.height();
    }

    /** Name centred above a 182×5 bar in the event's colour, with notches when it has them. */
    private static int drawVanilla(GuiGraphicsExtractor graphics, Font font, int centerX, int y, BossEvent event) {
        Component name = event.getName();
        graphics.text(font, name, centerX - font.width(name.getString()) / 2, y, NAME_COLOR);
        int barX = centerX - VANILLA_BAR_WIDTH / 2;
        int barY = y + font.lineHeight;
        drawVanillaBar(graphics, barX, barY, event, "background");
        // Unlike the styled bar, this truncates. Progress 0.5 gives 91 of the 182 pixels, and
        // 0.004 gives 0, which skips the progress pass entirely.
        int filled = (int) (Mth.clamp(event.getProgress(), 0.0F, 1.0F) * VANILLA_BAR_WIDTH);
        if (filled > 0) {
            // The full progress sprite is drawn, but the scissor clips it to the filled width.
            // disableScissor must follow, or later drawing would stay clipped.
            graphics.enableScissor(barX, barY, barX + filled, barY + VANILLA_BAR_HEIGHT);
            drawVanillaBar(graphics, barX, barY, event, "progress");
            graphics.disableScissor();
        }
        return font.lineHeight + VANILLA_SPACING;
    }

    private static void drawVanillaBar(GuiGraphicsExtractor graphics, int x, int y, BossEvent event, String part) {
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite(event.getColor().name(), part), x, y,
                VANILLA_BAR_WIDTH, VANILLA_BAR_HEIGHT);
        // Notched overlays draw a second sprite over the colour sprite; PROGRESS has no notch
        // layer.
        if (event.getOverlay() != BossEvent.BossBarOverlay.PROGRESS) {
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite(event.getOverlay().name(), part), x, y,
                    VANILLA_BAR_WIDTH, VANILLA_BAR_HEIGHT);
        }
    }

    private static Identifier sprite(String kind, String part) {
        // Builds vanilla sprite ids from enum names. For example, colour PINK with part progress
        // gives boss_bar/pink_progress in the default namespace.
        return Identifier.withDefaultNamespace("boss_bar/" + kind.toLowerCase(Locale.ROOT) + "_" + part);
    }
}
