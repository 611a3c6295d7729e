/*
 * Handles the server side of the RPG screen. Client action packets become changes in the local
 * player stores or remote API calls, and the server then reapplies stats, class effects and
 * evolution attributes and pushes the updated profile JSON back to the client. Most successful
 * mutations converge on handleMutationResponse, which fills in account fields, reapplies effects,
 * refreshes the HUD and replies with an action-result packet. Evolution resets and power purchases
 * call the API on a virtual thread and hop back to the server thread with server.execute, falling
 * back to a local wallet charge when the API does not answer ok. Admin commands share
 * runAdminMutation, notifyAdmin and applyTargetRpg, and the ranking path reads every stored level
 * off-thread and resolves names on the server thread.
 */
package br.com.torsania.truperpg.rpg;

import br.com.torsania.truperpg.TrupeConfig;
import br.com.torsania.truperpg.TrupeNotify;
import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.TrupeServerMode;
import br.com.torsania.truperpg.api.TrupeApiClient;
import br.com.torsania.truperpg.doador.DoadorBuffService;
import br.com.torsania.truperpg.entitynametag.EntityNametagSyncService;
import br.com.torsania.truperpg.evolution.EvolutionAttributeApplier;
import br.com.torsania.truperpg.evolution.EvolutionTreeRegistry;
import br.com.torsania.truperpg.network.TrupePayloads;
import br.com.torsania.truperpg.playerclass.ClassAbilitySelectionService;
import br.com.torsania.truperpg.playerclass.ClassAbilityService;
import br.com.torsania.truperpg.playerclass.ClassAuraOutlineHandler;
import br.com.torsania.truperpg.playerclass.ClassEffectApplier;
import br.com.torsania.truperpg.playerclass.ClassFeatureService;
import br.com.torsania.truperpg.playerclass.ClassPurchasablePowerCatalog;
import br.com.torsania.truperpg.playerclass.ClassPurchasedPowerService;
import br.com.torsania.truperpg.playerclass.ClassTreeRegistry;
import br.com.torsania.truperpg.playerclass.PlayerClassLocalStore;
import br.com.torsania.truperpg.storage.GameSqliteStore;
import br.com.torsania.truperpg.storage.TrupeServerPaths;
import br.com.torsania.truperpg.sync.RemoteCommandSilence;
import br.com.torsania.truperpg.sync.TrupeSilentCommands;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.sql.SQLException;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Has no fields and only static methods; the private constructor keeps it from being instantiated.
 */
public final class RpgService {
    private RpgService() {
    }

    /**
     * Opening the screen is the same as delivering the profile: deliverProfile applies every gate
     * and sends the open packet only when all of them pass.
     */
    public static void openRpg(ServerPlayer player) {
        deliverProfile(player);
    }

    /**
     * Drops packets whose sender is not a ServerPlayer. Only "refresh", "open", "ranking" and
     * "use_class_ability" are dispatched before the general link check, so every other action,
     * including unknown ones, first requires a linked account.
     */
    public static void handleActionRequest(TrupePayloads.RpgActionPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        
        // Actions are matched after trimming and lower-casing with Locale.ROOT, so " Refresh "
        // selects refresh. A null action becomes empty, matches no case, and ends as "Acao
        // invalida." for a linked player.
        String action = payload.action() == null ? "" : payload.action().trim().toLowerCase(Locale.ROOT);
        if ("refresh".equals(action)) {
            refreshProfile(player);
            return;
        }
        if ("open".equals(action)) {
            openRpg(player);
            return;
        }
        
        if ("ranking".equals(action)) {
            sendRankingToPlayer(player);
            return;
        }

        // Class abilities - local execution, fails silently when the account is not linked
        if ("use_class_ability".equals(action)) {
            // An unlinked player gets a failure with an empty message here, unlike the
            // text-bearing link error used for the other mutating actions below.
            TrupeApiClient.PlayerProfile link = PlayerLinkCache.resolveBlocking(player);
            if (!link.linked()) {
                sendResult(player, false, "", null);
                return;
            }
            try {
                // A response without ok=true and any thrown exception both produce a failure with
                // an empty message. A successful use passes an empty success message, so the
                // client shows no text either way.
                JsonObject response = ClassAbilityService.use(player, payload.stat());
                if (!response.has("ok") || !response.get("ok").getAsBoolean()) {
                    sendResult(player, false, "", null);
                    return;
                }
                handleMutationResponse(player, response.toString(), "");
            } catch (Exception e) {
                sendResult(player, false, "", null);
            }
            return;
        }

        // Account linking check
        TrupeApiClient.PlayerProfile link = PlayerLinkCache.resolveBlocking(player);
        // Because unknown actions also reach this check, an unlinked player sending an unknown
        // action sees the linking error rather than "Acao invalida."
        if (!link.linked()) {
            sendResult(player, false, "Conta nao vinculada.", null);
            return;
        }

        // Site API Actions
        if ("reset_evolution".equals(action)) {
            // Returns at once; the reply is sent later from the server thread once the remote
            // reset call has finished.
            resetEvolutionAsync(player);
            return;
        }
        if ("purchase_class_power".equals(action)) {
            purchaseClassPowerAsync(player, payload.stat());
            return;
        }
        if ("select_class_ability".equals(action)) {
            // Always answers ok with no profile attached, whatever the selection service did with
            // the value.
            ClassAbilitySelectionService.setSelected(player, payload.stat());
            sendResult(player, true, "", null);
            return;
        }
        
        // Local store actions
        try {
            // Stays null when no case matches, because the arrow switch has no default branch; the
            // null check below turns that into the invalid-action reply.
            JsonObject response = null;
            switch (action) {
                case "allocate" -> response = PlayerRpgLocalStore.allocate(player.getUUID(), payload.stat(), payload.amount());
                case "select_kind" -> response = PlayerRpgLocalStore.selectKind(player.getUUID(), payload.stat());
                case "unlock" -> {
                    // Amounts of 2 or more use the bulk unlock. Amounts of 1, 0 or below unlock a
                    // single node.
                    if (payload.amount() > 1) {
                        response = PlayerRpgLocalStore.unlockBulk(player.getUUID(), payload.stat(), payload.amount());
                    } else {
                        response = PlayerRpgLocalStore.unlock(player.getUUID(), payload.stat());
                    }
                }
                // A refund amount of zero or below is treated as one; for example, amount -3
                // refunds one point.
                case "refund" -> response = PlayerRpgLocalStore.refund(player.getUUID(), payload.stat(), payload.amount() <= 0 ? 1 : payload.amount());
                case "select_race" -> response = PlayerClassLocalStore.selectRace(player.getUUID(), payload.stat());
                case "select_line" -> response = PlayerClassLocalStore.selectLine(player.getUUID(), payload.stat());
                case "evolve_class" -> response = PlayerClassLocalStore.evolve(player.getUUID());
            }
            
            if (response == null) {
                sendResult(player, false, "Acao invalida.", null);
                return;
            }

            // The site is told about an unlock only after the local store reports ok and the node
            // id is non-blank. The call is fire-and-forget, so the reply below never waits for it
            // or depends on it.
            if ("unlock".equals(action) && response.has("ok") && response.get("ok").getAsBoolean()
                    && payload.stat() != null && !payload.stat().isBlank()) {
                // The count comes from the store's bulk_count rather than the requested amount.
                // For example, requesting 5 with bulk_count 3 reports exactly three tiers.
                if (response.has("bulk_count") && response.get("bulk_count").getAsInt() > 1) {
                    syncUnlockBulkToSiteAsync(player, payload.stat(), response.get("bulk_count").getAsInt());
                } else {
                    syncUnlockToSiteAsync(player, payload.stat());
                }
            }

            // The success text is looked up by action name. Any error or missing ok in the store
            // response is turned into a failure inside handleMutationResponse.
            handleMutationResponse(player, response.toString(), successMessage(action));
        } catch (Exception e) {
            sendResult(player, false, "Erro ao atualizar RPG.", null);
        }
    }

