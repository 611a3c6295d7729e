// Stand-in for Minecraft's LivingEntityRenderer (net.minecraft.client.renderer.entity): a model plus a list of render layers.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;

/**
 * Added layers are kept but never submitted, since this stub has no submit override.
 */
public abstract class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState, M extends Model<? super S>>
        extends EntityRenderer<T, S> implements RenderLayerParent<S, M> {
    protected M model;
    protected final List<RenderLayer<S, M>> layers = new ArrayList<>();

    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model) {
        super(context);
        this.model = model;
    }

    @Override
    public void extractRenderState(T entity, S state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // Only hurt time sets the red overlay here, where the game also sets it while dying.
        state.hasRedOverlay = entity.hurtTime > 0;
    }

    public final boolean addLayer(RenderLayer<S, M> layer) {
        return layers.add(layer);
    }

    @Override
    public M getModel() {
        return model;
    }

    public static int getOverlayCoords(LivingEntityRenderState state, float whiteOverlayProgress) {
        return OverlayTexture.pack(OverlayTexture.u(whiteOverlayProgress), OverlayTexture.v(state.hasRedOverlay));
    }
}
