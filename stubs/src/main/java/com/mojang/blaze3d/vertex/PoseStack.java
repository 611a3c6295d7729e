// Stand-in for Mojang's PoseStack (com.mojang.blaze3d.vertex): a stack of pose matrices (JOML).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix4f;
import org.joml.Quaternionfc;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new Pose(new Matrix4f()));
    }

    public void pushPose() {
        poses.push(new Pose(new Matrix4f(poses.peek().pose)));
    }

    public void popPose() {
        poses.pop();
    }

    public void translate(float x, float y, float z) {
        poses.peek().pose.translate(x, y, z);
    }

    public void mulPose(Quaternionfc rotation) {
        // Rotates only the position matrix; Minecraft's PoseStack also rotates each pose's normal
        // matrix.
        poses.peek().pose.rotate(rotation);
    }

    public static final class Pose {
        private final Matrix4f pose;

        Pose(Matrix4f pose) {
            this.pose = pose;
        }
    }
}
