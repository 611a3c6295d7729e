/*
 * Holds two per-thread flags, one for AE-side and one for RS-side native inserts, that are true
 * only while a wrapped action runs, so code on the same thread can ask whether it is inside such
 * an insert. Each run method sets its flag, runs the action and clears the flag in a finally
 * block, so an exception in the action still leaves the flag cleared.
 */
package br.com.torsania.truperpg.integration.cablelink;

import java.util.function.LongSupplier;

/**
 * Marca inserções nativas para que ambos os lados ignorem callbacks espelhados.
 */
public final class BridgeCraftContext {
    private static final ThreadLocal<Boolean> AE_NATIVE_INSERT = ThreadLocal.withInitial(() -> false);
    private static final ThreadLocal<Boolean> RS_NATIVE_INSERT = ThreadLocal.withInitial(() -> false);

    private BridgeCraftContext() {
    }

    public static boolean isAeNativeInsert() {
        return Boolean.TRUE.equals(AE_NATIVE_INSERT.get());
    }

    public static boolean isRsNativeInsert() {
        return Boolean.TRUE.equals(RS_NATIVE_INSERT.get());
    }

    public static void runAeNativeInsert(Runnable action) {
        AE_NATIVE_INSERT.set(true);
        try {
            action.run();
        } finally {
            AE_NATIVE_INSERT.remove();
        }
    }

    public static void runRsNativeInsert(Runnable action) {
        RS_NATIVE_INSERT.set(true);
        try {
            action.run();
        } finally {
            RS_NATIVE_INSERT.remove();
        }
    }

    /**
     * Same as the Runnable form, but it hands back the supplier's long result after the flag has
     * been cleared.
     */
    public static long runRsNativeInsert(LongSupplier action) {
        RS_NATIVE_INSERT.set(true);
        try {
            return action.getAsLong();
        } finally {
            RS_NATIVE_INSERT.remove();
        }
    }
}
