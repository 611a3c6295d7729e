/*
 * Cancels the system toast whose token is UNSECURE_SERVER_WARNING whenever a toast is added. Every
 * other toast, including other system toasts, is left alone.
 */
package br.com.torsania.truperpg.client.notify;

import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.client.gui.components.toasts.Toast;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ToastAddEvent;

@EventBusSubscriber(value = Dist.CLIENT, modid = "truperpg")
public final class TrupeVanillaToastFilter {
    private TrupeVanillaToastFilter() {
    }

    @SubscribeEvent
    public static void onToastAdd(ToastAddEvent event) {
        if (shouldBlock(event.getToast())) {
            event.setCanceled(true);
        }
    }

    public static boolean shouldBlock(Toast toast) {
        if (toast instanceof SystemToast systemToast) {
            Object token = systemToast.getToken();
            // Compared by reference with the shared SystemToastId constant, so only that exact id
            // matches.
            return token == SystemToast.SystemToastId.UNSECURE_SERVER_WARNING;
        }
        return false;
    }

    /**
     * The same identity test as shouldBlock, applied to an id instead of a toast.
     */
    public static boolean isUnsecureServerWarning(SystemToast.SystemToastId id) {
        return id == SystemToast.SystemToastId.UNSECURE_SERVER_WARNING;
    }
}
