// Stand-in for Minecraft's WorldBorder (net.minecraft.world.level.border): a square border, its centre and size.
package net.minecraft.world.level.border;

/**
 * Centre and size have no setters here, so the border stays at its default.
 */
public class WorldBorder {
    private double centerX;
    private double centerZ;
    private double size = 5.9999968E7;
    private int absoluteMaxSize = 29999984;

    public double getMinX() {
        return Math.max(centerX - size / 2.0, -absoluteMaxSize);
    }

    public double getMinZ() {
        return Math.max(centerZ - size / 2.0, -absoluteMaxSize);
    }

    public double getMaxX() {
        return Math.min(centerX + size / 2.0, absoluteMaxSize);
    }

    public double getMaxZ() {
        return Math.min(centerZ + size / 2.0, absoluteMaxSize);
    }

    public void setAbsoluteMaxSize(int absoluteMaxSize) {
        this.absoluteMaxSize = absoluteMaxSize;
    }
}
