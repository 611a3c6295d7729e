// Stand-in for Minecraft's LivingEntityRenderState (net.minecraft.client.renderer.entity.state): render data of a living entity.
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState extends EntityRenderState {
    public boolean isBaby;
    public boolean hasRedOverlay;
}
