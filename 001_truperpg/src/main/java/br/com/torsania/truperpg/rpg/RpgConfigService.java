/*
 * Loads the RPG settings snapshot from the local SQLite game database, keeps it as the cached
 * settings and pushes it to clients as a sync payload. One instance is published through bind and
 * read by RpgConfig. start does the first load, loadFromLocalSqlite can be called again to reload,
 * and stop returns to defaults. Until a load has run, syncPlayer sends nothing.
 */
package br.com.torsania.truperpg.rpg;

import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.network.TrupePayloads;
import br.com.torsania.truperpg.storage.GameSqliteStore;
import br.com.torsania.truperpg.storage.TrupeServerPaths;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Aplica snapshot RPG do SQLite local e broadcast para clientes.
 */
public final class RpgConfigService {
    private static RpgConfigService instance;

    private final MinecraftServer server;
    /**
     * Both fields are volatile, so threads other than the loader see the latest snapshot and
     * loaded flag.
     */
    private volatile RpgSettings cached = RpgSettings.defaults();
    private volatile boolean loaded;

    public RpgConfigService(MinecraftServer server) {
        this.server = server;
    }

    public static RpgConfigService getInstance() {
        return instance;
    }

    public static void bind(RpgConfigService service) {
        instance = service;
    }

    public static void clear() {
        instance = null;
    }

    public void start() {
        loadFromLocalSqlite();
    }

    /**
     * Resets to defaults and blocks syncPlayer until the next load. Removing the bound instance is
     * left to clear.
     */
    public void stop() {
        cached = RpgSettings.defaults();
        loaded = false;
    }

    public RpgSettings getCached() {
        return cached;
    }

    public void syncPlayer(ServerPlayer player) {
        if (player == null || !loaded) {
            return;
        }
        PacketDistributor.sendToPlayer(
            player,
            new TrupePayloads.RpgSyncPayload(RpgSettings.toSyncJson(cached)),
            new CustomPacketPayload[0]
        );
    }

    /**
     * If reading or parsing fails, defaults are used, still marked as loaded and broadcast, so
     * clients get a snapshot either way. Both paths clear the local player store's config cache.
     */
    public void loadFromLocalSqlite() {
        try {
            String snapshotJson = GameSqliteStore.readRpgConfigJson(TrupeServerPaths.gameDatabasePath());
            cached = RpgSettings.parse(snapshotJson);
            loaded = true;
            PlayerRpgLocalStore.invalidateConfigCache();
            broadcastToOnlinePlayers();
            TrupeRpg.LOGGER.info("Config RPG carregada do SQLite local (sync MySQL).");
        } catch (Exception error) {
            TrupeRpg.LOGGER.warn("Config RPG: falha ao ler SQLite local \u2014 usando padrao.", error);
            cached = RpgSettings.defaults();
            loaded = true;
            PlayerRpgLocalStore.invalidateConfigCache();
            broadcastToOnlinePlayers();
        }
    }

    private void broadcastToOnlinePlayers() {
        // The JSON is built before the task is scheduled. The task therefore sends the snapshot
        // current at this call, even if cached changes before it runs on the server thread.
        String syncJson = RpgSettings.toSyncJson(cached);
        server.execute(() -> {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                PacketDistributor.sendToPlayer(
                    player,
                    new TrupePayloads.RpgSyncPayload(syncJson),
                    new CustomPacketPayload[0]
                );
            }
        });
    }
}
