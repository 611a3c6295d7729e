/*
 * Hands the player model and its render state to `TrupeSuitBodyVisibility.apply` after
 * PlayerModel.setupAnim finishes. Running at return means any visibility changes it makes come
 * after vanilla has posed the model, so this call does not overwrite them.
 */
package br.com.torsania.truperpg.mixin;

import br.com.torsania.truperpg.client.suit.TrupeSuitBodyVisibility;

import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PlayerModel.class)
public abstract class PlayerModelSuitVisibilityMixin {
    @Inject(method = "setupAnim", at = @At("RETURN"))
    private void trupe$hideBodyUnderSuit(AvatarRenderState state, CallbackInfo callbackInfo) {
        TrupeSuitBodyVisibility.apply((PlayerModel) (Object) this, state);
    }
}
