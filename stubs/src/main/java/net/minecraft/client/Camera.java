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

    // As the host's Camera.setup each frame: the view sits at the entity's eyes, looking where it looks.
    public void setup(net.minecraft.world.entity.Entity entity) {
        position = entity.getEyePosition();
        yRot = entity.getYRot();
        xRot = entity.getXRot();
    }

    public float yRot() {
        return yRot;
    }

    public float xRot() {
        return xRot;
    }
}
