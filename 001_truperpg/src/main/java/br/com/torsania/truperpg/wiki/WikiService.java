/*
 * Server side of the wiki GUI: openWiki fetches the catalog and sends its raw JSON to the player,
 * and handleActionRequest answers the client's detail and topic requests. Each answer is a
 * WikiActionResultPayload with an ok flag, a message, the name of the view the client should show
 * and the raw JSON, which is forwarded without parsing. Both entry points check the API token
 * first and build a new TrupeApiClient for each request. The asynchronous callbacks are handed to
 * the server's execute, so packets are sent from the server thread.
 */
package br.com.torsania.truperpg.wiki;

import br.com.torsania.truperpg.TrupeConfig;
import br.com.torsania.truperpg.TrupeNotify;
import br.com.torsania.truperpg.api.TrupeApiClient;
import br.com.torsania.truperpg.network.TrupePayloads;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Wiki — GUI com hierarquia (catálogo → wiki → tópico), com os dados
 * buscados na API do site.
 */
public final class WikiService {

    private WikiService() {}

    public static void openWiki(ServerPlayer player) {
        String apiToken = TrupeConfig.API_TOKEN.get();
        if (apiToken == null || apiToken.isBlank()) {
            // Without a token no request is made, and the player only sees an action bar message.
            TrupeNotify.actionBar(player, "Mod nao configurado: defina apiToken em truperpg-server.toml");
            return;
        }
        TrupeApiClient api = new TrupeApiClient(TrupeConfig.API_URL.get(), apiToken);
        // execute queues the callback on the server thread; a null JSON stands for a failed fetch.
        api.fetchWikiCatalogAsync(catalogJson -> player.level().getServer().execute(() -> {
            if (catalogJson == null) {
                TrupeNotify.actionBar(player, "Nao foi possivel carregar a wiki. Verifique a conexao com o site.");
                return;
            }
            // The raw catalog JSON goes to the client as is.
            PacketDistributor.sendToPlayer(player, new TrupePayloads.OpenWikiPayload(catalogJson));
        }));
    }

    public static void handleActionRequest(TrupePayloads.WikiActionPayload payload, IPayloadContext context) {
        // Requests that do not come from a server player are dropped without an answer.
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }
        String apiToken = TrupeConfig.API_TOKEN.get();
        if (apiToken == null || apiToken.isBlank()) {
            // Failures name the view the client should fall back to; here it is "catalog".
            sendResult(player, false, "Mod nao configurado.", "catalog", "");
            return;
        }

        // The action is trimmed and lowercased, so " Detail " becomes "detail"; slugs are only
        // trimmed and keep their case. A null field becomes "".
        String action = payload.action() == null ? "" : payload.action().trim().toLowerCase();
        String wikiSlug = payload.wikiSlug() == null ? "" : payload.wikiSlug().trim();
        String topicSlug = payload.topicSlug() == null ? "" : payload.topicSlug().trim();
        TrupeApiClient api = new TrupeApiClient(TrupeConfig.API_URL.get(), apiToken);

        switch (action) {
            case "detail" -> {
                // A blank slug fails at once without calling the API.
                if (wikiSlug.isBlank()) {
                    sendResult(player, false, "Wiki invalida.", "catalog", "");
                    return;
                }
                api.fetchWikiDetailAsync(wikiSlug, detailJson -> player.level().getServer().execute(() -> {
                    if (detailJson == null) {
                        sendResult(player, false, "Wiki nao encontrada.", "catalog", "");
                        return;
                    }
                    sendResult(player, true, "", "detail", detailJson);
                }));
            }
            case "topic" -> {
                if (wikiSlug.isBlank() || topicSlug.isBlank()) {
                    // A topic failure sends the client back to the "detail" view instead of the
                    // catalog.
                    sendResult(player, false, "Topico invalido.", "detail", "");
                    return;
                }
                api.fetchWikiTopicAsync(wikiSlug, topicSlug, topicJson -> player.level().getServer().execute(() -> {
                    if (topicJson == null) {
                        sendResult(player, false, "Topico nao encontrado.", "detail", "");
                        return;
                    }
                    sendResult(player, true, "", "topic", topicJson);
                }));
            }
            // Any other action, including "", gets an error result that returns to the catalog.
            default -> sendResult(player, false, "Acao invalida.", "catalog", "");
        }
    }

    /**
     * Null strings are replaced with "" so the payload never carries null fields.
     */
    private static void sendResult(ServerPlayer player, boolean ok, String message, String view, String json) {
        PacketDistributor.sendToPlayer(player, new TrupePayloads.WikiActionResultPayload(
                ok,
                message == null ? "" : message,
                view == null ? "" : view,
                json == null ? "" : json));
    }
}
