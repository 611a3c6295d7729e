/*
 * Collects sessions that need an AE storage refresh in a concurrent set and flushes them together
 * in one task on the server thread, so many requests before that task runs cost one flush per
 * session.
 */
package br.com.torsania.truperpg.integration.cablelink;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Enfileira o refresh do armazenamento AE2 das sessões para a próxima execução na thread do servidor.
 */
final class CableLinkAeRefreshScheduler {
    private static final Set<CableLinkSession> PENDING = ConcurrentHashMap.newKeySet();
    private static final AtomicBoolean SCHEDULED = new AtomicBoolean(false);

    private CableLinkAeRefreshScheduler() {
    }

    static void requestRefresh(CableLinkSession session) {
        PENDING.add(session);

        // Only the caller that moves the flag from false to true schedules a task; the others just
        // add to the set. With no running server, the flush happens at once on the calling thread.
        if (!SCHEDULED.compareAndSet(false, true)) {
            return;
        }

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            SCHEDULED.set(false);
            flushPending();
            return;
        }

        server.execute(() -> {
            SCHEDULED.set(false);
            flushPending();
        });
    }

    private static void flushPending() {
        // Works on a copy, so sessions added during the flush stay in the set for the task their
        // own request schedules.
        for (CableLinkSession session : PENDING.toArray(CableLinkSession[]::new)) {
            PENDING.remove(session);
            session.flushAeStorageRefresh();
        }
    }
}
