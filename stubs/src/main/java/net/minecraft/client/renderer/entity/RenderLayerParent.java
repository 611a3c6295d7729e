// Stand-in for Minecraft's RenderLayerParent (net.minecraft.client.renderer.entity): a renderer that owns a model its layers draw over.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

public interface RenderLayerParent<S extends EntityRenderState, M> {
    M getModel();
}
