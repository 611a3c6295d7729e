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

    private final java.util.Map<Toast, Long> shownAt = new java.util.IdentityHashMap<>();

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
            shownAt.put(next, now);
            slotOf.put(next, new int[] {index, slots});
        }
        for (java.util.Iterator<Toast> it = visibleToasts.iterator(); it.hasNext(); ) {
            Toast toast = it.next();
            long shown = now - shownAt.get(toast);
            toast.update(this, shown);
            if (toast.getWantedVisibility() == Toast.Visibility.HIDE) {
                it.remove();
                shownAt.remove(toast);
                int[] slot = slotOf.remove(toast);
                occupiedSlots.clear(slot[0], slot[0] + slot[1]);
                continue;
            }
            toast.extractRenderState(graphics, net.minecraft.client.Minecraft.getInstance().font, shown);
        }
    }

    private final java.util.Map<Toast, int[]> slotOf = new java.util.IdentityHashMap<>();

    public void clear() {
        visibleToasts.clear();
        queued.clear();
        shownAt.clear();
        slotOf.clear();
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
        for (Toast toast : visibleToasts) {
            if (type.isInstance(toast) && token.equals(toast.getToken())) {
                return type.cast(toast);
            }
        }
        for (Toast toast : queued) {
            if (type.isInstance(toast) && token.equals(toast.getToken())) {
                return type.cast(toast);
            }
        }
        return null;
    }
}