    /**
     * Silently does nothing without an API token, player or node id. The completion callback
     * discards the result, so the local unlock stands whatever the site answers.
     */
    private static void syncUnlockToSiteAsync(ServerPlayer player, String nodeId) {
        String token = TrupeConfig.API_TOKEN.get();
        if (token == null || token.isBlank() || player == null || nodeId == null || nodeId.isBlank()) return;
        var api = TrupeApiClient.forServer(TrupeServerMode.serverOf(player), token);
        api.unlockRpgNodeAsync(player.getUUID(), player.getGameProfile().name(), nodeId, ok -> {});
    }

    /**
     * Reports a bulk unlock as one single-node unlock per tier, ending at the anchor tier.
     */
    private static void syncUnlockBulkToSiteAsync(ServerPlayer player, String anchorNodeId, int bulkCount) {
        if (player == null || anchorNodeId == null || anchorNodeId.isBlank() || bulkCount <= 1) return;
        // The anchor is trimmed, lower-cased and migrated before parsing, so the branch and tier
        // lookups see the normalized id.
        String anchor = EvolutionTreeRegistry.migrateNodeId(anchorNodeId.trim().toLowerCase(Locale.ROOT));
        String branchId = EvolutionTreeRegistry.branchIdFromNodeId(anchor);
        // When no branch id can be derived, the anchor alone is reported as a single unlock.
        if (branchId == null) {
            syncUnlockToSiteAsync(player, anchor);
            return;
        }
        EvolutionTreeRegistry.BranchTier parsed = EvolutionTreeRegistry.parseBranchTierPublic(anchor);
        // Worked example: anchor tier 5 with bulkCount 3 gives start 3 and end 5, sending
        // branch:3, branch:4 and branch:5. If the tier cannot be parsed, the end tier falls back
        // to bulkCount, so 3 gives tiers 1 to 3.
        int endTier = parsed != null ? parsed.tier() : bulkCount;
        // Math.max clamps the start at tier 1. For example, anchor tier 2 with bulkCount 4 yields
        // max(1, -1) = 1, so only tiers 1 and 2 are sent.
        int startTier = Math.max(1, endTier - bulkCount + 1);
        for (int tier = startTier; tier <= endTier; tier++) {
            syncUnlockToSiteAsync(player, branchId + ":" + tier);
        }
    }

