/*
 * Wraps AvatarRenderer.extractRenderState with a hook on each side for client players, letting
 * `CosArmorRenderHandler` act before vanilla fills the render state and again after it finishes.
 * Other avatars pass through untouched.
 */
package br.com.torsania.truperpg.mixin;

import br.com.torsania.truperpg.cosarmor.client.CosArmorRenderHandler;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.Avatar;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AvatarRenderer.class)
public abstract class PlayerRendererCosArmorMixin {

    /**
     * Runs before vanilla copies entity data into the state, so anything set up here is in place
     * while vanilla extraction runs.
     */
    @Inject(method = "extractRenderState", at = @At("HEAD"))
    private void trupe$cosArmorExtractHead(Avatar entity, AvatarRenderState state, float partialTick, CallbackInfo ci) {
        if (entity instanceof AbstractClientPlayer player) {
            CosArmorRenderHandler.onExtractRenderState(player, state, partialTick);
        }
    }

    /**
     * Runs after vanilla has filled the state, so changes made here are not overwritten by the
     * vanilla extraction.
     */
    @Inject(method = "extractRenderState", at = @At("RETURN"))
    private void trupe$cosArmorExtractReturn(Avatar entity, AvatarRenderState state, float partialTick, CallbackInfo ci) {
        if (entity instanceof AbstractClientPlayer player) {
            CosArmorRenderHandler.onFinishRenderState(player, state, partialTick);
        }
    }
}
