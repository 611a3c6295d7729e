// Stand-in for Minecraft's ThrownTridentRenderer (net.minecraft.client.renderer.entity): renders a thrown trident (state extraction only).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.ThrownTridentRenderState;
import net.minecraft.world.entity.projectile.arrow.ThrownTrident;

public class ThrownTridentRenderer extends EntityRenderer<ThrownTrident, ThrownTridentRenderState> {
    public ThrownTridentRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ThrownTridentRenderState createRenderState() {
        return new ThrownTridentRenderState();
    }

    @Override
    public void extractRenderState(ThrownTrident entity, ThrownTridentRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // Copies the current rotation with no partial-tick blending and never sets isFoil, both of
        // which the game's renderer does.
        state.yRot = entity.getYRot();
        state.xRot = entity.getXRot();
    }
}
