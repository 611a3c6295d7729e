/*
 * Makes AE cable parts treat Refined Storage network blocks as neighbours. At the head of
 * isConnected, it returns true when the neighbour on that side is an RS network block, and
 * otherwise lets the original check run. At the end of updateConnections, it reports the host's
 * position to CableLinkManager on the server. Both hooks leave the original behaviour alone when
 * the part has no host, level or position.
 */
package br.com.torsania.truperpg.mixin.cablelink;

import appeng.api.parts.IPartHost;
import appeng.parts.AEBasePart;
import appeng.parts.networking.CablePart;

import br.com.torsania.truperpg.integration.cablelink.CableAdjacencyProbe;
import br.com.torsania.truperpg.integration.cablelink.CableLinkManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = CablePart.class, remap = false)
public abstract class CablePartMixin {

    /**
     * Injected at HEAD, so a probe match skips the original check entirely, while a miss leaves it
     * to run unchanged.
     */
    @Inject(method = "isConnected", at = @At("HEAD"), cancellable = true, remap = false)
    private void truperpg$rsCableVisualConnection(Direction side, CallbackInfoReturnable<Boolean> cir) {
        AEBasePart self = (AEBasePart) (Object) this;
        IPartHost host = self.getHost();
        // A part not attached to a host has no position to probe.
        if (host == null) {
            return;
        }

        Level level = host.getBlockEntity().getLevel();
        BlockPos origin = host.getLocation().getPos();
        if (level == null || origin == null) {
            return;
        }

        BlockPos neighbor = origin.relative(side);
        // The neighbour is probed with the face pointing back at this cable: for side NORTH, the
        // block north of origin is checked with SOUTH.
        if (CableAdjacencyProbe.isRsNetworkBlock(level, neighbor, side.getOpposite())) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "updateConnections", at = @At("TAIL"), remap = false)
    private void truperpg$scanAdjacentCableLinks(CallbackInfo ci) {
        AEBasePart self = (AEBasePart) (Object) this;
        IPartHost host = self.getHost();
        if (host == null) {
            return;
        }

        Level level = host.getBlockEntity().getLevel();
        BlockPos origin = host.getLocation().getPos();
        // Unlike the visual hook, this also skips the client, so only server-side changes reach
        // the link manager.
        if (level == null || level.isClientSide() || origin == null) {
            return;
        }

        CableLinkManager.onBlockChanged(level, origin);
    }
}