    /**
     * Fails immediately with "Mod nao configurado." when no token is set. Otherwise, the blocking
     * reset request runs on a virtual thread and every store and player update is posted back to
     * the server thread.
     */
    private static void resetEvolutionAsync(ServerPlayer player) {
        String token = TrupeConfig.API_TOKEN.get();
        if (token == null || token.isBlank()) {
            sendResult(player, false, "Mod nao configurado.", null);
            return;
        }
        // Server, username and API client are captured before the thread starts; the lambdas below
        // use these copies.
        MinecraftServer server = player.level().getServer();
        String username = player.getGameProfile().name();
        var api = TrupeApiClient.forServer(TrupeServerMode.serverOf(player), token);
        Thread.startVirtualThread(() -> {
            JsonObject apiResponse = api.resetRpgEvolutionTree(player.getUUID(), username);
            server.execute(() -> {
                try {
                    // A null response, a missing ok field and ok=false all count as an API failure
                    // and select the local-wallet fallback.
                    boolean apiOk = apiResponse != null && apiResponse.has("ok") && apiResponse.get("ok").getAsBoolean();
                    if (!apiOk) {
                        // The API's error text is kept only as a second choice, used when the
                        // local fallback fails without an error of its own.
                        String apiError = apiResponse != null && apiResponse.has("error")
                                ? apiResponse.get("error").getAsString() : null;
                        TrupeApiClient.PlayerProfile link = PlayerLinkCache.resolveBlocking(player);
                        if (!link.linked()) {
                            sendResult(player, false, "Conta nao vinculada.", null);
                            return;
                        }
                        // The fallback reset is charged against the coin balance carried by the
                        // account link.
                        JsonObject local = PlayerRpgLocalStore.resetEvolutionTreeWithWallet(player.getUUID(), link.coins());
                        if (!local.has("ok") || !local.get("ok").getAsBoolean()) {
                            String error = local.has("error") ? local.get("error").getAsString()
                                    : apiError != null ? apiError
                                    : "Erro ao resetar especializacao.";
                            sendResult(player, false, error, null);
                            return;
                        }
                        // The charge shown comes from the local result. For example, 150.0 is
                        // shown as "(-150 moedas)", and zero or a missing value drops the coin
                        // part.
                        double charged = local.has("charged") ? local.get("charged").getAsDouble() : 0;
                        String msg = charged > 0
                                ? "Especializacao resetada (-" + formatCoins(charged) + " moedas)."
                                : "Especializacao resetada.";
                        // The cached link entry is dropped after the balance changed; the same
                        // step follows each successful purchase and reset below.
                        PlayerLinkCache.invalidate(player.getUUID());
                        handleMutationResponse(player, local.toString(), msg);
                        return;
                    }
                    // When the API reports ok, the local tree is reset without touching the
                    // wallet, and the charge is read from the API response instead.
                    JsonObject local = PlayerRpgLocalStore.resetEvolutionTree(player.getUUID());
                    if (!local.has("ok") || !local.get("ok").getAsBoolean()) {
                        String error = local.has("error") ? local.get("error").getAsString() : "Erro local.";
                        sendResult(player, false, error, null);
                        return;
                    }
                    // Writing coins into the response here stops handleMutationResponse from
                    // substituting the link's balance, because that method only adds coins when
                    // they are absent.
                    if (apiResponse.has("coins")) {
                        double coins = apiResponse.get("coins").getAsDouble();
                        PlayerWalletStore.syncFromApi(player.getUUID(), coins);
                        local.addProperty("coins", coins);
                    }
                    // The username fields are copied only when both are present; otherwise
                    // handleMutationResponse fills them from the account link.
                    if (apiResponse.has("site_username") && apiResponse.has("minecraft_username")) {
                        local.addProperty("site_username", apiResponse.get("site_username").getAsString());
                        local.addProperty("minecraft_username", apiResponse.get("minecraft_username").getAsString());
                    }
                    double charged = apiResponse.has("charged") ? apiResponse.get("charged").getAsDouble() : 0;
                    String msg = charged > 0
                            ? "Especializacao resetada (-" + formatCoins(charged) + " moedas)."
                            : "Especializacao resetada.";
                    PlayerLinkCache.invalidate(player.getUUID());
                    handleMutationResponse(player, local.toString(), msg);
                } catch (Exception e) {
                    TrupeRpg.LOGGER.warn("Falha ao resetar especializacao para {}: {}", username, e.getMessage());
                    sendResult(player, false, "Erro ao resetar especializacao.", null);
                }
            });
        });
    }

