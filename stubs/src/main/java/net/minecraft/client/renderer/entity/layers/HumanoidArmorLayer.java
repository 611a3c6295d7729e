// Stand-in for Minecraft's HumanoidArmorLayer (net.minecraft.client.renderer.entity.layers): draws worn armor with adult and baby model sets.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.ArmorModelSet;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.equipment.Equippable;

public class HumanoidArmorLayer<S extends HumanoidRenderState, M extends HumanoidModel<S>, A extends HumanoidModel<S>> extends RenderLayer<S, M> {
    private final ArmorModelSet<A> modelSet;
    private final ArmorModelSet<A> babyModelSet;
    private final EquipmentLayerRenderer equipmentRenderer;

    public HumanoidArmorLayer(RenderLayerParent<S, M> parent, ArmorModelSet<A> modelSet, EquipmentLayerRenderer equipmentRenderer) {
        this(parent, modelSet, modelSet, equipmentRenderer);
    }

    public HumanoidArmorLayer(RenderLayerParent<S, M> parent, ArmorModelSet<A> modelSet, ArmorModelSet<A> babyModelSet,
            EquipmentLayerRenderer equipmentRenderer) {
        super(parent);
        this.modelSet = modelSet;
        this.babyModelSet = babyModelSet;
        this.equipmentRenderer = equipmentRenderer;
    }

    public static boolean shouldRender(ItemStack stack, EquipmentSlot slot) {
        Equippable equippable = stack.get(DataComponents.EQUIPPABLE);
        // The game also requires the equippable to name an equipment asset, so here a slot match
        // alone gives true.
        return equippable != null && equippable.slot() == slot;
    }

    /**
     * Empty, so armor never reaches the equipment renderer, where the game submits each slot.
     */
    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int packedLight, S state, float yRot, float xRot) {
    }
}
