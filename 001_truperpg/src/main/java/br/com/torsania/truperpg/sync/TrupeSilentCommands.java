package br.com.torsania.truperpg.sync;

/**
 * Contexto silencioso por thread: enquanto ativo, o retorno dos comandos nao vai para o console.
 */
public final class TrupeSilentCommands {
    /**
     * A depth rather than a flag, so a nested runQuietly leaves the outer one quiet.
     */
    private static final ThreadLocal<Integer> DEPTH = ThreadLocal.withInitial(() -> 0);

    private TrupeSilentCommands() {
    }

    public static void runQuietly(Runnable task) {
        DEPTH.set(DEPTH.get() + 1);
        try {
            task.run();
        } finally {
            int depth = DEPTH.get() - 1;
            if (depth == 0) {
                DEPTH.remove();
            } else {
                DEPTH.set(depth);
            }
        }
    }

    public static boolean isQuietContext() {
        return DEPTH.get() > 0;
    }
}
