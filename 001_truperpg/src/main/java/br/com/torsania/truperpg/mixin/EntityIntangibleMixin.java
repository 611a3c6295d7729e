/*
 * Hooks the start of Entity.move so a player for whom `DeadPathIntangiblePhasing.shouldPhase`
 * holds moves with `noPhysics` set, passing through block collision, and with `blocksBuilding`
 * cleared so they do not obstruct block placement.
 */
package br.com.torsania.truperpg.mixin;

import br.com.torsania.truperpg.playerclass.DeadPathIntangiblePhasing;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Entity.class)
public abstract class EntityIntangibleMixin {
    @Inject(method = "move", at = @At("HEAD"))
    private void truperpg$intangibleMoveNoPhysics(MoverType type, Vec3 delta, CallbackInfo ci) {
        Entity entity = (Entity) (Object) this;
        // Only players are checked; this hook sets the two flags but never sets them back.
        if (entity instanceof Player player && DeadPathIntangiblePhasing.shouldPhase(player)) {
            entity.noPhysics = true;
            entity.blocksBuilding = false;
        }
    }
}
