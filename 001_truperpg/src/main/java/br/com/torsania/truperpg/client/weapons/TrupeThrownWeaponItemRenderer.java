package br.com.torsania.truperpg.client.weapons;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.ThrownTridentRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Submissor compartilhado para projeteis que renderizam diretamente modelos de item Trupe.
 */
@OnlyIn(Dist.CLIENT)
public final class TrupeThrownWeaponItemRenderer {
    private TrupeThrownWeaponItemRenderer() {
    }

    /**
     * Submete o item de uma arma lancada ao coletor de renderizacao do frame.
     *
     * @param state estado atual do projetil com rotacao, luz e sinalizador de solo
     * @param weaponStack item que fornece o modelo visual
     * @param itemModelResolver resolvedor usado para preencher o estado de modelo do item
     * @param poseStack pilha de transformacoes ativa
     * @param collector coletor recebendo o no de renderizacao de item
     */
    public static void submit(ThrownTridentRenderState state, ItemStack weaponStack, ItemModelResolver itemModelResolver, PoseStack poseStack, SubmitNodeCollector collector) {
        // Pushed and popped as a pair so these rotations do not leak into whatever is submitted
        // next with the same stack.
        poseStack.pushPose();
        // The -90 and +90 offsets are applied to the state's yaw and pitch; changing them turns
        // the item model relative to the projectile's heading.
        poseStack.mulPose(Axis.YP.rotationDegrees(state.yRot - 90.0F));
        poseStack.mulPose(Axis.ZP.rotationDegrees(state.xRot + 90.0F));
        // GROUND is used only for a Trupe state that is stuck in the ground, so any other state
        // always renders with FIXED.
        ItemDisplayContext displayContext = state instanceof TrupeThrownTridentRenderState trupeState && trupeState.inGround
                ? ItemDisplayContext.GROUND
                : ItemDisplayContext.FIXED;
        // A fresh item state per call, so nothing is shared between tridents or frames.
        ItemStackRenderState itemRenderState = new ItemStackRenderState();
        // Resolved without a level or entity and with seed 0, so the model depends only on the
        // stack and display context.
        itemModelResolver.updateForTopItem(itemRenderState, weaponStack, displayContext, null, null, 0);
        itemRenderState.submit(poseStack, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
        poseStack.popPose();
    }
}
