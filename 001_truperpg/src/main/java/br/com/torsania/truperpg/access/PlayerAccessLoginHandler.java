/*
 * Checks each joining player's name and UUID against the API access gate on a non-integrated
 * server, and disconnects them when the result is not permitted. The check runs twice. During
 * connection negotiation it is queued through the event's enqueueWork; on login it runs directly
 * against the player's connection. Both paths do nothing unless the gate setting is exactly true,
 * and both disconnect with the misconfiguration text when the API token is blank. Both also
 * replace a null API result with AccessGateResult.verificationFailed() before reading its
 * permitted flag.
 */
package br.com.torsania.truperpg.access;

import br.com.torsania.truperpg.TrupeConfig;
import br.com.torsania.truperpg.TrupeServerMode;
import br.com.torsania.truperpg.api.TrupeApiClient;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerNegotiationEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Verifica cada nome na API ao entrar no servidor dedicado.
 */
public final class PlayerAccessLoginHandler {
    /**
     * Verificacao durante a negociacao da conexao; desconecta com a mensagem do gate.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onPlayerNegotiation(PlayerNegotiationEvent event) {
        // Boolean.TRUE.equals treats a null setting the same as disabled.
        if (!Boolean.TRUE.equals(TrupeConfig.ACCESS_GATE_ENABLED.get())) {
            return;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Skips integrated servers, and also the case where no server instance exists yet.
        if (server == null || !shouldEnforce(server)) {
            return;
        }

        GameProfile profile = event.getProfile();
        // A missing or blank profile name skips the check here, but the login handler below still
        // checks that player by the name on their game profile.
        if (profile == null || profile.name() == null || profile.name().isBlank()) {
            return;
        }

        String token = TrupeConfig.API_TOKEN.get();
        if (token == null || token.isBlank()) {
            event.enqueueWork(() -> disconnectIfConnected(event, AccessGateMessages.buildServerMisconfigured()));
            return;
        }

        // The API call and the decision run only when the event's queued work executes. The
        // disconnect therefore goes through disconnectIfConnected, because the connection may
        // already be closed by then.
        event.enqueueWork(() -> {
            TrupeApiClient api = new TrupeApiClient(TrupeConfig.API_URL.get(), token);
            TrupeApiClient.AccessGateResult access = api.checkAccessGate(profile.name(), profile.id());
            if (access == null) {
                access = TrupeApiClient.AccessGateResult.verificationFailed();
            }
            if (!access.permitted()) {
                disconnectIfConnected(event, AccessGateMessages.buildDisconnect(access));
            }
        });
    }

    /**
     * Verificacao no login do jogador.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!Boolean.TRUE.equals(TrupeConfig.ACCESS_GATE_ENABLED.get())) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !shouldEnforce(player.level().getServer())) {
            return;
        }
        String token = TrupeConfig.API_TOKEN.get();
        if (token == null || token.isBlank()) {
            player.connection.disconnect(AccessGateMessages.buildServerMisconfigured());
            return;
        }
        // Here the call runs synchronously inside the login event and passes the player's entity
        // UUID rather than the profile id.
        TrupeApiClient api = new TrupeApiClient(TrupeConfig.API_URL.get(), token);
        TrupeApiClient.AccessGateResult access = api.checkAccessGate(
                player.getGameProfile().name(),
                player.getUUID());
        if (access == null) {
            access = TrupeApiClient.AccessGateResult.verificationFailed();
        }
        if (!access.permitted()) {
            player.connection.disconnect(AccessGateMessages.buildDisconnect(access));
        }
    }

    /**
     * Avoids calling disconnect on a connection that closed between queuing the work and running
     * it.
     */
    private static void disconnectIfConnected(PlayerNegotiationEvent event, Component message) {
        if (event.getConnection().isConnected()) {
            event.getConnection().disconnect(message);
        }
    }

    private static boolean shouldEnforce(MinecraftServer server) {
        return server != null && !TrupeServerMode.isIntegrated(server);
    }
}
