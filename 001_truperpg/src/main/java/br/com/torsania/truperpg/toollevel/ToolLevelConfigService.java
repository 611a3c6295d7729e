/*
 * Holds the server's evolution settings, read from the local SQLite game database, and pushes them
 * to clients as a JSON sync payload. One instance is registered through bind so the static
 * ToolLevelConfig can reach it. start loads the settings and broadcasts them, syncPlayer sends
 * them to one player, and stop resets to defaults.
 */
package br.com.torsania.truperpg.toollevel;

import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.network.TrupePayloads;
import br.com.torsania.truperpg.storage.GameSqliteStore;
import br.com.torsania.truperpg.storage.TrupeServerPaths;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ToolLevelConfigService {
    /**
     * Static holder set by bind and cleared by clear; the constructor does not register the
     * instance.
     */
    private static ToolLevelConfigService instance;

    private final MinecraftServer server;
    /**
     * Volatile, so a replaced snapshot is visible to readers on any thread.
     */
    private volatile ToolLevelSettings cached = ToolLevelSettings.defaults();
    /**
     * False until the first load attempt finishes; syncPlayer sends nothing before then.
     */
    private volatile boolean loaded;

    public ToolLevelConfigService(MinecraftServer server) {
        this.server = server;
    }

    public static ToolLevelConfigService getInstance() {
        return instance;
    }

    public static void bind(ToolLevelConfigService service) {
        instance = service;
    }

    public static void clear() {
        instance = null;
    }

    public void start() {
        loadFromLocalSqlite();
    }

    public void stop() {
        // loaded goes back to false, so syncPlayer stays silent until the next load.
        cached = ToolLevelSettings.defaults();
        loaded = false;
    }

    public ToolLevelSettings getCached() {
        return cached;
    }

    public void syncPlayer(ServerPlayer player) {
        if (player == null || !loaded) {
            return;
        }

        PacketDistributor.sendToPlayer(player,
                new TrupePayloads.EvolutionSyncPayload(ToolLevelSettings.toSyncJson(cached)));
    }

    public void loadFromLocalSqlite() {
        try {
            String json = GameSqliteStore.readEvolutionConfigJson(TrupeServerPaths.gameDatabasePath());
            // A parse failure lands in the catch block as well, the same as a read failure.
            cached = ToolLevelSettings.parse(json);
            loaded = true;
            broadcastToOnlinePlayers();
            TrupeRpg.LOGGER.info("Config Evolucao carregada do SQLite local (sync MySQL).");
        } catch (Exception error) {
            TrupeRpg.LOGGER.warn("Config Evolucao: falha ao ler SQLite local — usando padrao.", error);
            // After a failure, loaded is still set, so later syncPlayer calls send the defaults,
            // but nothing is broadcast to players already online.
            cached = ToolLevelSettings.defaults();
            loaded = true;
        }
    }

    private void broadcastToOnlinePlayers() {
        // The JSON is built once on the calling thread; the sends happen on the server thread.
        String syncJson = ToolLevelSettings.toSyncJson(cached);
        server.execute(() -> {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                PacketDistributor.sendToPlayer(player,
                        new TrupePayloads.EvolutionSyncPayload(syncJson));
            }
        });
    }
}
