// Stand-in for Minecraft's ArmorStandRenderer (net.minecraft.client.renderer.entity): the renderer of armor stands.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.ArmorStandArmorModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.state.ArmorStandRenderState;
import net.minecraft.world.entity.decoration.ArmorStand;

public class ArmorStandRenderer extends LivingEntityRenderer<ArmorStand, ArmorStandRenderState, ArmorStandArmorModel> {
    public ArmorStandRenderer(EntityRendererProvider.Context context) {
        // Adds no layers, unlike the game's renderer, which adds armor, held-item and head layers.
        super(context, new ArmorStandArmorModel(context.getModelSet().bakeLayer(ModelLayers.ARMOR_STAND)));
    }

    @Override
    public ArmorStandRenderState createRenderState() {
        return new ArmorStandRenderState();
    }
}
