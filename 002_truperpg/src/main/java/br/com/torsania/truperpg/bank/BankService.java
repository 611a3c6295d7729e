/*
 * Links bank requests from players to a remote web API. Each entry point reads the configured API
 * token, builds a TrupeApiClient for the player's server and makes an async call. Its callback is
 * re-posted to the server thread with execute before any player access or packet send. Results go
 * back as payloads: raw bank JSON to open the screen, an action result carrying a message and
 * refreshed bank JSON, or search results JSON. A successful transfer also toasts the sender and,
 * if online, the receiver.
 */
package br.com.torsania.truperpg.bank;

import br.com.torsania.truperpg.TrupeConfig;
import br.com.torsania.truperpg.TrupeNotify;
import br.com.torsania.truperpg.TrupeServerMode;
import br.com.torsania.truperpg.api.TrupeApiClient;
import br.com.torsania.truperpg.console.CriticalAnalysisLog;
import br.com.torsania.truperpg.moderation.ModerationPlayerLookup;
import br.com.torsania.truperpg.network.TrupePayloads;

import com.google.gson.JsonObject;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class BankService {
    private BankService() {}

    public static void openBank(ServerPlayer player) {
        String token = TrupeConfig.API_TOKEN.get();
        // With no token, nothing is sent to the client. The problem is only recorded in
        // CriticalAnalysisLog.
        if (token == null || token.isBlank()) {
            CriticalAnalysisLog.record(player, "Banco", "Mod nao configurado: defina apiToken em truperpg-server.toml");
            return;
        }
        TrupeApiClient api = TrupeApiClient.forServer(TrupeServerMode.serverOf(player), token);
        api.fetchBankAsync(player.getUUID(), player.getGameProfile().name(), bankJson ->
                player.level().getServer().execute(() -> {
                    if (bankJson == null) {
                        CriticalAnalysisLog.record(player, "Banco", "Nao foi possivel carregar o banco. Verifique a conexao com o site.");
                        return;
                    }
                    PacketDistributor.sendToPlayer(player, new TrupePayloads.OpenBankPayload(bankJson),
                            new CustomPacketPayload[0]);
                }));
    }

    public static void handleTransferRequest(TrupePayloads.BankTransferPayload payload, IPayloadContext context) {
        // Payloads without a server player context are ignored silently.
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }
        String token = TrupeConfig.API_TOKEN.get();
        if (token == null || token.isBlank()) {
            sendResult(player, false, "Mod nao configurado.", null);
            return;
        }
        // Null fields become empty strings and values are trimmed, so whitespace-only input counts
        // as blank. The amount is passed on as text and is not parsed here.
        String receiver = payload.receiverQuery() == null ? "" : payload.receiverQuery().trim();
        String amount = payload.amount() == null ? "" : payload.amount().trim();
        String note = payload.note() == null ? "" : payload.note().trim();
        if (receiver.isBlank()) {
            sendResult(player, false, "Informe o destinatario.", null);
            return;
        }
        if (amount.isBlank()) {
            sendResult(player, false, "Informe o valor.", null);
            return;
        }
        TrupeApiClient api = TrupeApiClient.forServer(TrupeServerMode.serverOf(player), token);
        api.transferBankAsync(
                player.getUUID(),
                player.getGameProfile().name(),
                receiver,
                payload.receiverId(),
                amount,
                note,
                response -> player.level().getServer().execute(() -> {
                    if (response == null) {
                        sendResult(player, false, "Erro de conexao com o site.", null);
                        return;
                    }
                    // ok is true only when the key exists and holds true. A missing "ok" counts as
                    // failure.
                    boolean ok = response.has("ok") && response.get("ok").getAsBoolean();
                    // Message priority is "message", then "error", then a default chosen by ok.
                    // For example, {"ok":false,"error":"x"} yields "x".
                    String message = response.has("message")
                            ? response.get("message").getAsString()
                            : response.has("error")
                                    ? response.get("error").getAsString()
                                    : ok ? "Transferencia concluida." : "Falha na transferencia.";
                    // A null result here is turned into an empty string by sendResult.
                    String bankJson = BankCatalog.extractBankJson(response);
                    sendResult(player, ok, message, bankJson);
                    // Success toasts the sender and tries to notify the receiver. Failure is
                    // logged instead of toasted.
                    if (ok) {
                        TrupeNotify.toast(player, message);
                        notifyTransferReceiver(player, response);
                    } else {
                        CriticalAnalysisLog.record(player, "Banco", message);
                    }
                }));
    }

    public static void handleSearchRequest(TrupePayloads.BankSearchPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }
        String query = payload.query() == null ? "" : payload.query().trim();
        // Queries shorter than 2 characters after trimming ("a " becomes "a") get an ok empty list
        // without an API call.
        if (query.length() < 2) {
            sendSearchResult(player, "{\"ok\":true,\"results\":[]}");
            return;
        }
        String token = TrupeConfig.API_TOKEN.get();
        if (token == null || token.isBlank()) {
            // A missing token is reported as ok:false with no results, not as an error message.
            sendSearchResult(player, "{\"ok\":false,\"results\":[]}");
            return;
        }
        TrupeApiClient api = TrupeApiClient.forServer(TrupeServerMode.serverOf(player), token);
        api.searchBankRecipientsAsync(
                player.getUUID(),
                player.getGameProfile().name(),
                query,
                json -> player.level().getServer().execute(() ->
                        sendSearchResult(player, json == null ? "{\"ok\":false,\"results\":[]}" : json)));
    }

    private static void sendSearchResult(ServerPlayer player, String json) {
        PacketDistributor.sendToPlayer(player, new TrupePayloads.BankSearchResultPayload(json == null ? "" : json),
                new CustomPacketPayload[0]);
    }

    /**
     * Null message and bankJson are sent as empty strings.
     */
    private static void sendResult(ServerPlayer player, boolean ok, String message, String bankJson) {
        PacketDistributor.sendToPlayer(player, new TrupePayloads.BankActionResultPayload(
                ok,
                message == null ? "" : message,
                bankJson == null ? "" : bankJson), new CustomPacketPayload[0]);
    }

    /**
     * The receiver is found by the Minecraft name in the response. Nothing is sent if the server
     * is null, the name is missing, the receiver is offline or the receiver is the sender.
     */
    private static void notifyTransferReceiver(ServerPlayer sender, JsonObject response) {
        MinecraftServer server = sender.level().getServer();
        if (server == null) {
            return;
        }
        String mcName = readJsonString(response, "receiver_minecraft_username");
        if (mcName.isBlank()) {
            return;
        }
        ServerPlayer receiver = ModerationPlayerLookup.findOnline(server, mcName);
        if (receiver == null || receiver == sender) {
            return;
        }
        String senderName = readJsonString(response, "sender_name");
        if (senderName.isBlank()) {
            // Falls back to the sender's own profile name when the response has no sender_name.
            senderName = sender.getGameProfile().name();
        }
        String amountLabel = readJsonString(response, "amount_label");
        if (amountLabel.isBlank()) {
            // A formatted amount_label is preferred, then the raw amount.
            amountLabel = readJsonString(response, "amount");
        }
        // For example, amount_label "50" and sender_name "A" give "Voce recebeu 50 de A.". With no
        // amount, only the sender is named.
        String message = amountLabel.isBlank()
                ? "Voce recebeu uma transferencia de " + senderName + "."
                : "Voce recebeu " + amountLabel + " de " + senderName + ".";
        TrupeNotify.toast(receiver, message);
    }

    /**
     * Returns "" for a null object, a missing key or a JSON null, so callers can test with
     * isBlank.
     */
    private static String readJsonString(JsonObject json, String key) {
        if (json == null || !json.has(key) || json.get(key).isJsonNull()) {
            return "";
        }
        return json.get(key).getAsString();
    }
}
