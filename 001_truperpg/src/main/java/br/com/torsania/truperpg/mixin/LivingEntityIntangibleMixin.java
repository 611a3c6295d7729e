/*
 * Forces LivingEntity.isInWall to report false for a phasing player. Because it cancels at the
 * head, the vanilla overlap check never runs for them, so being inside blocks does not count as
 * being in a wall, which vanilla uses to apply suffocation damage.
 */
package br.com.torsania.truperpg.mixin;

import br.com.torsania.truperpg.playerclass.DeadPathIntangiblePhasing;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class LivingEntityIntangibleMixin {
    @Inject(method = "isInWall", at = @At("HEAD"), cancellable = true)
    private void truperpg$notInWallWhenPhasing(CallbackInfoReturnable<Boolean> cir) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (self instanceof Player player && DeadPathIntangiblePhasing.shouldPhase(player)) {
            cir.setReturnValue(false);
        }
    }
}
