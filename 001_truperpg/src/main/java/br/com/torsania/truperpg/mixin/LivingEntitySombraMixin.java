/*
 * Overrides LivingEntity.getVisibilityPercent with 0.0 whenever
 * `TuathaSombraStealth.hasActiveSombraEffect` holds. Vanilla mobs scale their detection range by
 * this value, so zero hides the entity from them. Injecting at return replaces whatever vanilla
 * computed, including armor and invisibility adjustments, and it applies to any living entity, not
 * just players.
 */
package br.com.torsania.truperpg.mixin;

import br.com.torsania.truperpg.playerclass.TuathaSombraStealth;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class LivingEntitySombraMixin {
    @Inject(method = "getVisibilityPercent", at = @At("RETURN"), cancellable = true)
    private void trupe$fullSombraHide(Entity lookingEntity, CallbackInfoReturnable<Double> cir) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (TuathaSombraStealth.hasActiveSombraEffect(self)) {
            cir.setReturnValue(0.0D);
        }
    }
}
