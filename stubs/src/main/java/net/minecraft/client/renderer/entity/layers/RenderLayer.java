// Stand-in for Minecraft's RenderLayer (net.minecraft.client.renderer.entity.layers): extra drawing on top of a parent renderer's model.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

public abstract class RenderLayer<S extends EntityRenderState, M> {
    private final RenderLayerParent<S, M> renderer;

    protected RenderLayer(RenderLayerParent<S, M> renderer) {
        this.renderer = renderer;
    }

    public M getParentModel() {
        return renderer.getModel();
    }

    public abstract void submit(PoseStack poseStack, SubmitNodeCollector collector, int packedLight, S state, float yRot, float xRot);
}
