// Stand-in for Minecraft's ArmorStandArmorModel (net.minecraft.client.model): the humanoid model an armor stand is drawn with.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.ArmorStandRenderState;

public class ArmorStandArmorModel extends HumanoidModel<ArmorStandRenderState> {
    public ArmorStandArmorModel(ModelPart root) {
        super(root);
    }
}
