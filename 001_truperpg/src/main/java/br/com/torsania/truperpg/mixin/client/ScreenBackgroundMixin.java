/*
 * Replaces the background of menu screens shown outside a world with the custom title background.
 * At the head of Screen.extractBackground, it returns early and leaves vanilla drawing to in-game
 * UI, the title screen, the level loading screen, or any screen while a level is loaded. In every
 * other case it draws TrupeTitleRenderer's background, extracts deferred subtitles and cancels the
 * vanilla background.
 */
package br.com.torsania.truperpg.mixin.client;

import br.com.torsania.truperpg.client.title.TrupeTitleRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Screen.class)
public abstract class ScreenBackgroundMixin {

    /**
     * Shadow of Screen's client field, read here to check whether a level is loaded.
     */
    @Shadow
    protected Minecraft minecraft;

    @Inject(method = "extractBackground", at = @At("HEAD"), cancellable = true)
    private void trupe$customMenuBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick,
            CallbackInfo ci) {
        Screen self = (Screen) (Object) this;
        // Keep in-game UI (inventory, chat, etc.) unchanged.
        if (self.isInGameUi()) {
            return;
        }
        // Title screen handles its own background.
        if (self instanceof TitleScreen) {
            return;
        }
        // Let vanilla level loading screen take over.
        if (self instanceof LevelLoadingScreen) {
            return;
        }
        // In-world UI should not be replaced.
        if (minecraft.level != null) {
            return;
        }

        TrupeTitleRenderer.drawTitleBackground(graphics, graphics.guiWidth(), graphics.guiHeight());
        minecraft.gui.extractDeferredSubtitles();
        // Cancelling at HEAD skips the whole vanilla background, so the custom draw is the only
        // background for these screens.
        ci.cancel();
    }
}
