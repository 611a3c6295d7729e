// Stand-in for Minecraft's PartPose (net.minecraft.client.model.geom): offset and rotation of a model part.
package net.minecraft.client.model.geom;

public record PartPose(float x, float y, float z, float xRot, float yRot, float zRot) {
    public static final PartPose ZERO = new PartPose(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
}
