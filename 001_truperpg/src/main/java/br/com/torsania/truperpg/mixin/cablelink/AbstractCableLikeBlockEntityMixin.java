/*
 * Makes Refined Storage cable-like block entities treat AE grid hosts as neighbours. A static hook
 * on hasVisualConnection can only turn a false result into true, when the block in that direction
 * is an AE grid host. A hook at the end of updateConnections passes this block's position to
 * CableLinkManager, on the server only.
 */
package br.com.torsania.truperpg.mixin.cablelink;

import br.com.torsania.truperpg.integration.cablelink.CableAdjacencyProbe;
import br.com.torsania.truperpg.integration.cablelink.CableLinkManager;

import com.refinedmods.refinedstorage.common.support.AbstractCableLikeBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = AbstractCableLikeBlockEntity.class, remap = false)
public abstract class AbstractCableLikeBlockEntityMixin {

    @Inject(method = "hasVisualConnection", at = @At("RETURN"), cancellable = true, remap = false)
    private static void truperpg$aeCableVisualConnection(BlockState blockState, Level level, BlockPos pos,
            Direction direction, Direction blacklistedDirection, CallbackInfoReturnable<Boolean> cir) {
        // An existing true result is kept as is, and a blacklisted side stays unconnected even
        // when an AE host sits there.
        if (cir.getReturnValueZ() || direction == blacklistedDirection) {
            return;
        }
        BlockPos neighborPos = pos.relative(direction);
        if (CableAdjacencyProbe.isAeGridHost(level, neighborPos)) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "updateConnections", at = @At("TAIL"), remap = false)
    private void truperpg$scanAdjacentCableLinks(CallbackInfo ci) {
        BlockEntity self = (BlockEntity) (Object) this;
        Level level = self.getLevel();
        // Link bookkeeping runs only on the server, and only for a block entity that already has a
        // level.
        if (level == null || level.isClientSide()) {
            return;
        }
        // Injected at TAIL, so this runs only after the original connection update has completed.
        CableLinkManager.onRsConnectionsUpdated(level, self.getBlockPos());
    }
}
