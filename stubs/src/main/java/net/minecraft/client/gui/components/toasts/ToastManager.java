// Stand-in for Minecraft's ToastManager (net.minecraft.client.gui.components.toasts): holds queued and visible toasts.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Deque;
import java.util.List;

public class ToastManager {
    private final BitSet occupiedSlots = new BitSet(5);
    private final List<Toast> visibleToasts = new ArrayList<>();
    private final Deque<Toast> queued = new ArrayDeque<>();

    // Each visible toast's slots and when it was shown.
    private record Shown(int index, int slots, long at) {
    }

    private final java.util.Map<Toast, Shown> shown = new java.util.IdentityHashMap<>();

    // NeoForge's patch: ToastAddEvent first; a cancelled toast is not shown.
    public void addToast(Toast toast) {
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.ToastAddEvent(toast)).isCanceled()) {
            return;
        }
        queued.add(toast);
    }

    // Each frame: queued toasts move into free slots, each visible toast updates with how long it has been shown
    // and is drawn; a toast that asks to hide leaves (the stand-in skips the slide animations).
    public void extractRenderState(net.minecraft.client.gui.GuiGraphicsExtractor graphics) {
        long now = System.currentTimeMillis();
        while (!queued.isEmpty()) {
            Toast next = queued.peekFirst();
            int slots = Math.max(1, (next.height() + 31) / 32);
            int index = findFreeSlotsIndex(slots);
            if (index < 0) {
                break;
            }
            queued.pollFirst();
            occupiedSlots.set(index, index + slots);
            visibleToasts.add(next);
            shown.put(next, new Shown(index, slots, now));
        }
        for (java.util.Iterator<Toast> it = visibleToasts.iterator(); it.hasNext(); ) {
            Toast toast = it.next();
            Shown placed = shown.get(toast);
            long visibleFor = now - placed.at();
            toast.update(this, visibleFor);
            if (toast.getWantedVisibility() == Toast.Visibility.HIDE) {
                it.remove();
                shown.remove(toast);
                occupiedSlots.clear(placed.index(), placed.index() + placed.slots());
                continue;
            }
            toast.extractRenderState(graphics, net.minecraft.client.Minecraft.getInstance().font, visibleFor);
        }
    }

    public void clear() {
        visibleToasts.clear();
        queued.clear();
        shown.clear();
        occupiedSlots.clear();
    }

    // The first index where the given number of slots are free in a row, or -1.
    private int findFreeSlotsIndex(int slots) {
        for (int start = 0, free = 0; start + free < 5; ) {
            if (occupiedSlots.get(start + free)) {
                start += free + 1;
                free = 0;
            } else if (++free == slots) {
                return start;
            }
        }
        return -1;
    }

    public <T extends Toast> T getToast(Class<? extends T> type, Object token) {
        for (Toast toast : com.google.common.collect.Iterables.concat(visibleToasts, queued)) {
            if (type.isInstance(toast) && token.equals(toast.getToken())) {
                return type.cast(toast);
            }
        }
        return null;
    }
}
