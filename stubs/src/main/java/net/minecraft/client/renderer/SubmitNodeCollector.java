// Stand-in for Minecraft's SubmitNodeCollector (net.minecraft.client.renderer): collects draw submissions; nothing is drawn here, so submissions are dropped.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public class SubmitNodeCollector {
    public SubmitNodeCollector order(int order) {
        return this;
    }

    public void submitModelPart(ModelPart part, PoseStack poseStack, RenderType renderType, int light, int overlay,
            TextureAtlasSprite sprite, boolean sheeted, boolean hasFoil) {
    }

    /**
     * The renderer callback is never called here, unlike the game, which calls it when the batch
     * is drawn.
     */
    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
    }

    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer buffer);
    }
}
