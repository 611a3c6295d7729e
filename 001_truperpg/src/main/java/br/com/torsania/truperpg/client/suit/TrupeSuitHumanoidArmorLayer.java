/*
 * Armor layer that stands in for the vanilla one on player renderers. submit first draws suit
 * geometry through TrupeSuitArmorRenderer when any slot holds a suit piece. It then draws vanilla
 * equipment for the chest, legs, feet and head slots, skipping suit items. The suit is posed with
 * getParentModel, the entity's own model. Vanilla pieces use the adult or baby armor model set, so
 * the layer keeps its own references to those sets and the equipment renderer for its per-slot
 * vanilla drawing.
 */
package br.com.torsania.truperpg.client.suit;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.ArmorModelSet;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.EquipmentLayerRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.resources.model.EquipmentClientInfo;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.equipment.Equippable;

/**
 * Camada de armadura humanoide que renderiza o traje 3D via
 * {@link TrupeSuitArmorRenderer} e a armadura vanilla das demais pecas.
 */
public class TrupeSuitHumanoidArmorLayer<S extends HumanoidRenderState, M extends HumanoidModel<S>, A extends HumanoidModel<S>>
        extends HumanoidArmorLayer<S, M, A> {

    private final ArmorModelSet<A> armorModels;
    private final ArmorModelSet<A> babyArmorModels;
    private final EquipmentLayerRenderer equipmentLayerRenderer;

    public TrupeSuitHumanoidArmorLayer(
            RenderLayerParent<S, M> renderer,
            ArmorModelSet<A> armorModels,
            EquipmentLayerRenderer equipmentRenderer
    ) {
        super(renderer, armorModels, equipmentRenderer);
        this.armorModels = armorModels;
        // With only one model set given, babies reuse the adult armor models.
        this.babyArmorModels = armorModels;
        this.equipmentLayerRenderer = equipmentRenderer;
    }

    public TrupeSuitHumanoidArmorLayer(
            RenderLayerParent<S, M> renderer,
            ArmorModelSet<A> armorModels,
            ArmorModelSet<A> babyArmorModels,
            EquipmentLayerRenderer equipmentRenderer
    ) {
        super(renderer, armorModels, babyArmorModels, equipmentRenderer);
        this.armorModels = armorModels;
        this.babyArmorModels = babyArmorModels;
        this.equipmentLayerRenderer = equipmentRenderer;
    }

    @Override
    public void submit(
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            int lightCoords,
            S state,
            float yRot,
            float xRot
    ) {
        // hasAnySuitPiece skips the suit renderer entirely when no slot holds a suit item. The
        // first two checks match the ones render repeats itself.
        if (!state.isInvisible && TrupeSuitModelCache.isReady() && hasAnySuitPiece(state)) {
            TrupeSuitArmorRenderer.render(
                    poseStack,
                    submitNodeCollector,
                    lightCoords,
                    state,
                    getParentModel()
            );
        }

        // Runs whether or not a suit was drawn, so mixed outfits still show their vanilla pieces.
        renderVanillaArmorPiece(poseStack, submitNodeCollector, state.chestEquipment, EquipmentSlot.CHEST, lightCoords, state);
        renderVanillaArmorPiece(poseStack, submitNodeCollector, state.legsEquipment, EquipmentSlot.LEGS, lightCoords, state);
        renderVanillaArmorPiece(poseStack, submitNodeCollector, state.feetEquipment, EquipmentSlot.FEET, lightCoords, state);
        renderVanillaArmorPiece(poseStack, submitNodeCollector, state.headEquipment, EquipmentSlot.HEAD, lightCoords, state);
    }

    /**
     * Renderiza a armadura vanilla do slot, pulando pecas do traje.
     */
    private void renderVanillaArmorPiece(
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            net.minecraft.world.item.ItemStack itemStack,
            EquipmentSlot slot,
            int lightCoords,
            S state
    ) {
        // Slots holding a suit piece return here, so the flat vanilla armor texture is never drawn
        // over the 3D suit.
        if (TrupeSuitBodyVisibility.isSuitPiece(itemStack)) {
            return;
        }

        Equippable equippable = itemStack.get(DataComponents.EQUIPPABLE);
        // Items without an EQUIPPABLE component, or rejected by HumanoidArmorLayer.shouldRender
        // for this slot, draw nothing.
        if (equippable == null || !HumanoidArmorLayer.shouldRender(itemStack, slot)) {
            return;
        }

        // The baby flag picks the model set. With the single-set constructor, both choices give
        // the same models.
        A model = (state.isBaby ? babyArmorModels : armorModels).get(slot);
        EquipmentClientInfo.LayerType layerType;
        // Example: a baby zombie wearing leggings gets HUMANOID_BABY even in the legs slot. A baby
        // armor stand's leggings get HUMANOID_LEGGINGS. An adult's helmet gets HUMANOID.
        if (state.isBaby && state.entityType != EntityType.ARMOR_STAND) {
            layerType = EquipmentClientInfo.LayerType.HUMANOID_BABY;
        } else if (slot == EquipmentSlot.LEGS) {
            layerType = EquipmentClientInfo.LayerType.HUMANOID_LEGGINGS;
        } else {
            layerType = EquipmentClientInfo.LayerType.HUMANOID;
        }

        // orElseThrow throws NoSuchElementException for an equippable that has no asset id.
        equipmentLayerRenderer.renderLayers(
                layerType,
                equippable.assetId().orElseThrow(),
                model,
                state,
                itemStack,
                poseStack,
                submitNodeCollector,
                lightCoords,
                state.outlineColor
        );
    }

    /**
     * True when at least one of the four armor slots holds a suit item.
     */
    private static boolean hasAnySuitPiece(HumanoidRenderState state) {
        return TrupeSuitBodyVisibility.isSuitPiece(state.headEquipment)
                || TrupeSuitBodyVisibility.isSuitPiece(state.chestEquipment)
                || TrupeSuitBodyVisibility.isSuitPiece(state.legsEquipment)
                || TrupeSuitBodyVisibility.isSuitPiece(state.feetEquipment);
    }
}
