/*
 * Draws the baked 3D suit geometry for each armor slot that holds an ItemTrupeSuitArmor. render
 * returns early for invisible entities or when the model cache is not ready, then handles the
 * head, chest, legs and feet slots in turn. For each suit piece the cache returns opaque and
 * translucent quad maps keyed by TrupeSuitModelPos. Every non-empty list is transformed by its pos
 * against the pose model and submitted as custom geometry. Opaque quads are submitted at order 0
 * and translucent ones at order 1. All quads are written through one shared QuadInstance that
 * carries light, overlay and a white color.
 */
package br.com.torsania.truperpg.client.suit;

import br.com.torsania.truperpg.content.suit.ItemTrupeSuitArmor;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.QuadInstance;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/**
 * Renderiza o traje 3D via custom geometry.
 */
public final class TrupeSuitArmorRenderer {

    /**
     * Both render types sample the block texture atlas, so the baked suit quads' UVs are read
     * against that atlas.
     */
    private static final RenderType OPAQUE = RenderTypes.entityCutout(TextureAtlas.LOCATION_BLOCKS);
    private static final RenderType TRANSLUCENT = RenderTypes.entityTranslucent(TextureAtlas.LOCATION_BLOCKS);
    /**
     * One shared instance is reused for every draw. drawQuads sets light and overlay before each
     * list and the color before each quad.
     */
    private static final QuadInstance QUAD_INSTANCE = new QuadInstance();

    private TrupeSuitArmorRenderer() {
    }

    public static <S extends HumanoidRenderState> void render(
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            int lightCoords,
            S state,
            HumanoidModel<S> poseModel
    ) {
        if (state.isInvisible || !TrupeSuitModelCache.isReady()) {
            return;
        }

        // Computed once per render call and shared by all four slots.
        int overlayCoords = LivingEntityRenderer.getOverlayCoords(state, 0.0f);
        renderSlot(poseStack, submitNodeCollector, lightCoords, overlayCoords, poseModel, state.headEquipment, EquipmentSlot.HEAD);
        renderSlot(poseStack, submitNodeCollector, lightCoords, overlayCoords, poseModel, state.chestEquipment, EquipmentSlot.CHEST);
        renderSlot(poseStack, submitNodeCollector, lightCoords, overlayCoords, poseModel, state.legsEquipment, EquipmentSlot.LEGS);
        renderSlot(poseStack, submitNodeCollector, lightCoords, overlayCoords, poseModel, state.feetEquipment, EquipmentSlot.FEET);
    }

    private static void renderSlot(
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            int lightCoords,
            int overlayCoords,
            HumanoidModel<? extends HumanoidRenderState> poseModel,
            ItemStack stack,
            EquipmentSlot slot
    ) {
        // Any item that is not a suit armor item is skipped here. Vanilla armor for such slots is
        // handled by the armor layer, not by this class.
        if (!(stack.getItem() instanceof ItemTrupeSuitArmor armor)) {
            return;
        }

        // A null or empty result means no geometry exists for this suit type and slot, so nothing
        // is drawn.
        var pieceQuads = TrupeSuitModelCache.get(armor.suitType(), slot);
        if (pieceQuads == null || pieceQuads.isEmpty()) {
            return;
        }

        renderPieceQuads(poseStack, submitNodeCollector, lightCoords, overlayCoords, poseModel, pieceQuads);
    }

    private static void renderPieceQuads(
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            int lightCoords,
            int overlayCoords,
            HumanoidModel<? extends HumanoidRenderState> poseModel,
            TrupeSuitModelCache.PieceQuads pieceQuads
    ) {
        // The translucent map gets the higher order value, 1 against 0, so its geometry is
        // submitted in a later order group than the opaque quads.
        renderQuadsByPos(poseStack, submitNodeCollector, lightCoords, overlayCoords, poseModel, pieceQuads.opaque(), OPAQUE, 0);
        renderQuadsByPos(poseStack, submitNodeCollector, lightCoords, overlayCoords, poseModel, pieceQuads.translucent(), TRANSLUCENT, 1);
    }

    private static void renderQuadsByPos(
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            int lightCoords,
            int overlayCoords,
            HumanoidModel<? extends HumanoidRenderState> poseModel,
            Map<TrupeSuitModelPos, List<BakedQuad>> quadsByPos,
            RenderType renderType,
            int order
    ) {
        for (Map.Entry<TrupeSuitModelPos, List<BakedQuad>> entry : quadsByPos.entrySet()) {
            List<BakedQuad> quads = entry.getValue();
            if (quads.isEmpty()) {
                continue;
            }

            TrupeSuitModelPos pos = entry.getKey();
            // Push and pop keep each pos transform local to its entry. Without popPose, the
            // transforms would pile up across entries and the following slots.
            poseStack.pushPose();
            pos.applyTo(poseModel, poseStack);
            // The lambda captures this entry's quads and coordinates. The drawing itself runs when
            // the collector calls it back with a pose and buffer.
            submitNodeCollector.order(order).submitCustomGeometry(poseStack, renderType, (pose, buffer) ->
                    drawQuads(quads, pose, buffer, lightCoords, overlayCoords)
            );
            poseStack.popPose();
        }
    }

    private static void drawQuads(List<BakedQuad> quads, PoseStack.Pose pose, VertexConsumer buffer, int lightCoords, int overlayCoords) {
        QUAD_INSTANCE.setLightCoords(lightCoords);
        QUAD_INSTANCE.setOverlayCoords(overlayCoords);

        for (BakedQuad quad : quads) {
            // 0xFFFFFFFF is full alpha and white, so the texture colors pass through untinted.
            QUAD_INSTANCE.setColor(0xFFFFFFFF);
            buffer.putBakedQuad(pose, quad, QUAD_INSTANCE);
        }
    }
}
