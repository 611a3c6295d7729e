/*
 * Wraps another toast so the queue can track it. Each wrapper gets its own token, forwards size,
 * updates and drawing to the delegate, and latches a finished flag the first time the delegate
 * asks to hide. The queue polls isFinished and looks the wrapper up by token to learn when its
 * slot is free.
 */
package br.com.torsania.truperpg.client.notify;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastManager;

final class TrupeQueuedToastWrapper implements Toast {
    /**
     * A static counter, so every wrapper token is distinct even when the same toast instance is
     * wrapped twice.
     */
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final Toast delegate;
    private final Object token = "trupe-toast-queue-" + NEXT_ID.incrementAndGet();
    /**
     * Set once and never cleared, so a delegate that later returns to SHOW does not revive the
     * wrapper.
     */
    private boolean finished;

    TrupeQueuedToastWrapper(Toast delegate) {
        this.delegate = delegate;
    }

    boolean isFinished() {
        return this.finished;
    }

    public Object getToken() {
        return this.token;
    }

    @Override
    public int width() {
        return this.delegate.width();
    }

    @Override
    public int height() {
        return this.delegate.height();
    }

    @Override
    public Visibility getWantedVisibility() {
        // Once finished it keeps reporting HIDE, whatever the delegate says afterwards.
        return this.finished ? Visibility.HIDE : this.delegate.getWantedVisibility();
    }

    @Override
    public void update(ToastManager manager, long fullyVisibleForMs) {
        this.delegate.update(manager, fullyVisibleForMs);
        // Checked after the delegate's own update, so a hide requested in this same update is seen
        // at once.
        if (this.delegate.getWantedVisibility() == Visibility.HIDE) {
            this.finished = true;
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, Font font, long fullyVisibleForMs) {
        this.delegate.extractRenderState(graphics, font, fullyVisibleForMs);
    }
}
