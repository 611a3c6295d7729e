// Stand-in for Minecraft's Camera (net.minecraft.client): eye position and rotation of the view.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float yRot;
    private float xRot;

    public Vec3 position() {
        return position;
    }

    public float yRot() {
        return yRot;
    }

    public float xRot() {
        return xRot;
    }
}
