// Stand-in for GeckoLib's GeoEntityRenderer (com.geckolib.renderer): renders an entity with a GeckoLib model; drawing is a no-op here.
package com.geckolib.renderer;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.model.DefaultedEntityGeoModel;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.Entity;

public class GeoEntityRenderer<T extends Entity & GeoEntity, R extends LivingEntityRenderState> extends EntityRenderer<T, R> {
    private final DefaultedEntityGeoModel<T> model;

    public GeoEntityRenderer(EntityRendererProvider.Context context, DefaultedEntityGeoModel<T> model) {
        super(context);
        // The model is kept but never used here, so nothing is drawn; GeckoLib renders this
        // model's animated geometry.
        this.model = model;
    }

    @Override
    @SuppressWarnings("unchecked")
    public R createRenderState() {
        return (R) new LivingEntityRenderState();
    }
}
