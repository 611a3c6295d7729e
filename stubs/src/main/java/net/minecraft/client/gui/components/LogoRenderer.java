// Stand-in for Minecraft's LogoRenderer (net.minecraft.client.gui.components): draws the title logo (no-op here).
package net.minecraft.client.gui.components;

public class LogoRenderer {
    private final boolean keepLogoThroughFade;

    public LogoRenderer(boolean keepLogoThroughFade) {
        this.keepLogoThroughFade = keepLogoThroughFade;
    }

    public boolean keepLogoThroughFade() {
        return keepLogoThroughFade;
    }

    // Drawing is rendering: nothing is drawn.
    public void extractRenderState(net.minecraft.client.gui.GuiGraphicsExtractor graphics, int screenWidth, float alpha) {
    }
}
