package br.com.torsania.truperpg.storage;

import br.com.torsania.truperpg.TrupeConfig;
import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.api.TrupeApiClient;

import com.google.gson.JsonObject;

import net.minecraft.server.MinecraftServer;

/**
 * Sincronizacao inicial site → SQLite local (config de evolucao, config RPG e jogadores).
 */
public final class GameSqliteSyncService {
    private final MinecraftServer server;

    public GameSqliteSyncService(MinecraftServer server) {
        this.server = server;
    }

    /**
     * The fetch and the write run on their own thread; onReady always runs afterwards on the
     * server thread, whether the sync worked or not.
     */
    public void startInitialSync(Runnable onReady) {
        Thread thread = new Thread(() -> {
            try {
                syncFromSite();
            } finally {
                server.execute(onReady);
            }
        }, "trupe-sqlite-sync");
        thread.setDaemon(true);
        thread.start();
    }

    private void syncFromSite() {
        String token = TrupeConfig.API_TOKEN.get();
        if (token == null || token.isBlank()) {
            TrupeRpg.LOGGER.warn("apiToken vazio — sincronizacao inicial do SQLite ignorada.");
            return;
        }
        try {
            TrupeApiClient api = TrupeApiClient.forServer(server, token);
            JsonObject payload = api.fetchGameSyncPayload();
            if (payload == null) {
                TrupeRpg.LOGGER.warn("Site indisponivel — SQLite local mantido sem sincronizar.");
                return;
            }
            int players = GameSqliteStore.applySyncPayload(TrupeServerPaths.gameDatabasePath(), payload);
            TrupeRpg.LOGGER.info("SQLite sincronizado com o site ({} jogadores).", players);
        } catch (Exception e) {
            TrupeRpg.LOGGER.error("Falha na sincronizacao inicial do SQLite: {}", e.getMessage());
        }
    }
}
