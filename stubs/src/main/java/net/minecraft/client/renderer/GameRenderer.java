// Stand-in for Minecraft's GameRenderer (net.minecraft.client.renderer): holds the main camera and projects world points to GUI coordinates.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    public Vec3 projectPointToScreen(Vec3 point) {
        Vec3 eye = mainCamera.position();
        double dx = point.x - eye.x;
        double dy = point.y - eye.y;
        double dz = point.z - eye.z;
        double yaw = Math.toRadians(mainCamera.yRot());
        double pitch = Math.toRadians(mainCamera.xRot());
        double right = -dx * Math.cos(yaw) - dz * Math.sin(yaw);
        double forwardFlat = -dx * Math.sin(yaw) + dz * Math.cos(yaw);
        double up = dy * Math.cos(pitch) + forwardFlat * Math.sin(pitch);
        double forward = forwardFlat * Math.cos(pitch) - dy * Math.sin(pitch);
        if (forward <= 1.0E-4) {
            return null;
        }
        int w = minecraft.getWindow().getGuiScaledWidth();
        int h = minecraft.getWindow().getGuiScaledHeight();
        double focal = (h / 2.0) / Math.tan(Math.toRadians(minecraft.options.fov().get()) / 2.0);
        // z is the projected depth, as the host's projection gives it: below 1, nearing 1 with distance (near plane 0.05).
        return new Vec3(w / 2.0 + right * focal / forward, h / 2.0 - up * focal / forward, 1.0 - 0.1 / forward);
    }
}
