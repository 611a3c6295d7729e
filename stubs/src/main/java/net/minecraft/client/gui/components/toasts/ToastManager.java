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

    public void addToast(Toast toast) {
        queued.add(toast);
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
