package br.com.torsania.truperpg.sync;

import br.com.torsania.truperpg.TrupeConfig;
import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.api.TrupeApiClient;
import br.com.torsania.truperpg.delivery.MailboxCacheService;
import br.com.torsania.truperpg.doador.DoadorPlayerService;
import br.com.torsania.truperpg.hire.HirePartySyncWorker;
import br.com.torsania.truperpg.moderation.ModerationBanSync;
import br.com.torsania.truperpg.moderation.ModerationOnlineEnforcer;
import br.com.torsania.truperpg.shop.StoreIconRefreshWorker;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Ponte periodica com o site (pollIntervalSeconds): mochila e Doador dos jogadores online, pedidos
 * de icone da loja, bans do site e comandos enfileirados pelo painel.
 */
public final class SyncBridgeService {
    private final MinecraftServer server;
    private final StoreIconRefreshWorker storeIconRefreshWorker;
    private HirePartySyncWorker hirePartyWorker;
    private ScheduledExecutorService scheduler;

    public SyncBridgeService(MinecraftServer server) {
        this.server = server;
        this.storeIconRefreshWorker = new StoreIconRefreshWorker(server);
    }

    public void start() {
        if (scheduler != null) {
            return;
        }
        hirePartyWorker = new HirePartySyncWorker(server);
        scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "trupe-sync-bridge");
            t.setDaemon(true);
            return t;
        });
        int interval = TrupeConfig.POLL_INTERVAL_SECONDS.get();
        scheduler.scheduleWithFixedDelay(this::pollSafely, interval, interval, TimeUnit.SECONDS);
    }

    public void stop() {
        if (scheduler != null) {
            // Interrupts a poll waiting on the site or on the server thread.
            scheduler.shutdownNow();
            scheduler = null;
        }
    }

    public HirePartySyncWorker getHirePartyWorker() {
        return hirePartyWorker;
    }

    /**
     * A throw would cancel every later run of the scheduled task, so each cycle catches its own
     * errors.
     */
    private void pollSafely() {
        try {
            poll();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            TrupeRpg.LOGGER.warn("Falha na sincronizacao periodica com o site: {}", e.getMessage());
        }
    }

    private void poll() throws Exception {
        String token = TrupeConfig.API_TOKEN.get();
        if (token == null || token.isBlank()) {
            return;
        }

        // Snapshot, since this runs off the server thread while players join and leave.
        List<ServerPlayer> players = new ArrayList<>(server.getPlayerList().getPlayers());
        MailboxCacheService mailbox = TrupeRpg.getMailboxCacheService();
        DoadorPlayerService doador = TrupeRpg.getDoadorPlayerService();
        for (ServerPlayer player : players) {
            if (mailbox != null) {
                mailbox.refreshFromApiAsync(player.getUUID(), player.getGameProfile().name());
            }
            if (doador != null) {
                doador.refreshAfterGrant(player);
            }
        }

        storeIconRefreshWorker.pollSafely();
        ModerationOnlineEnforcer.scanOnlinePlayers(server);

        TrupeApiClient api = TrupeApiClient.forServer(server, token);
        JsonArray commands = api.fetchPendingServerCommands();
        if (commands == null) {
            return;
        }
        for (JsonElement element : commands) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject row = element.getAsJsonObject();
            long id = row.get("id").getAsLong();
            String command = row.get("command").getAsString();
            // The command runs on the server thread; this thread waits for it, then reports the
            // outcome, so the site hears back in queue order.
            CompletableFuture<ModerationBanSync.Result> outcome = new CompletableFuture<>();
            server.execute(() -> outcome.complete(runOnServerThread(command)));
            ModerationBanSync.Result result = outcome.get();
            api.reportServerCommandResult(id, result.success(), result.output());
        }
    }

    /**
     * Site bans and pardons go to ModerationBanSync. Any other command runs as the server inside
     * a RemoteCommandSilence scope, which collects its messages instead of printing them.
     */
    private ModerationBanSync.Result runOnServerThread(String command) {
        try {
            ModerationBanSync.Result handled = ModerationBanSync.tryHandle(server, command);
            if (handled != null) {
                return handled;
            }
            try (RemoteCommandSilence.Scope scope = RemoteCommandSilence.open()) {
                server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), command);
                return new ModerationBanSync.Result(!scope.failed(), scope.output());
            }
        } catch (Exception e) {
            TrupeRpg.LOGGER.warn("Falha ao executar comando do site '{}': {}", command, e.getMessage());
            return new ModerationBanSync.Result(false, "Erro ao executar comando: " + e.getMessage());
        }
    }
}
