// Stand-in for Minecraft's SplashRenderer (net.minecraft.client.gui.components): the title screen's splash text.
package net.minecraft.client.gui.components;

public class SplashRenderer {
    private final String splash;

    public SplashRenderer(String splash) {
        this.splash = splash;
    }
}