    /**
     * An unknown power id is rejected before any API call. The id and cost sent to the API come
     * from the catalog entry, not from the raw client string.
     */
    private static void purchaseClassPowerAsync(ServerPlayer player, String powerIdRaw) {
        var definition = ClassPurchasablePowerCatalog.find(powerIdRaw).orElse(null);
        if (definition == null) {
            sendResult(player, false, "Poder invalido.", null);
            return;
        }
        String token = TrupeConfig.API_TOKEN.get();
        if (token == null || token.isBlank()) {
            sendResult(player, false, "Mod nao configurado.", null);
            return;
        }

        MinecraftServer server = player.level().getServer();
        String username = player.getGameProfile().name();
        var api = TrupeApiClient.forServer(TrupeServerMode.serverOf(player), token);
        double cost = definition.cost();
        String powerId = definition.id();

        Thread.startVirtualThread(() -> {
            // The catalog cost is sent to the API with the request, so the client cannot choose
            // the price.
            JsonObject apiResponse = api.purchaseClassPower(player.getUUID(), username, powerId, cost);
            server.execute(() -> {
                try {
                    boolean apiOk = apiResponse != null && apiResponse.has("ok") && apiResponse.get("ok").getAsBoolean();
                    // On API failure, the purchase is retried locally against the link's coin
                    // balance, following the same fallback pattern as the evolution reset.
                    if (!apiOk) {
                        TrupeApiClient.PlayerProfile link = PlayerLinkCache.resolveBlocking(player);
                        if (!link.linked()) {
                            sendResult(player, false, "Conta nao vinculada.", null);
                            return;
                        }
                        JsonObject local = ClassPurchasedPowerService.purchaseWithWallet(player.getUUID(), powerId, link.coins());
                        if (!local.has("ok") || !local.get("ok").getAsBoolean()) {
                            String error = local.has("error") ? local.get("error").getAsString() : "Erro ao comprar poder.";
                            sendResult(player, false, error, null);
                            return;
                        }
                        // The message always uses the catalog cost. For example, a cost of 250.0
                        // produces "<name> adquirido (-250 moedas).".
                        String msg = definition.name() + " adquirido (-" + formatCoins(cost) + " moedas).";
                        PlayerLinkCache.invalidate(player.getUUID());
                        handleMutationResponse(player, local.toString(), msg);
                        return;
                    }
                    // When the API reports ok, the power is recorded locally without a wallet
                    // charge, and the API's coin balance is synced below.
                    JsonObject local = ClassPurchasedPowerService.purchase(player.getUUID(), powerId);
                    if (!local.has("ok") || !local.get("ok").getAsBoolean()) {
                        String error = local.has("error") ? local.get("error").getAsString() : "Erro local.";
                        sendResult(player, false, error, null);
                        return;
                    }
                    if (apiResponse.has("coins")) {
                        double coins = apiResponse.get("coins").getAsDouble();
                        PlayerWalletStore.syncFromApi(player.getUUID(), coins);
                        local.addProperty("coins", coins);
                    }
                    String msg = definition.name() + " adquirido (-" + formatCoins(cost) + " moedas).";
                    PlayerLinkCache.invalidate(player.getUUID());
                    handleMutationResponse(player, local.toString(), msg);
                } catch (Exception e) {
                    sendResult(player, false, "Erro ao comprar poder.", null);
                }
            });
        });
    }

