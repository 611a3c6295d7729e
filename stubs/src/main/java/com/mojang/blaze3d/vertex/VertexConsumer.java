// Stand-in for Mojang's VertexConsumer (com.mojang.blaze3d.vertex): receives geometry to draw.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.resources.model.geometry.BakedQuad;

public interface VertexConsumer {
    void putBakedQuad(PoseStack.Pose pose, BakedQuad quad, QuadInstance instance);
}
