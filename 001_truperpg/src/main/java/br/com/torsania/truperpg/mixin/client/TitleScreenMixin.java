/*
 * Restyles the title screen. The splash is cleared after init, and extractBackground is replaced
 * by the custom background. The panorama and logo calls inside extractRenderState become no-ops.
 * After extractRenderState returns, the custom logo is drawn on a new stratum, with an alpha
 * derived from the shadowed fading and fadeInStart fields so it follows the vanilla fade-in.
 */
package br.com.torsania.truperpg.mixin.client;

import br.com.torsania.truperpg.client.title.TrupeTitleRenderer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.LogoRenderer;
import net.minecraft.client.gui.components.SplashRenderer;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(TitleScreen.class)
public class TitleScreenMixin {

    @Shadow private boolean fading;
    @Shadow private long fadeInStart;
    @Shadow @Final private LogoRenderer logoRenderer;
    @Shadow @Nullable private SplashRenderer splash;

    @Inject(method = "init", at = @At("RETURN"))
    private void trupe$disableSplash(CallbackInfo ci) {
        // Runs at the end of init, so any splash chosen there is replaced by null.
        this.splash = null;
    }

    @Inject(method = "extractBackground", at = @At("HEAD"), cancellable = true)
    private void trupe$renderCustomBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        TrupeTitleRenderer.drawTitleBackground(graphics, graphics.guiWidth(), graphics.guiHeight());
        ci.cancel();
    }

    /**
     * Redirects the call to Screen.extractPanorama inside extractRenderState to an empty body.
     */
    @Redirect(method = "extractRenderState", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/screens/Screen;extractPanorama(Lnet/minecraft/client/gui/GuiGraphicsExtractor;F)V"))
    private void trupe$skipVanillaPanorama(Screen screen, GuiGraphicsExtractor graphics, float partialTick) {
        // Skip vanilla panorama/background.
    }

    @Redirect(method = "extractRenderState", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/components/LogoRenderer;extractRenderState(Lnet/minecraft/client/gui/GuiGraphicsExtractor;IF)V"))
    private void trupe$skipVanillaLogo(LogoRenderer renderer, GuiGraphicsExtractor graphics, int screenWidth, float alpha) {
        // Skip vanilla logo; we draw our own after widgets.
    }

    @Inject(method = "extractRenderState", at = @At("RETURN"))
    private void trupe$drawLogoOnTop(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        float logoAlpha = 1.0F;
        if (this.fading) {
            // Fade progress is elapsed milliseconds over 2000; for example, 1500 ms gives 0.75.
            float fade = (float)(Util.getMillis() - this.fadeInStart) / 2000.0F;
            if (fade <= 1.0F) {
                fade = Mth.clamp(fade, 0.0F, 1.0F);
                // Progress from 0.5 to 1 is mapped to alpha from 0 to 1, so 0.75 gives 0.5 and
                // anything at or below 0.5 gives 0. Past 1 the branch is skipped and alpha stays
                // 1.
                logoAlpha = Mth.clampedMap(fade, 0.5F, 1.0F, 0.0F, 1.0F);
            }
        }
        // When the logo renderer asks to keep the logo through the fade, full opacity overrides
        // the computed alpha.
        if (this.logoRenderer.keepLogoThroughFade()) {
            logoAlpha = 1.0F;
        }

        // Ensure on top of widgets/buttons.
        graphics.nextStratum();
        // The custom logo is drawn across the full GUI width, at the renderer's default top
        // offset.
        TrupeTitleRenderer.drawTitleLogo(graphics, graphics.guiWidth(), TrupeTitleRenderer.defaultLogoTop(), logoAlpha);
    }
}