    /**
     * Values within 0.001 of a whole number print without decimals; others print with two decimals
     * and a dot separator because of Locale.ROOT. For example, 150.0 gives "150", 149.9996 gives
     * "150" and 12.5 gives "12.50".
     */
    private static String formatCoins(double value) {
        if (Math.abs(value - Math.rint(value)) < 0.001d) {
            return String.valueOf((long) Math.rint(value));
        }
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /**
     * The single-argument form always runs in quiet mode.
     */
    public static void syncPlayerStats(ServerPlayer player) {
        syncPlayerStats(player, true);
    }

    /**
     * The quiet flag matters only when no profile JSON can be built. Quiet mode leaves the
     * currently applied stats in place, while non-quiet mode clears them; the HUD and nametag are
     * refreshed in both cases.
     */
    public static void syncPlayerStats(ServerPlayer player, boolean quiet) {
        if (player == null) return;
        // With the RPG disabled in config, stats and evolution attributes are cleared and the HUD
        // receives an empty profile.
        if (!RpgConfig.enabled()) {
            RpgStatApplier.clear(player);
            EvolutionAttributeApplier.clearRpgEvolution(player);
            syncProfileHud(player, null);
            EntityNametagSyncService.syncPlayer(player);
            return;
        }

        TrupeApiClient.PlayerProfile link = PlayerLinkCache.resolve(player);

        String profileJson = PlayerRpgLocalStore.buildProfileJson(player, link);

        if (profileJson == null) {
            if (!quiet) {
                RpgStatApplier.clear(player);
                EvolutionAttributeApplier.clearRpgEvolution(player);
            }
            syncProfileHud(player, null);
            EntityNametagSyncService.syncPlayer(player);
            return;
        }

        RpgCatalog.Data data = RpgCatalog.parse(profileJson);
        // Stats, class effects and evolution attributes are applied only when the profile is
        // linked and enabled and the config is enabled; in every other case all three are cleared.
        if (data.linked() && data.enabled() && RpgConfig.enabled()) {
            RpgStatApplier.apply(player, data.player().totals());
            ClassEffectApplier.applyForPlayer(player);
            PlayerRpgLocalStore.syncEvolutionAttributes(player);
        } else {
            RpgStatApplier.clear(player);
            ClassEffectApplier.clear(player);
            EvolutionAttributeApplier.clearRpgEvolution(player);
        }
        syncProfileHud(player, profileJson);
        EntityNametagSyncService.syncPlayer(player);
        ClassAuraOutlineHandler.refresh(player);
        
        // Update name cache for ranking
        Thread.ofVirtual().name("trupe-name-cache").start(() -> {
            // Runs on a named virtual thread so the database write for the ranking name cache
            // stays off the server thread.
            updatePlayerNameCache(player);
        });
    }

    /**
     * Ressincroniza os atributos do jogador depois de alguns ticks (50 ms cada),
     * ignorando se ele desconectar antes disso.
     */
    public static void syncPlayerStatsDelayed(ServerPlayer player, int delayTicks) {
        // Does nothing for a null player, a player without a level, or a level without a server.
        if (player == null || player.level() == null) {
            return;
        }
        MinecraftServer server = player.level().getServer();
        if (server == null) {
            return;
        }

        // Zero or negative delays sync immediately on the calling thread instead of scheduling.
        if (delayTicks <= 0) {
            syncPlayerStats(player, true);
            return;
        }

        // Converts at 50 ms per tick; for example, 40 ticks wait 2000 ms. The long literal keeps
        // the multiplication out of int range.
        long delayMs = delayTicks * 50L;

        // The wait elapses off the server thread, and the sync is posted back with server.execute.
        // The disconnect check runs there, at the moment the sync would run.
        CompletableFuture.delayedExecutor(delayMs, TimeUnit.MILLISECONDS)
                .execute(() -> server.execute(() -> {
                    if (player.hasDisconnected() || player.level() == null) {
                        return;
                    }
                    syncPlayerStats(player, true);
                }));
    }

    /**
     * Does no store work itself; the donor-scaled amount is handed to RpgXpBuffer.
     */
    public static void grantXpAsync(ServerPlayer player, int amount) {
        // Aplica o bonus de doador ao XP antes de bufferizar.
        RpgXpBuffer.add(player, DoadorBuffService.scaleRpgXp(player, amount));
    }

    /**
     * Aplica a resposta de um credito de XP: reaplica atributos, reenvia o HUD,
     * invalida o cache de rank e avisa quando o jogador sobe de nivel.
     */
    static void applyGrantResponse(ServerPlayer player, JsonObject response) {
        if (player == null || response == null) {
            return;
        }
        // The response is parsed once. Stats and evolution attributes are reapplied only when it
        // carries a player section, but the HUD and rank cache are refreshed either way.
        RpgCatalog.Data data = RpgCatalog.parse(response.toString());
        if (data.player() != null) {
            RpgStatApplier.apply(player, data.player().totals());
            PlayerRpgLocalStore.syncEvolutionAttributes(player);
        }
        syncProfileHud(player, response.toString());
        RpgRankUtil.invalidateCache(player.getUUID());
        if (response.has("leveled_up") && response.get("leveled_up").getAsBoolean()) {
            TrupeNotify.actionBar(player, "Nivel RPG " + data.player().level() + "!");
            // Ao subir de nivel, sincroniza o tier da classe e so reaplica
            // os efeitos da classe se o tier mudou.
            try {
                // Exceptions from the tier sync are swallowed, so a level-up notice already sent
                // is not followed by an error.
                if (PlayerClassLocalStore.ensureTierSynced(player.getUUID())) {
                    ClassEffectApplier.refresh(player);
                }
            } catch (Exception ignored) { }
        }
    }

    /**
     * Returns without any feedback when an argument is null or the RPG is disabled. The actor is
     * null when the command source is not a player, for example the console.
     */
    public static void resetPlayerAsync(CommandSourceStack source, ServerPlayer target) {
        if (source == null || target == null) {
            return;
        }
        if (!RpgConfig.enabled()) {
            return;
        }

        ServerPlayer actor = source.getEntity() instanceof ServerPlayer player ? player : null;
        final Runnable work = () -> {
            try {
                JsonObject response = PlayerRpgLocalStore.resetPlayer(target.getUUID());
                if (!response.has("ok") || !response.get("ok").getAsBoolean()) {
                    String error = response.has("error") ? response.get("error").getAsString() : "Erro ao resetar RPG.";
                    notifyAdmin(source, actor, error, false);
                    return;
                }

                // Self-targeting is detected by reference identity between target and actor, which
                // picks the first-person message.
                String actorMsg = actor != null && target == actor
                        ? "RPG resetado (nivel 1, atributos zerados)."
                        : "RPG de " + target.getGameProfile().name() + " resetado.";
                applyTargetRpg(source, actor, target, response, actorMsg,
                        "Seu RPG foi resetado por um admin.");
            } catch (Exception e) {
                notifyAdmin(source, actor, "Erro ao resetar RPG.", false);
            }
        };
        // runAdminMutation decides whether the reset runs now or as a later server task.
        runAdminMutation(source, actor, work);
    }

    /**
     * Same flow as the RPG reset, but it clears class choices and then rebuilds class state on the
     * target.
     */
    public static void resetClassAsync(CommandSourceStack source, ServerPlayer target) {
        if (source == null || target == null) {
            return;
        }
        if (!RpgConfig.enabled()) {
            return;
        }

        ServerPlayer actor = source.getEntity() instanceof ServerPlayer player ? player : null;
        final Runnable work = () -> {
            try {
                JsonObject response = PlayerClassLocalStore.resetClass(target.getUUID());
                if (!response.has("ok") || !response.get("ok").getAsBoolean()) {
                    String error = response.has("error") ? response.get("error").getAsString() : "Erro ao resetar classe.";
                    notifyAdmin(source, actor, error, false);
                    return;
                }

                String actorMsg = actor != null && target == actor
                        ? "Classe resetada. Escolha raca e linhagem no RPG."
                        : "Classe de " + target.getGameProfile().name() + " resetada.";
                String targetMsg = "Sua classe foi resetada. Abra o RPG (J) e escolha raca/linhagem novamente.";
                applyTargetRpg(source, actor, target, response, actorMsg, targetMsg);
                // After the profile update, an online target gets class effects reapplied, class
                // features cleared and resent, and a chat hint to choose race and line again.
                if (!target.hasDisconnected()) {
                    ClassEffectApplier.applyForPlayer(target);
                    ClassFeatureService.clearForPlayer(target);
                    ClassFeatureService.syncToPlayer(target);
                    target.sendSystemMessage(Component.literal(
                            "§6[Classes] §fAbra o RPG (J) e configure sua raca e linhagem. O tier sera automatico pelo seu nivel."));
                }
            } catch (Exception e) {
                notifyAdmin(source, actor, "Erro ao resetar classe.", false);
            }
        };
        runAdminMutation(source, actor, work);
    }

    /**
     * Zero or negative level counts are ignored, as are null arguments and a disabled RPG.
     */
    public static void grantLevelsAsync(CommandSourceStack source, ServerPlayer target, int levels) {
        if (source == null || target == null || levels <= 0) {
            return;
        }
        if (!RpgConfig.enabled()) {
            return;
        }

        ServerPlayer actor = source.getEntity() instanceof ServerPlayer player ? player : null;
        // The whole grant runs inside TrupeSilentCommands.runQuietly, which wraps both the store
        // call and the notifications.
        final Runnable work = () -> TrupeSilentCommands.runQuietly(() -> {
            try {
                JsonObject response = PlayerRpgLocalStore.grantLevels(target.getUUID(), levels);
                if (!response.has("ok") || !response.get("ok").getAsBoolean()) {
                    String error = response.has("error") ? response.get("error").getAsString() : "Erro ao adicionar niveis RPG.";
                    notifyAdmin(source, actor, error, false);
                    return;
                }

                RpgCatalog.Data data = RpgCatalog.parse(response.toString());
                // A successful response without a player section is treated as invalid, because
                // the messages below need the new level.
                if (data.player() == null) {
                    notifyAdmin(source, actor, "Resposta RPG invalida.", false);
                    return;
                }

                // The store's levels_added wins over the requested count. For example, requesting
                // 10 when the store reports 4 shows "+4".
                int added = response.has("levels_added") ? response.get("levels_added").getAsInt() : levels;
                int newLevel = data.player().level();
                String actorMsg = actor != null && target == actor
                        ? "RPG nivel " + newLevel + " (+" + added + " niveis)."
                        : target.getGameProfile().name() + " RPG nivel " + newLevel + " (+" + added + ").";
                String targetMsg = "Admin adicionou +" + added + " niveis RPG (nivel " + newLevel + ").";
                applyTargetRpg(source, actor, target, response, actorMsg, targetMsg);
            } catch (Exception e) {
                notifyAdmin(source, actor, "Erro ao adicionar niveis RPG.", false);
            }
        });
        runAdminMutation(source, actor, work);
    }

    /**
     * Commands issued by a player, when no remote silence is active, are queued with
     * server.execute and run as a later server task. Console and remote-silenced commands run
     * inline, on the caller's thread.
     */
    private static void runAdminMutation(CommandSourceStack source, ServerPlayer actor, Runnable work) {
        if (actor != null && !RemoteCommandSilence.isActive()) {
            source.getServer().execute(work);
        } else {
            work.run();
        }
    }

    /**
     * Chooses one channel in priority order. A player actor gets an action bar and the success
     * flag is ignored; an active remote silence records feedback and marks failures; a quiet
     * context gets nothing; otherwise the command source receives success, broadcast to admins, or
     * failure.
     */
    private static void notifyAdmin(CommandSourceStack source, ServerPlayer actor, String message, boolean success) {
        if (actor != null) {
            TrupeNotify.actionBar(actor, message);
            return;
        }
        if (RemoteCommandSilence.isActive()) {
            if (!success) {
                RemoteCommandSilence.markFailed();
            }
            RemoteCommandSilence.feedback(message);
            return;
        }
        if (TrupeSilentCommands.isQuietContext()) {
            return;
        }
        if (success) {
            source.sendSuccess(() -> Component.literal(message), true);
        } else {
            source.sendFailure(Component.literal(message));
        }
    }

    /**
     * Like a full stat sync, but it also replies with an action result that carries the profile. A
     * missing profile produces an error and leaves the HUD untouched.
     */
    private static void refreshProfile(ServerPlayer player) {
        TrupeApiClient.PlayerProfile link = PlayerLinkCache.resolve(player);
        String profileJson = PlayerRpgLocalStore.buildProfileJson(player, link);
        if (profileJson == null) {
            sendResult(player, false, "Erro ao carregar RPG.", null);
            return;
        }
        RpgCatalog.Data data = RpgCatalog.parse(profileJson);
        if (data.linked() && data.enabled() && RpgConfig.enabled()) {
            RpgStatApplier.apply(player, data.player().totals());
            ClassEffectApplier.applyForPlayer(player);
            PlayerRpgLocalStore.syncEvolutionAttributes(player);
        } else {
            RpgStatApplier.clear(player);
            ClassEffectApplier.clear(player);
            EvolutionAttributeApplier.clearRpgEvolution(player);
        }
        syncProfileHud(player, profileJson);
        sendResult(player, true, "", profileJson);
    }

    /**
     * Each gate that fails stops with its own action-bar message: missing token, unlinked account,
     * no profile, then RPG disabled.
     */
    private static void deliverProfile(ServerPlayer player) {
        if (player == null) return;
        String token = TrupeConfig.API_TOKEN.get();
        if (token == null || token.isBlank()) {
            TrupeNotify.actionBar(player, "Mod nao configurado: defina apiToken em truperpg-server.toml");
            return;
        }

        TrupeApiClient.PlayerProfile link = PlayerLinkCache.resolveBlocking(player);
        if (!link.linked()) {
            TrupeNotify.actionBar(player, "Conta nao vinculada. Vincule no site oficial do servidor.");
            return;
        }

        String profileJson = PlayerRpgLocalStore.buildProfileJson(player, link);
        if (profileJson == null) {
            TrupeNotify.actionBar(player, "Nao foi possivel carregar o RPG.");
            return;
        }

        RpgCatalog.Data data = RpgCatalog.parse(profileJson);
        // Only the profile's own enabled flag is checked here, not the config switch.
        if (!data.enabled()) {
            TrupeNotify.actionBar(player, "Sistema RPG desativado no momento.");
            return;
        }

        RpgStatApplier.apply(player, data.player().totals());
        PlayerRpgLocalStore.syncEvolutionAttributes(player);
        // The open packet carries the full profile JSON, and the client builds the screen from it.
        PacketDistributor.sendToPlayer(player, new TrupePayloads.OpenRpgPayload(profileJson));
    }

    /**
     * Takes the response as a string and re-parses it, so both store results and API-derived
     * objects pass through the same enrichment.
     */
    private static void handleMutationResponse(ServerPlayer player, String responseJson, String successMessage) {
        if (responseJson == null) {
            sendResult(player, false, "Erro ao atualizar RPG.", null);
            return;
        }
        JsonObject root = JsonParser.parseString(responseJson).getAsJsonObject();
        // Enrichment fills only fields that are absent, so values already present from the store
        // or the API are kept.
        if (root.has("ok") && root.get("ok").getAsBoolean()) {
            // Enrich with account data if missing
            TrupeApiClient.PlayerProfile link = PlayerLinkCache.resolveBlocking(player);
            if (link != null && link.linked()) {
                // The link's balance is used only when the response carries no coins. Whatever
                // coins end up present are then written to the local wallet.
                if (!root.has("coins")) root.addProperty("coins", link.coins());
                if (root.has("coins")) {
                    try {
                        // A failed wallet write is ignored, so the player still receives the
                        // success reply and the updated profile.
                        PlayerWalletStore.syncFromApi(player.getUUID(), root.get("coins").getAsDouble());
                    } catch (SQLException ignored) {
                    }
                }
                if (!root.has("site_username")) root.addProperty("site_username", link.siteUsername() == null ? "" : link.siteUsername());
                // Null link names fall back to an empty site username and to the player's current
                // game profile name.
                if (!root.has("minecraft_username")) root.addProperty("minecraft_username", link.minecraftUsername() == null ? player.getGameProfile().name() : link.minecraftUsername());
                if (!root.has("enabled")) root.addProperty("enabled", true);
            }

            String enrichedJson = root.toString();
            RpgCatalog.Data data = RpgCatalog.parse(enrichedJson);
            // Stats, class effects and evolution attributes are reapplied from the enriched JSON
            // before the HUD packet and the reply are sent.
            RpgStatApplier.apply(player, data.player().totals());
            ClassEffectApplier.applyForPlayer(player);
            PlayerRpgLocalStore.syncEvolutionAttributes(player);
            syncProfileHud(player, enrichedJson);
            sendResult(player, true, successMessage, enrichedJson);
            return;
        }
        // Failures reply with the response's error text when present, and never with a profile.
        String error = root.has("error") ? root.get("error").getAsString() : "Erro ao atualizar RPG.";
        sendResult(player, false, error, null);
    }

    /**
     * When admins act on themselves, the target is updated and the actor gets an action bar. For
     * other targets, the admin is notified of success first, and the target is updated and
     * messaged only if still online.
     */
    private static void applyTargetRpg(CommandSourceStack source,
            ServerPlayer actor,
            ServerPlayer target,
            JsonObject response,
            String actorSelfMsg,
            String targetMsg) {
        RpgCatalog.Data data = RpgCatalog.parse(response.toString());
        // The raw response string doubles as the HUD profile payload, without the enrichment
        // handleMutationResponse performs.
        String profileJson = response.toString();
        if (actor != null && target == actor) {
            if (data.player() != null) {
                RpgStatApplier.apply(target, data.player().totals());
                PlayerRpgLocalStore.syncEvolutionAttributes(target);
            } else {
                RpgStatApplier.clear(target);
                EvolutionAttributeApplier.clearRpgEvolution(target);
            }
            syncProfileHud(target, profileJson);
            TrupeNotify.actionBar(actor, actorSelfMsg);
            return;
        }

        notifyAdmin(source, actor, actorSelfMsg, true);
        if (!target.hasDisconnected()) {
            if (data.player() != null) {
                RpgStatApplier.apply(target, data.player().totals());
                PlayerRpgLocalStore.syncEvolutionAttributes(target);
            } else {
                RpgStatApplier.clear(target);
                EvolutionAttributeApplier.clearRpgEvolution(target);
            }
            syncProfileHud(target, profileJson);
            TrupeNotify.actionBar(target, targetMsg);
        }
    }

    /**
     * Unmatched names fall back to "RPG atualizado.".
     */
    private static String successMessage(String action) {
        return switch (action) {
            case "allocate" -> "Ponto distribuido.";
            case "select_kind" -> "Especializacao escolhida.";
            case "unlock" -> "Atributo desbloqueado.";
            case "refund" -> "Atributo removido.";
            case "reset_evolution" -> "Especializacao resetada.";
            case "select_race" -> "Raca escolhida.";
            case "select_line" -> "Linhagem escolhida.";
            case "evolve_class" -> "Tier de classe sincronizado.";
            case "use_class_ability" -> "Poder usado.";
            case "reset_class" -> "Classe resetada.";
            default -> "RPG atualizado.";
        };
    }

    /**
     * Only resends the HUD profile without reapplying stats or effects, and silently skips when no
     * profile can be built.
     */
    public static void syncClassProgress(ServerPlayer player) {
        if (player == null) return;
        
        TrupeApiClient.PlayerProfile link = PlayerLinkCache.resolve(player);

        String profileJson = PlayerRpgLocalStore.buildProfileJson(player, link);
        if (profileJson != null) {
            syncProfileHud(player, profileJson);
        }
    }

    private static void syncProfileHud(ServerPlayer player, String profileJson) {
        if (player == null) return;
        // A null profile is sent as an empty string, so the payload always carries a non-null
        // value.
        PacketDistributor.sendToPlayer(player, new TrupePayloads.RpgProfileSyncPayload(profileJson == null ? "" : profileJson));
    }

    private static void sendRankingToPlayer(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        // Database reads run on a virtual thread; name checks against the online player list and
        // the packet send go back to the server thread.
        Thread.ofVirtual().name("trupe-rpg-ranking").start(() -> {
            // A database read failure is logged, and the requesting player receives no ranking
            // packet at all.
            try {
                JsonArray rows = GameSqliteStore.readAllPlayerLevels(TrupeServerPaths.gameDatabasePath());
                server.execute(() -> {
                    try {
                        JsonArray ranking = new JsonArray();
                        // Rows are emitted in the order the store returns them; no sorting happens
                        // here.
                        for (JsonElement element : rows) {
                            JsonObject row = element.getAsJsonObject();
                            String compactUuid = row.get("uuid").getAsString();
                            int level = row.get("level").getAsInt();
                            String dbName = row.has("name") ? row.get("name").getAsString() : "";

                            String name = resolvePlayerName(server, compactUuid, dbName);
                            // Rows whose resolved name fails validation are left out of the
                            // ranking entirely.
                            if (!isValidPlayerName(name)) continue;

                            JsonObject entry = new JsonObject();
                            entry.addProperty("name", name);
                            entry.addProperty("level", level);
                            entry.addProperty("rank", RpgRankUtil.getRankTag(level));
                            entry.addProperty("class", resolveRankingClassName(row));
                            ranking.add(entry);
                        }
                        PacketDistributor.sendToPlayer(player,
                                new TrupePayloads.RpgRankingPayload(ranking.toString()));
                    } catch (Exception e) {
                        TrupeRpg.LOGGER.error("Falha ao enviar ranking RPG", e);
                    }
                });
            } catch (Exception e) {
                TrupeRpg.LOGGER.error("Falha ao enviar ranking RPG", e);
            }
        });
    }

    private static String resolveRankingClassName(JsonObject row) {
        // Missing class columns default to empty strings and tier 0. A blank display name is shown
        // as "Sem classe".
        String raceId = row.has("class_race_id") ? row.get("class_race_id").getAsString() : "";
        String lineId = row.has("class_line_id") ? row.get("class_line_id").getAsString() : "";
        String classKey = row.has("class_key") ? row.get("class_key").getAsString() : "";
        int classTier = row.has("class_tier") ? row.get("class_tier").getAsInt() : 0;
        String display = ClassTreeRegistry.resolveDisplayName(raceId, lineId, classKey, classTier);
        return display.isBlank() ? "Sem classe" : display;
    }

    private static boolean isValidPlayerName(String name) {
        if (name == null || name.isBlank()) return false;
        // Lengths outside 3 to 16 characters are rejected before the character scan.
        if (name.length() < 3 || name.length() > 16) return false;
        // Minecraft usernames only allow letters, numbers and underscores
        for (char c : name.toCharArray()) {
            // Character.isLetterOrDigit also accepts non-ASCII letters and digits, so names with
            // accented letters pass this check.
            if (!Character.isLetterOrDigit(c) && c != '_') return false;
        }
        // Reject names that look like a UUID prefix
        if (name.matches("^[0-9a-fA-F]{8,}$")) return false;
        // For example, "Steve_01" passes, while "deadbeef" or "a1b2c3d4e5" fail the hex-only
        // check.
        return true;
    }

    /**
     * Prefers the online player's current name, then the stored last-known name, then the first
     * eight characters of the compact UUID.
     */
    private static String resolvePlayerName(MinecraftServer server, String compactUuid, String dbName) {
        try {
            // The regex reinserts dashes in 8-4-4-4-12 groups. Input that does not match stays
            // unchanged, UUID.fromString then throws, and the exception is caught below.
            String dashed = compactUuid.replaceFirst("(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})", "$1-$2-$3-$4-$5");
            UUID uuid = UUID.fromString(dashed);
            ServerPlayer online = server.getPlayerList().getPlayer(uuid);
            if (online != null) return online.getGameProfile().name();
        } catch (Exception ignored) {
        }

        if (dbName != null && !dbName.isBlank()) {
            return dbName;
        }

        // Eight characters of a hex UUID always match the hex-only rule in isValidPlayerName, so
        // rows that reach this fallback drop out of the ranking.
        return compactUuid.substring(0, Math.min(8, compactUuid.length()));
    }

    public static void updatePlayerNameCache(ServerPlayer player) {
        try {
            // The key is stored as 32 lower-case characters without dashes, the form
            // resolvePlayerName re-dashes when it reads rankings.
            String compact = player.getUUID().toString().replace("-", "").toLowerCase();
            GameSqliteStore.updateLastKnownName(TrupeServerPaths.gameDatabasePath(), compact, player.getGameProfile().name());
        } catch (Exception e) {
            // Failures are logged only at debug level, so a lost name update does not surface in
            // normal logs.
            TrupeRpg.LOGGER.debug("Falha ao salvar nome no ranking: {}", e.getMessage());
        }
    }

    private static void sendResult(ServerPlayer player, boolean ok, String message, String profileJson) {
        // Null message or profile values are sent as empty strings, so the client always receives
        // non-null fields.
        PacketDistributor.sendToPlayer(player, new TrupePayloads.RpgActionResultPayload(ok, message == null ? "" : message, profileJson == null ? "" : profileJson));
    }
}
