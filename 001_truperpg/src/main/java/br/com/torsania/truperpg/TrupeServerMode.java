package br.com.torsania.truperpg;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Resolve, de forma segura, se o mundo do qual um {@link ServerPlayer} faz parte
 * está rodando em cliente único (mundo local / integrated server) ou em servidor
 * dedicado (multiplayer).
 *
 * Regras:
 *   - integrated (mundo local) → {@code true}.
 *   - dedicated (multiplayer)  → {@code false}.
 *   - nenhum server resolvido  → {@code false}.
 */
public final class TrupeServerMode {

    public static final String INTEGRATED = "integrated";
    public static final String DEDICATED = "dedicated";

    private TrupeServerMode() {
    }

    /** Servidor do qual o jogador faz parte, ou {@code null} sem jogador. */
    public static MinecraftServer serverOf(ServerPlayer player) {
        // A null player yields a null server and never throws.
        return player == null ? null : player.level().getServer();
    }

    /**
     * Retorna {@code true} se o servidor em questão é o single-player sendo
     * rodado dentro do próprio cliente ({@code isDedicatedServer() == false}).
     */
    public static boolean isIntegrated(MinecraftServer server) {
        // A null server counts as not integrated.
        return server != null && !server.isDedicatedServer();
    }

    /** Atalho: resolve o server do jogador e decide se o mundo local está ativo. */
    public static boolean isIntegrated(ServerPlayer player) {
        return isIntegrated(serverOf(player));
    }

    public static String mode(MinecraftServer server) {
        // A null server falls through to DEDICATED, because isIntegrated returns false for it.
        return isIntegrated(server) ? INTEGRATED : DEDICATED;
    }

    public static String mode(ServerPlayer player) {
        return mode(serverOf(player));
    }
}
