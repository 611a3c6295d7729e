// Stand-in for Minecraft's TitleScreen (net.minecraft.client.gui.screens): the main menu, with the fade, logo and splash state the mod's mixin shadows.
package net.minecraft.client.gui.screens;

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
}
