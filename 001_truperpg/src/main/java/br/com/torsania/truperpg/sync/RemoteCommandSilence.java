package br.com.torsania.truperpg.sync;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSource;
import net.minecraft.network.chat.Component;

/**
 * Captura o retorno de um comando enviado pelo site, em vez de mostra-lo no console. O bridge abre
 * o escopo na thread do servidor, roda o comando e le o resultado.
 */
public final class RemoteCommandSilence {
    private static final ThreadLocal<Scope> ACTIVE = new ThreadLocal<>();

    /**
     * Where a site command's feedback goes: a failure (a thrown command error is sent as one) marks
     * the command failed and is kept as its output; success feedback is neither kept nor shown.
     */
    public static final CommandSource FAILURES = new CommandSource() {
        @Override
        public void sendSystemMessage(Component message) {
            markFailed();
            feedback(message.getString());
        }

        @Override
        public boolean acceptsSuccess() {
            return false;
        }

        @Override
        public boolean acceptsFailure() {
            return true;
        }

        @Override
        public boolean shouldInformAdmins() {
            return false;
        }
    };

    private RemoteCommandSilence() {
    }

    public static Scope open() {
        Scope scope = new Scope();
        ACTIVE.set(scope);
        return scope;
    }

    public static boolean isActive() {
        return ACTIVE.get() != null;
    }

    public static void feedback(String message) {
        Scope scope = ACTIVE.get();
        if (scope != null && message != null) {
            scope.feedback.add(message);
        }
    }

    public static void markFailed() {
        Scope scope = ACTIVE.get();
        if (scope != null) {
            scope.failed = true;
        }
    }

    public static final class Scope implements AutoCloseable {
        private final List<String> feedback = new ArrayList<>();
        private boolean failed;

        private Scope() {
        }

        public boolean failed() {
            return failed;
        }

        public String output() {
            return String.join("\n", feedback);
        }

        @Override
        public void close() {
            ACTIVE.remove();
        }
    }
}
