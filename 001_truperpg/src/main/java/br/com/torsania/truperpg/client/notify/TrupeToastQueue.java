/*
 * Holds toasts in a FIFO and shows them one at a time through the toast manager, waiting 500 ms
 * after each finishes before showing the next. All state is static and is driven by the tick
 * handler. During its own addToast call the queue raises two flags, so the add interceptor lets
 * that toast through and other code can read shouldForceTopSlot.
 */
package br.com.torsania.truperpg.client.notify;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastManager;

public final class TrupeToastQueue {
    private static final long GAP_MS = 500L;
    /**
     * When full, the oldest waiting toast is dropped: the 33rd enqueue evicts the first.
     */
    private static final int MAX_QUEUE_SIZE = 32;

    private static final Deque<Toast> pending = new ArrayDeque<>();

    private static TrupeQueuedToastWrapper active;
    private static long nextAllowedAtMs;
    /**
     * True only inside tick's addToast, so the interceptor does not capture the queue's own toast
     * again.
     */
    private static boolean bypassInterceptor;
    private static boolean forceTopSlot;

    private TrupeToastQueue() {
    }

    public static boolean shouldIntercept() {
        return !bypassInterceptor;
    }

    public static boolean shouldForceTopSlot() {
        return forceTopSlot;
    }

    public static void enqueue(Toast toast) {
        if (toast == null) {
            return;
        }
        if (pending.size() >= MAX_QUEUE_SIZE) {
            pending.pollFirst();
        }
        pending.offerLast(toast);
    }

    public static void tick(ToastManager manager) {
        if (manager == null) {
            return;
        }

        long now = System.currentTimeMillis();
        if (active != null) {
            // The slot stays busy only while the wrapper is unfinished and the manager still holds
            // it under its token.
            if (!active.isFinished()
                && manager.getToast(TrupeQueuedToastWrapper.class, active.getToken()) != null) {
                return;
            }
            active = null;
            // The 500 ms gap is measured from the tick that notices the active toast has ended.
            nextAllowedAtMs = now + GAP_MS;
        }

        if (now < nextAllowedAtMs || pending.isEmpty()) {
            return;
        }

        Toast next = pending.pollFirst();
        if (next == null) {
            return;
        }

        active = new TrupeQueuedToastWrapper(next);
        bypassInterceptor = true;
        forceTopSlot = true;
        // The finally block resets both flags even if addToast throws, so later toasts are still
        // intercepted.
        try {
            manager.addToast(active);
        } finally {
            forceTopSlot = false;
            bypassInterceptor = false;
        }
    }

    public static void clear() {
        pending.clear();
        active = null;
        nextAllowedAtMs = 0L;
        forceTopSlot = false;
    }
}
