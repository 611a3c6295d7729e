// Stand-in for Mojang's Window (com.mojang.blaze3d.platform): framebuffer size and GUI scale, no real window.
package com.mojang.blaze3d.platform;

public class Window {
    private int width;
    private int height;
    private final int guiScale;

    public Window(int width, int height, int guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    /** The window's new framebuffer size, as after the user resizes it. */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getGuiScale() {
        return guiScale;
    }

    public int getGuiScaledWidth() {
        return width / guiScale;
    }

    public int getGuiScaledHeight() {
        return height / guiScale;
    }
}
