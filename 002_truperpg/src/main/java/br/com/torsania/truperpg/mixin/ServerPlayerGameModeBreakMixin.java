/*
 * Wraps ServerPlayerGameMode.destroyBlock on the server with two injections that read the shadowed
 * player and level of the game mode instance. At entry it takes a diagnostic snapshot of the
 * target position for players being traced. At each return it acts only when the break succeeded:
 * it pushes a block update through DynamicLevelBootstrap for levels that report themselves as
 * managed, then logs the outcome for traced players.
 */
package br.com.torsania.truperpg.mixin;

import br.com.torsania.truperpg.world.BreakBlockDiagnostics;
import br.com.torsania.truperpg.world.DynamicLevelBootstrap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Diagnóstico de quebra (ServerPlayerGameMode#destroyBlock).
 */
@Mixin(ServerPlayerGameMode.class)
public abstract class ServerPlayerGameModeBreakMixin {

    @Shadow
    @Final
    protected ServerPlayer player;

    @Shadow
    protected ServerLevel level;

    /**
     * HEAD runs before any vanilla checks, so traced players get a snapshot even for breaks that
     * later fail.
     */
    @Inject(method = "destroyBlock", at = @At("HEAD"))
    private void truperpg$snapshotDestroyBlock(BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        if (BreakBlockDiagnostics.isTracing(player)) {
            BreakBlockDiagnostics.snapshot(player, pos, "destroyBlock-HEAD");
        }
    }

    @Inject(method = "destroyBlock", at = @At("RETURN"))
    private void truperpg$logDestroyBlock(BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        // A false result means no block was destroyed, so no update is pushed and nothing is
        // logged.
        if (!cir.getReturnValue()) {
            return;
        }
        if (DynamicLevelBootstrap.isTrupeManagedData(level)) {
            DynamicLevelBootstrap.pushBlockUpdate(player, level, pos);
        }
        // Passes true because the early return above guarantees the destroy succeeded.
        if (BreakBlockDiagnostics.isTracing(player)) {
            BreakBlockDiagnostics.logDestroyResult(player, level, pos, true);
        }
    }
}
