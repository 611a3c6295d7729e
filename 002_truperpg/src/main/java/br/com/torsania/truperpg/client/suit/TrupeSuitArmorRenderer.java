/*
 * Draws Trupe suit armor as baked block-atlas quads attached to humanoid model limbs. render
 * checks invisibility and cache readiness, then handles the head, chest, legs and feet slots. For
 * each slot holding a suit item it looks up cached quads for that suit type and slot. A piece's
 * quads are grouped by TrupeSuitModelPos, and each group is submitted under its limb's current
 * pose: opaque quads with a cutout type at order 0, translucent ones at order 1. One static
 * QuadInstance carries light, overlay and color for all drawing.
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

public final class TrupeSuitArmorRenderer {
    /**
     * Both render types sample the block atlas, which is what the cached BakedQuads are textured
     * against.
     */
    private static final RenderType OPAQUE = RenderTypes.entityCutout(TextureAtlas.LOCATION_BLOCKS);
    private static final RenderType TRANSLUCENT = RenderTypes.entityTranslucent(TextureAtlas.LOCATION_BLOCKS);
    /**
     * Shared mutable state. drawQuads sets light and overlay again on every call, so earlier
     * values never leak through.
     */
    private static final QuadInstance QUAD_INSTANCE = new QuadInstance();

    private TrupeSuitArmorRenderer() {
    }

    public static <S extends HumanoidRenderState> void render(
            PoseStack poseStack,
            SubmitNodeCollector collector,
            int lightCoords,
            S state,
            HumanoidModel<S> poseModel
    ) {
        // Nothing is drawn for invisible entities, or before the cache has baked its quads.
        if (state.isInvisible || !TrupeSuitModelCache.isReady()) {
            return;
        }

        // One overlay value is computed per entity and shared by all four slots.
        int overlay = LivingEntityRenderer.getOverlayCoords(state, 0.0F);
        renderSlot(poseStack, collector, lightCoords, overlay, poseModel, state.headEquipment, EquipmentSlot.HEAD);
        renderSlot(poseStack, collector, lightCoords, overlay, poseModel, state.chestEquipment, EquipmentSlot.CHEST);
        renderSlot(poseStack, collector, lightCoords, overlay, poseModel, state.legsEquipment, EquipmentSlot.LEGS);
        renderSlot(poseStack, collector, lightCoords, overlay, poseModel, state.feetEquipment, EquipmentSlot.FEET);
    }

    private static void renderSlot(
            PoseStack poseStack,
            SubmitNodeCollector collector,
            int light,
            int overlay,
            HumanoidModel<? extends HumanoidRenderState> model,
            ItemStack stack,
            EquipmentSlot slot
    ) {
        // Empty stacks and non-suit items in a slot draw nothing here.
        if (!(stack.getItem() instanceof ItemTrupeSuitArmor armor)) {
            return;
        }

        TrupeSuitModelCache.PieceQuads quads = TrupeSuitModelCache.get(armor.suitType(), slot);
        // A slot with no cached quads for this suit type, or only empty groups, is skipped.
        if (quads == null || quads.isEmpty()) {
            return;
        }

        renderPieceQuads(poseStack, collector, light, overlay, model, quads);
    }

    private static void renderPieceQuads(
            PoseStack poseStack,
            SubmitNodeCollector collector,
            int light,
            int overlay,
            HumanoidModel<? extends HumanoidRenderState> model,
            TrupeSuitModelCache.PieceQuads quads
    ) {
        renderQuadsByPos(poseStack, collector, light, overlay, model, quads.opaque(), OPAQUE, 0);
        // Translucent quads get a separate render type and a higher order value than the opaque
        // pass.
        renderQuadsByPos(poseStack, collector, light, overlay, model, quads.translucent(), TRANSLUCENT, 1);
    }

    private static void renderQuadsByPos(
            PoseStack poseStack,
            SubmitNodeCollector collector,
            int light,
            int overlay,
            HumanoidModel<? extends HumanoidRenderState> model,
            Map<TrupeSuitModelPos, List<BakedQuad>> quadsByPos,
            RenderType renderType,
            int order
    ) {
        for (var entry : quadsByPos.entrySet()) {
            List<BakedQuad> limbQuads = entry.getValue();
            if (limbQuads.isEmpty()) {
                continue;
            }

            // Push and pop isolate each limb's transform, so the next group starts again from the
            // entity pose.
            poseStack.pushPose();
            // Moves the pose onto the matching model part so the quads follow that limb's
            // animation.
            entry.getKey().applyTo(model, poseStack);
            collector.order(order).submitCustomGeometry(
                    poseStack,
                    renderType,
                    (pose, buffer) -> drawQuads(limbQuads, pose, buffer, light, overlay)
            );
            poseStack.popPose();
        }
    }

    private static void drawQuads(
            List<BakedQuad> quads,
            PoseStack.Pose pose,
            VertexConsumer buffer,
            int light,
            int overlay
    ) {
        QUAD_INSTANCE.setLightCoords(light);
        QUAD_INSTANCE.setOverlayCoords(overlay);
        for (BakedQuad quad : quads) {
            // Opaque white ARGB, set for every quad, leaves the atlas texture colors untinted.
            QUAD_INSTANCE.setColor(0xFFFFFFFF);
            buffer.putBakedQuad(pose, quad, QUAD_INSTANCE);
        }
    }
}
