/*
 * Allows at most one active transfer direction per thread, so a mirrored insert or extract that
 * calls back into the bridge on the same thread is refused instead of recursing.
 */
package br.com.torsania.truperpg.integration.cablelink;

/**
 * Evita loop de sincronização entre rede RS e grade AE2 durante insert/extract espelhados.
 */
public final class BridgeLoopGuard {

    public enum Direction {
        AE_TO_RS,
        RS_TO_AE
    }

    private static final ThreadLocal<Direction> ACTIVE = new ThreadLocal<>();

    private BridgeLoopGuard() {
    }

    /**
     * Returns false and leaves state alone when any direction is already held; a caller that gets
     * true must later call exit.
     */
    public static boolean enter(Direction direction) {
        if (ACTIVE.get() != null) {
            return false;
        }
        ACTIVE.set(direction);
        return true;
    }

    public static void exit() {
        ACTIVE.remove();
    }

    public static boolean isActive() {
        return ACTIVE.get() != null;
    }

    @FunctionalInterface
    public interface GuardedSupplier<T> {
        T get();
    }

    /**
     * When the guard is already held, the supplier is not called and fallback is returned.
     */
    public static <T> T runGuarded(Direction direction, GuardedSupplier<T> supplier, T fallback) {
        if (!enter(direction)) {
            return fallback;
        }
        try {
            return supplier.get();
        } finally {
            exit();
        }
    }
}
