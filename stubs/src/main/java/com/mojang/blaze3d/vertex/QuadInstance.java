// Stand-in for Mojang's QuadInstance (com.mojang.blaze3d.vertex): per-quad light, overlay and colour.
package com.mojang.blaze3d.vertex;

public class QuadInstance {
    private int lightCoords;
    private int overlayCoords;
    private int color = 0xFFFFFFFF;

    public void setLightCoords(int lightCoords) {
        this.lightCoords = lightCoords;
    }

    public void setOverlayCoords(int overlayCoords) {
        this.overlayCoords = overlayCoords;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
