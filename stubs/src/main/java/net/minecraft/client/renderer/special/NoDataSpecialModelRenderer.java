// Stand-in for Minecraft's NoDataSpecialModelRenderer (net.minecraft.client.renderer.special): a special item model that needs no per-stack data.
package net.minecraft.client.renderer.special;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;

public interface NoDataSpecialModelRenderer extends SpecialModelRenderer<Void> {
    void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, int overlayCoords, boolean hasFoil, int outlineColor);

    interface Unbaked extends SpecialModelRenderer.Unbaked {
        @Override
        NoDataSpecialModelRenderer bake(SpecialModelRenderer.BakingContext context);
    }
}
