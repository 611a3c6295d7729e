// Stand-in for Minecraft's TitleScreen (net.minecraft.client.gui.screens): the main menu, with the fade, logo and splash state the mod's mixin shadows.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.LogoRenderer;
import net.minecraft.client.gui.components.SplashRenderer;
import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    private boolean fading;
    private long fadeInStart;
    private final LogoRenderer logoRenderer = new LogoRenderer(false);
    private SplashRenderer splash;

    public TitleScreen() {
        super(Component.literal("Minecraft"));
    }

    @Override
    protected void init() {
        if (splash == null) {
            splash = new SplashRenderer("");
        }
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    }

    // The panorama, the logo, then the widgets.
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractPanorama(graphics, partialTick);
        logoRenderer.extractRenderState(graphics, width, 1.0F);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }
}
