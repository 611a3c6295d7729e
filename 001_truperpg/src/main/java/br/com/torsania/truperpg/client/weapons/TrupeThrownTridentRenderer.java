package br.com.torsania.truperpg.client.weapons;

import br.com.torsania.truperpg.content.weapons.TrupeThrowableTridentItem;
import br.com.torsania.truperpg.mixin.client.AbstractArrowGroundAccessor;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ThrownTridentRenderer;
import net.minecraft.client.renderer.entity.state.ThrownTridentRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.projectile.arrow.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Renderer de projeteis de tridente que respeita a aparencia do item Trupe.
 */
@OnlyIn(Dist.CLIENT)
public class TrupeThrownTridentRenderer extends ThrownTridentRenderer {
    /**
     * Taken once from the client instance when the renderer is built and reused for every trident
     * drawn.
     */
    private final ItemModelResolver itemModelResolver = Minecraft.getInstance().getItemModelResolver();

    /**
     * Cria o renderer de tridente lancado para o contexto informado.
     *
     * @param context contexto fornecido pelo pipeline de renderers de entidade
     */
    public TrupeThrownTridentRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * Cria o estado de renderizacao especializado usado pelo renderer Trupe.
     *
     * @return novo estado de renderizacao do tridente
     */
    @Override
    public ThrownTridentRenderState createRenderState() {
        return new TrupeThrownTridentRenderState();
    }

    /**
     * Alimenta o estado de renderizacao com o item da entidade e seu estado de solo.
     *
     * @param entity entidade do tridente lancado
     * @param state estado de renderizacao especializado do projetil
     * @param partialTick fracao do tick usada pela interpolacao visual
     */
    @Override
    public void extractRenderState(ThrownTrident entity, ThrownTridentRenderState state, float partialTick) {
        // Super runs first so rotation, light, foil and outline are filled before the Trupe fields
        // are added; the item submit reads all of them.
        super.extractRenderState(entity, state, partialTick);
        // The state is normally this subclass because createRenderState returns it; the check
        // keeps any other state type from failing a cast.
        if (state instanceof TrupeThrownTridentRenderState trupeState) {
            ItemStack weaponStack = entity.getWeaponItem();
            trupeState.weaponStack = weaponStack;
            // The ground flag is read through the mixin accessor and later picks GROUND or FIXED
            // as the item display context.
            trupeState.inGround = ((AbstractArrowGroundAccessor) entity).trupe$isInGround();
        }
    }

    /**
     * Submete o modelo do item ao coletor de renderizacao para tridentes personalizados.
     *
     * @param state estado atual do projetil renderizado
     * @param poseStack pilha de transformacoes ativa
     * @param collector coletor de nos de renderizacao
     * @param camera estado da camera usado na submissao da entidade
     */
    @Override
    public void submit(ThrownTridentRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        // Only stacks recognised as Trupe throwable tridents take the item-model path; any other
        // stack falls through to the vanilla trident rendering.
        if (state instanceof TrupeThrownTridentRenderState trupeState && TrupeThrowableTridentItem.isTrupeThrowableTrident(trupeState.weaponStack)) {
            TrupeThrownWeaponItemRenderer.submit(trupeState, trupeState.weaponStack, itemModelResolver, poseStack, collector);
            // Return so the vanilla trident model is not drawn on top of the item model.
            return;
        }
        super.submit(state, poseStack, collector, camera);
    }
}
