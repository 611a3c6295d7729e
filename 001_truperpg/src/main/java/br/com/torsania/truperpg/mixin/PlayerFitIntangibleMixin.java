/*
 * Makes Player.canPlayerFitWithinBlocksAndEntitiesWhen return true for every pose while the player
 * is phasing. This means pose changes such as standing up or leaving a crouch are not refused
 * because blocks or entities overlap the new hitbox.
 */
package br.com.torsania.truperpg.mixin;

import br.com.torsania.truperpg.playerclass.DeadPathIntangiblePhasing;

import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Player.class)
public abstract class PlayerFitIntangibleMixin {
    @Inject(method = "canPlayerFitWithinBlocksAndEntitiesWhen", at = @At("HEAD"), cancellable = true)
    private void truperpg$fitWhenPhasing(Pose pose, CallbackInfoReturnable<Boolean> cir) {
        Player player = (Player) (Object) this;
        if (DeadPathIntangiblePhasing.shouldPhase(player)) {
            cir.setReturnValue(true);
        }
    }
}
