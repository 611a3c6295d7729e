/*
 * Filters toasts and can force a new toast into the top slot. At the head of addToast, toasts
 * blocked by TrupeVanillaToastFilter are dropped. When TrupeToastQueue asks to force the top slot,
 * occupied slots, visible toasts and the queue are emptied before the original add continues.
 * findFreeSlotsIndex then returns 0, so the new toast lands in slot 0.
 */
package br.com.torsania.truperpg.mixin.client;

import br.com.torsania.truperpg.client.notify.TrupeToastQueue;
import br.com.torsania.truperpg.client.notify.TrupeVanillaToastFilter;

import java.util.BitSet;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastManager;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ToastManager.class)
public class ToastManagerMixin {

    @Shadow @Final private BitSet occupiedSlots;
    /**
     * Wildcard element type is enough, because this list is only cleared.
     */
    @Shadow @Final private List<?> visibleToasts;
    @Shadow @Final private Deque<Toast> queued;

    @Inject(method = "addToast", at = @At("HEAD"), cancellable = true)
    private void trupe$filterVanillaToasts(Toast toast, CallbackInfo ci) {
        // Drop toasts rejected by the vanilla toast filter.
        if (TrupeVanillaToastFilter.shouldBlock(toast)) {
            ci.cancel();
            return;
        }

        // Without forcing, the original addToast runs unchanged.
        if (!TrupeToastQueue.shouldForceTopSlot()) {
            return;
        }

        // Clear visible and queued toasts so the new one takes the top slot.
        this.occupiedSlots.clear();
        this.visibleToasts.clear();
        this.queued.clear();
    }

    @Inject(method = "findFreeSlotsIndex", at = @At("HEAD"), cancellable = true)
    private void trupe$forceTopSlot(int slots, CallbackInfoReturnable<Integer> cir) {
        if (TrupeToastQueue.shouldForceTopSlot()) {
            // Returning 0 bypasses the original slot search, whatever slot count the toast
            // requests.
            cir.setReturnValue(0);
        }
    }
}
