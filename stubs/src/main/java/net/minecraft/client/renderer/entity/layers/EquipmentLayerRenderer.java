// Stand-in for Minecraft's EquipmentLayerRenderer (net.minecraft.client.renderer.entity.layers): draws equipment textures over a model (no-op here).
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.resources.model.EquipmentClientInfo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.equipment.EquipmentAsset;

public class EquipmentLayerRenderer {
    /**
     * Empty here; Minecraft's version submits the asset's equipment layers over the model.
     */
    public <S> void renderLayers(EquipmentClientInfo.LayerType layerType, ResourceKey<EquipmentAsset> assetId, Model<? super S> model,
            S state, ItemStack stack, PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, int outlineColor) {
    }
}
