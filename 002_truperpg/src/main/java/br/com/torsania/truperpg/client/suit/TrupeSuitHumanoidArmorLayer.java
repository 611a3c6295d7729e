/*
 * Draws humanoid armor with Trupe suit support. When the entity is not invisible, the suit model
 * cache holds at least one entry and any armor slot holds a suit piece, submit passes the pose,
 * light, state and parent model to TrupeSuitArmorRenderer. It then draws the four armor slots
 * itself through renderVanillaArmorPiece, which skips suit pieces so they are not drawn twice.
 * submit never calls the superclass version, so these four calls are the layer's only vanilla
 * armor drawing.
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
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.equipment.Equippable;

/** Layer de armadura que injeta modelo 3D do traje Trupe quando equipado. */
public class TrupeSuitHumanoidArmorLayer<S extends HumanoidRenderState, M extends HumanoidModel<S>, A extends HumanoidModel<S>>
        extends HumanoidArmorLayer<S, M, A> {
    /**
     * The model sets and renderer are kept here because renderVanillaArmorPiece picks slot models
     * and draws equipment layers on its own.
     */
    private final ArmorModelSet<A> armorModels;
    private final ArmorModelSet<A> babyArmorModels;
    private final EquipmentLayerRenderer equipmentLayerRenderer;

    public TrupeSuitHumanoidArmorLayer(
            RenderLayerParent<S, M> parent,
            ArmorModelSet<A> armorModels,
            EquipmentLayerRenderer equipmentLayerRenderer) {
        super(parent, armorModels, equipmentLayerRenderer);
        this.armorModels = armorModels;
        // With no separate baby set, babies reuse the adult models; only the layer type still
        // switches to the baby variant.
        this.babyArmorModels = armorModels;
        this.equipmentLayerRenderer = equipmentLayerRenderer;
    }

    public TrupeSuitHumanoidArmorLayer(
            RenderLayerParent<S, M> parent,
            ArmorModelSet<A> armorModels,
            ArmorModelSet<A> babyArmorModels,
            EquipmentLayerRenderer equipmentLayerRenderer) {
        super(parent, armorModels, babyArmorModels, equipmentLayerRenderer);
        this.armorModels = armorModels;
        this.babyArmorModels = babyArmorModels;
        this.equipmentLayerRenderer = equipmentLayerRenderer;
    }

    @Override
    public void submit(
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            int packedLight,
            S state,
            float yRot,
            float xRot) {
        // isInvisible gates only the suit model; the vanilla calls below run on every submit. The
        // cache stays empty until onModifyBakingResult stores a piece.
        if (!state.isInvisible && TrupeSuitModelCache.isReady() && hasAnySuitPiece(state)) {
            TrupeSuitArmorRenderer.render(
                    poseStack,
                    submitNodeCollector,
                    packedLight,
                    state,
                    this.getParentModel());
        }

        // Peças de traje no slot vanilla ficam ocultas; peças sem traje renderizam normalmente.
        this.renderVanillaArmorPiece(
                poseStack,
                submitNodeCollector,
                state.chestEquipment,
                EquipmentSlot.CHEST,
                packedLight,
                state);
        this.renderVanillaArmorPiece(
                poseStack,
                submitNodeCollector,
                state.legsEquipment,
                EquipmentSlot.LEGS,
                packedLight,
                state);
        this.renderVanillaArmorPiece(
                poseStack,
                submitNodeCollector,
                state.feetEquipment,
                EquipmentSlot.FEET,
                packedLight,
                state);
        this.renderVanillaArmorPiece(
                poseStack,
                submitNodeCollector,
                state.headEquipment,
                EquipmentSlot.HEAD,
                packedLight,
                state);
    }

    /** Renderiza a peça de armadura vanilla, ignorando peças de traje Trupe. */
    private void renderVanillaArmorPiece(
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            net.minecraft.world.item.ItemStack itemStack,
            EquipmentSlot slot,
            int packedLight,
            S state) {
        // Suit items stop here; only TrupeSuitArmorRenderer in submit draws them.
        if (TrupeSuitBodyVisibility.isSuitPiece(itemStack)) {
            return;
        }
        Equippable equippable = itemStack.get(DataComponents.EQUIPPABLE);
        // Items with no equippable component, or that shouldRender rejects for this slot, draw
        // nothing.
        if (equippable == null || !HumanoidArmorLayer.shouldRender(itemStack, slot)) {
            return;
        }
        // Babies take models from babyArmorModels, which is the adult set when the three-argument
        // constructor was used.
        A model = (A) (state.isBaby ? this.babyArmorModels : this.armorModels).get(slot);
        // Baby entities that are not armor stands use HUMANOID_BABY. Otherwise the legs slot uses
        // HUMANOID_LEGGINGS, and head, chest and feet use HUMANOID. For example, a baby armor
        // stand wearing leggings gets HUMANOID_LEGGINGS.
        net.minecraft.client.resources.model.EquipmentClientInfo.LayerType layerType =
                state.isBaby && state.entityType != net.minecraft.world.entity.EntityType.ARMOR_STAND
                        ? net.minecraft.client.resources.model.EquipmentClientInfo.LayerType.HUMANOID_BABY
                        : (slot == EquipmentSlot.LEGS
                                ? net.minecraft.client.resources.model.EquipmentClientInfo.LayerType.HUMANOID_LEGGINGS
                                : net.minecraft.client.resources.model.EquipmentClientInfo.LayerType.HUMANOID);
        // orElseThrow throws when the equippable component has no asset id; otherwise that asset's
        // layers are drawn with the entity's outline color.
        this.equipmentLayerRenderer.renderLayers(
                layerType,
                equippable.assetId().orElseThrow(),
                model,
                state,
                itemStack,
                poseStack,
                submitNodeCollector,
                packedLight,
                state.outlineColor);
    }

    /**
     * True when at least one of head, chest, legs or feet holds a suit piece; it stops at the
     * first match.
     */
    private static boolean hasAnySuitPiece(HumanoidRenderState state) {
        return TrupeSuitBodyVisibility.isSuitPiece(state.headEquipment)
                || TrupeSuitBodyVisibility.isSuitPiece(state.chestEquipment)
                || TrupeSuitBodyVisibility.isSuitPiece(state.legsEquipment)
                || TrupeSuitBodyVisibility.isSuitPiece(state.feetEquipment);
    }
}
