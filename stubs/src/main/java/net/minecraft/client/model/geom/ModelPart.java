// Stand-in for Minecraft's ModelPart (net.minecraft.client.model.geom): a named tree of parts with offset, rotation and visibility.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.function.Consumer;
import org.joml.Quaternionf;
import org.joml.Vector3fc;

/**
 * Holds only child parts and a pose, with no cubes or scale, so nothing is drawn and
 * getExtentsForGui reports no points, unlike Minecraft's.
 */
public class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public boolean visible = true;
    private final Map<String, ModelPart> children;

    public ModelPart(Map<String, ModelPart> children) {
        this.children = children;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    public void getExtentsForGui(PoseStack poseStack, Consumer<Vector3fc> output) {
    }

    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) {
            poseStack.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
    }
}
