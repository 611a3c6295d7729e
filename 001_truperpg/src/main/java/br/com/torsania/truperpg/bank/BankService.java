/*
 * Server-side handlers for the bank: opening it, transferring money and searching for recipients.
 * Each handler checks the configured API token, then calls the site through TrupeApiClient with a
 * callback. That callback queues its work on the server thread with execute before it sends
 * payloads or looks up players. Replies go back as OpenBankPayload, BankActionResultPayload or
 * BankSearchResultPayload, with null strings replaced by "". A successful transfer toasts the
 * sender and, when online, the receiver; a failed open or transfer is written to
 * CriticalAnalysisLog.
 */
package br.com.torsania.truperpg.bank;

import br.com.torsania.truperpg.TrupeConfig;
import br.com.torsania.truperpg.TrupeNotify;
import br.com.torsania.truperpg.TrupeServerMode;
import br.com.torsania.truperpg.api.TrupeApiClient;
import br.com.torsania.truperpg.console.CriticalAnalysisLog;
import br.com.torsania.truperpg.network.TrupePayloads;

import com.google.gson.JsonObject;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

public final class BankService {
    private BankService() {}

    public static void openBank(ServerPlayer player) {
        String token = TrupeConfig.API_TOKEN.get();
        if (token == null || token.isBlank()) {
            CriticalAnalysisLog.record(player, "Banco", "Mod nao configurado: defina apiToken em truperpg-server.toml");
            return;
        }

        TrupeApiClient api = TrupeApiClient.forServer(TrupeServerMode.serverOf(player), token);
        api.fetchBankAsync(player.getUUID(), player.getGameProfile().name(), bankJson -> player.level().getServer().execute(() -> {
            // A null means the fetch failed. The failure is only logged and no payload is sent, so
            // nothing reaches the client.
            if (bankJson == null) {
                CriticalAnalysisLog.record(player, "Banco", "Nao foi possivel carregar o banco. Verifique a conexao com o site.");
                return;
            }
            PacketDistributor.sendToPlayer(player, new TrupePayloads.OpenBankPayload(bankJson));
        }));
    }

    public static void handleTransferRequest(TrupePayloads.BankTransferPayload payload, net.neoforged.neoforge.network.handling.IPayloadContext context) {
        // Payloads that do not come from a server-side player are dropped.
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }
        String token = TrupeConfig.API_TOKEN.get();
        if (token == null || token.isBlank()) {
            sendResult(player, false, "Mod nao configurado.", null);
            return;
        }

        // Null fields become "" and surrounding spaces are trimmed. The amount stays text and is
        // handed to the API without being parsed here.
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
                    // The message is chosen in this order: the site's "message", then its "error",
                    // then a default based on ok. For example, {"ok":false} gives "Falha na
                    // transferencia.".
                    boolean ok = response.has("ok") && response.get("ok").getAsBoolean();
                    String message = response.has("message")
                            ? response.get("message").getAsString()
                            : response.has("error")
                                    ? response.get("error").getAsString()
                                    : ok
                                            ? "Transferencia concluida."
                                            : "Falha na transferencia.";
                    // When the response carries bank data, the updated account travels in the same
                    // result payload.
                    String bankJson = BankCatalog.extractBankJson(response);
                    sendResult(player, ok, message, bankJson);
                    if (ok) {
                        TrupeNotify.toast(player, message);
                        // The receiver is notified only after the sender's result has been sent,
                        // and only for a successful transfer.
                        notifyTransferReceiver(player, response);
                    } else {
                        CriticalAnalysisLog.record(player, "Banco", message);
                    }
                })
        );
    }

    public static void handleSearchRequest(TrupePayloads.BankSearchPayload payload, net.neoforged.neoforge.network.handling.IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }
        String query = payload.query() == null ? "" : payload.query().trim();
        // A query shorter than two characters, such as "a", is answered with an empty successful
        // list without calling the API.
        if (query.length() < 2) {
            sendSearchResult(player, "{\"ok\":true,\"results\":[]}");
            return;
        }
        String token = TrupeConfig.API_TOKEN.get();
        if (token == null || token.isBlank()) {
            // A missing token or a failed call gets "ok":false, which
            // BankCatalog.parseSearchResults reads as an empty list.
            sendSearchResult(player, "{\"ok\":false,\"results\":[]}");
            return;
        }
        TrupeApiClient api = TrupeApiClient.forServer(TrupeServerMode.serverOf(player), token);
        api.searchBankRecipientsAsync(
                player.getUUID(),
                player.getGameProfile().name(),
                query,
                json -> player.level().getServer().execute(() ->
                        sendSearchResult(player, json == null ? "{\"ok\":false,\"results\":[]}" : json)
                )
        );
    }

    private static void sendSearchResult(ServerPlayer player, String json) {
        PacketDistributor.sendToPlayer(player, new TrupePayloads.BankSearchResultPayload(json == null ? "" : json));
    }

    private static void sendResult(ServerPlayer player, boolean ok, String message, String bankJson) {
        PacketDistributor.sendToPlayer(
                player,
                new TrupePayloads.BankActionResultPayload(ok, message == null ? "" : message, bankJson == null ? "" : bankJson)
        );
    }

    /**
     * The receiver's Minecraft name comes from the transfer response. Nothing happens if it is
     * blank, if that player is offline, or if it resolves to the sender. The amount text falls
     * back from amount_label to amount. When both are blank, the toast leaves out the amount,
     * giving for example "Voce recebeu moedas de Ana.".
     */
    private static void notifyTransferReceiver(ServerPlayer sender, JsonObject response) {
        var server = sender.level().getServer();
        if (server == null) {
            return;
        }
        String mcName = readJsonString(response, "receiver_minecraft_username");
        if (mcName.isBlank()) {
            return;
        }
        ServerPlayer receiver = br.com.torsania.truperpg.moderation.ModerationPlayerLookup.findOnline(server, mcName);
        if (receiver == null || receiver == sender) {
            return;
        }
        String senderName = readJsonString(response, "sender_name");
        if (senderName.isBlank()) {
            senderName = sender.getGameProfile().name();
        }
        String amountLabel = readJsonString(response, "amount_label");
        if (amountLabel.isBlank()) {
            amountLabel = readJsonString(response, "amount");
        }
        String message = amountLabel.isBlank()
                ? "Voce recebeu moedas de " + senderName + "."
                : "Voce recebeu " + amountLabel + " moedas de " + senderName + ".";
        TrupeNotify.toast(receiver, message);
    }

    /**
     * This uses the same rules as BankCatalog's readString: absent keys and JSON null both read as
     * "".
     */
    private static String readJsonString(JsonObject json, String key) {
        return json == null || !json.has(key) || json.get(key).isJsonNull() ? "" : json.get(key).getAsString();
    }
}
