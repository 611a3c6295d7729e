/*
 * Handles RPG requests from players and admins on the server side, turning each into a local store
 * mutation or a remote API call and then pushing the resulting profile back to the client. Client
 * actions enter through handleActionRequest, which dispatches on a trimmed, lowercased action
 * string; most successful results pass through handleMutationResponse, which fills in wallet and
 * name fields, reapplies stats, class effects and evolution attributes, then sends a HUD sync and
 * an action result packet. Power purchases and evolution resets call the API on a virtual thread
 * and hop back with server.execute, falling back to a wallet-based local mutation whenever the API
 * does not answer ok. Admin commands wrap their work in a Runnable that runAdminMutation places on
 * the right thread, and notifyAdmin routes feedback to a player, a remote silence context or the
 * console. The ranking query likewise reads the database on a virtual thread and builds and sends
 * the list on the server thread.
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
import br.com.torsania.truperpg.playerclass.ClassManaSync;
import br.com.torsania.truperpg.playerclass.ClassPurchasablePowerCatalog;
import br.com.torsania.truperpg.playerclass.ClassPurchasedPowerService;
import br.com.torsania.truperpg.playerclass.ClassTreeRegistry;
import br.com.torsania.truperpg.playerclass.PlayerClassLocalStore;
import br.com.torsania.truperpg.storage.GameSqliteStore;
import br.com.torsania.truperpg.storage.TrupeServerPaths;
import br.com.torsania.truperpg.sync.RemoteCommandSilence;
import br.com.torsania.truperpg.sync.TrupeSilentCommands;
import br.com.torsania.truperpg.util.CoinFormat;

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
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class RpgService {

  /**
   * Static-only holder; the private constructor keeps it from being instantiated.
   */
  private RpgService() {
  }

  /**
   * Opening goes through deliverProfile, which sends OpenRpgPayload only after the token, link,
   * profile and enabled checks all pass.
   */
  public static void openRpg(ServerPlayer player) {
    deliverProfile(player);
  }

  /**
   * Requests from anything other than a ServerPlayer are dropped. Branch order matters: refresh,
   * open, ranking and use_class_ability run before the general link gate, so only the actions
   * after that gate get the "Conta nao vinculada." message.
   */
  public static void handleActionRequest(TrupePayloads.RpgActionPayload payload, IPayloadContext context) {
    if (!(context.player() instanceof ServerPlayer player)) {
      return;
    }
    // A null action becomes an empty string, which no branch matches, so a linked player gets
    // "Acao invalida." from the switch default; for example " Unlock " becomes "unlock".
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
    if ("use_class_ability".equals(action)) {
      // The ability path does its own link check and fails with an empty message instead of the
      // text used by the general gate below.
      if (!PlayerLinkCache.resolveBlocking(player).linked()) {
        sendResult(player, false, "", null);
        return;
      }
      try {
        JsonObject response = ClassAbilityService.use(player, payload.stat());
        // A response without an "ok" field counts as failure; mana is resent on failure so the
        // client's mana display matches the stored value after a rejected cast.
        if (!response.has("ok") || !response.get("ok").getAsBoolean()) {
          String error = response.has("error") ? response.get("error").getAsString() : "";
          syncClassManaToClient(player);
          sendResult(player, false, error, null);
          return;
        }
        // An empty success message means a successful cast shows no text, while the profile still
        // gets reapplied and synced.
        handleMutationResponse(player, response.toString(), "");
      } catch (Exception error) {
        syncClassManaToClient(player);
        sendResult(player, false, "", null);
      }
      return;
    }
    // Every action below this point mutates stored data, so all of them require a linked account.
    if (!PlayerLinkCache.resolveBlocking(player).linked()) {
      sendResult(player, false, "Conta nao vinculada.", null);
      return;
    }
    if ("reset_evolution".equals(action)) {
      // Evolution reset and power purchase hand off to the API helpers, which reply later from the
      // server thread rather than in this call.
      resetEvolutionAsync(player);
      return;
    }
    if ("purchase_class_power".equals(action)) {
      purchaseClassPowerAsync(player, payload.stat());
      return;
    }
    if ("select_class_ability".equals(action)) {
      // Selection is stored without inspecting any result, so the player always gets a success
      // result here.
      ClassAbilitySelectionService.setSelected(player, payload.stat());
      sendResult(player, true, "", null);
      return;
    }
    try {
      // Each case calls one local store method; the default yields null, which marks an unknown
      // action.
      JsonObject response = switch (action) {
        case "allocate" ->
          PlayerRpgLocalStore.allocate(player.getUUID(), payload.stat(), payload.amount());
        case "select_kind" ->
          PlayerRpgLocalStore.selectKind(player.getUUID(), payload.stat());
        // An amount above 1 picks the bulk unlock; 1, 0 or a negative amount falls back to a
        // single unlock.
        case "unlock" ->
          payload.amount() > 1
              ? PlayerRpgLocalStore.unlockBulk(player.getUUID(), payload.stat(), payload.amount())
              : PlayerRpgLocalStore.unlock(player.getUUID(), payload.stat());
        // Non-positive refund amounts become 1, so amount 0 refunds one point.
        case "refund" ->
          PlayerRpgLocalStore.refund(player.getUUID(), payload.stat(), payload.amount() <= 0 ? 1 : payload.amount());
        case "select_race" ->
          PlayerClassLocalStore.selectRace(player.getUUID(), payload.stat());
        case "select_line" ->
          PlayerClassLocalStore.selectLine(player.getUUID(), payload.stat());
        case "evolve_class" ->
          PlayerClassLocalStore.evolve(player.getUUID());
        default -> null;
      };
      if (response == null) {
        sendResult(player, false, "Acao invalida.", null);
        return;
      }
      // Only a successful unlock with a non-blank stat is mirrored to the site, and the mirror
      // runs without affecting the result the player receives.
      if ("unlock".equals(action) && response.has("ok") && response.get("ok").getAsBoolean()
          && payload.stat() != null && !payload.stat().isBlank()) {
        if (response.has("bulk_count") && response.get("bulk_count").getAsInt() > 1) {
          // For bulk unlocks the anchor comes from the response's node_id rather than the
          // requested stat, so the site sees the node the store actually reached.
          syncUnlockBulkToSiteAsync(player, response.get("node_id").getAsString(), response.get("bulk_count").getAsInt());
        } else {
          syncUnlockToSiteAsync(player, payload.stat());
        }
      }
      handleMutationResponse(player, response.toString(), successMessage(action));
    } catch (Exception error) {
      // Any exception from the store or from reading the JSON fields ends in the generic error
      // message.
      sendResult(player, false, "Erro ao atualizar RPG.", null);
    }
  }

  /**
   * Fire-and-forget site sync: it returns silently without a token or node id, and its callback
   * discards the API result.
   */
  private static void syncUnlockToSiteAsync(ServerPlayer player, String nodeId) {
    String token = TrupeConfig.API_TOKEN.get();
    if (token == null || token.isBlank() || player == null || nodeId == null || nodeId.isBlank()) {
      return;
    }
    TrupeApiClient api = TrupeApiClient.forServer(TrupeServerMode.serverOf(player), token);
    api.unlockRpgNodeAsync(player.getUUID(), player.getGameProfile().name(), nodeId, ignored -> {
    });
  }

  /**
   * Expands one bulk unlock into one site call per tier, ending at the anchor's tier.
   */
  private static void syncUnlockBulkToSiteAsync(ServerPlayer player, String anchorNodeId, int bulkCount) {
    if (player == null || anchorNodeId == null || anchorNodeId.isBlank() || bulkCount <= 1) {
      return;
    }
    // The anchor is trimmed, lowercased and passed through migrateNodeId before parsing, so branch
    // and tier are read from the normalized id.
    String anchor = EvolutionTreeRegistry.migrateNodeId(anchorNodeId.trim().toLowerCase(Locale.ROOT));
    String branchId = EvolutionTreeRegistry.branchIdFromNodeId(anchor);
    // An id without a branch is sent as a single node.
    if (branchId == null) {
      syncUnlockToSiteAsync(player, anchor);
      return;
    }
    EvolutionTreeRegistry.BranchTier parsed = EvolutionTreeRegistry.parseBranchTierPublic(anchor);
    // Example: anchor tier 7 with bulkCount 3 gives tiers 5, 6, 7; if no tier parses, the range is
    // 1..bulkCount, and a start below 1 is clamped, so tier 2 with bulkCount 5 sends tiers 1 and
    // 2.
    int endTier = parsed != null ? parsed.tier() : bulkCount;
    int startTier = Math.max(1, endTier - bulkCount + 1);
    for (int tier = startTier; tier <= endTier; tier++) {
      syncUnlockToSiteAsync(player, branchId + ":" + tier);
    }
  }

  /**
   * Needs the API token up front; without it the player gets "Mod nao configurado." and nothing
   * runs.
   */
  private static void resetEvolutionAsync(ServerPlayer player) {
    String token = TrupeConfig.API_TOKEN.get();
    if (token == null || token.isBlank()) {
      sendResult(player, false, "Mod nao configurado.", null);
      return;
    }
    MinecraftServer server = player.level().getServer();
    String username = player.getGameProfile().name();
    TrupeApiClient api = TrupeApiClient.forServer(TrupeServerMode.serverOf(player), token);
    // The blocking API call runs on a virtual thread, and all store access and packets go back to
    // the server thread through server.execute.
    Thread.startVirtualThread(() -> {
      JsonObject apiResponse = api.resetRpgEvolutionTree(player.getUUID(), username);
      server.execute(() -> {
        try {
          // A null response, a missing "ok" or ok=false all take the local fallback path.
          boolean apiOk = apiResponse != null && apiResponse.has("ok") && apiResponse.get("ok").getAsBoolean();
          if (!apiOk) {
            String apiError = apiResponse != null && apiResponse.has("error")
                ? apiResponse.get("error").getAsString() : null;
            TrupeApiClient.PlayerProfile link = PlayerLinkCache.resolveBlocking(player);
            if (!link.linked()) {
              sendResult(player, false, "Conta nao vinculada.", null);
              return;
            }
            // The fallback resets locally, charging against the coins reported by the freshly
            // resolved link.
            JsonObject local = PlayerRpgLocalStore.resetEvolutionTreeWithWallet(player.getUUID(), link.coins());
            if (!local.has("ok") || !local.get("ok").getAsBoolean()) {
              // Error text priority: the local store error, then the API error, then a generic
              // message.
              String error = local.has("error")
                  ? local.get("error").getAsString()
                  : (apiError != null ? apiError : "Erro ao resetar especializacao.");
              sendResult(player, false, error, null);
              return;
            }
            // A positive "charged" value adds the formatted cost to the message; zero or absent
            // gives the plain message.
            double charged = local.has("charged") ? local.get("charged").getAsDouble() : 0.0D;
            String msg = charged > 0.0D
                ? "Especializacao resetada (-" + formatCoins(charged) + ")." : "Especializacao resetada.";
            // The cached link is dropped because its coin balance was read before the charge.
            PlayerLinkCache.invalidate(player.getUUID());
            handleMutationResponse(player, local.toString(), msg);
            return;
          }
          JsonObject local = PlayerRpgLocalStore.resetEvolutionTree(player.getUUID());
          if (!local.has("ok") || !local.get("ok").getAsBoolean()) {
            String error = local.has("error") ? local.get("error").getAsString() : "Erro local.";
            sendResult(player, false, error, null);
            return;
          }
          // Coins from the API go into the wallet store and into the response;
          // handleMutationResponse only adds coins when absent, so this value is kept.
          if (apiResponse.has("coins")) {
            double coins = apiResponse.get("coins").getAsDouble();
            PlayerWalletStore.syncFromApi(player.getUUID(), coins);
            local.addProperty("coins", coins);
          }
          // Usernames are copied only when the API returned both of them.
          if (apiResponse.has("site_username") && apiResponse.has("minecraft_username")) {
            local.addProperty("site_username", apiResponse.get("site_username").getAsString());
            local.addProperty("minecraft_username", apiResponse.get("minecraft_username").getAsString());
          }
          double charged = apiResponse.has("charged") ? apiResponse.get("charged").getAsDouble() : 0.0D;
          String msg = charged > 0.0D
              ? "Especializacao resetada (-" + formatCoins(charged) + ")."
              : "Especializacao resetada.";
          PlayerLinkCache.invalidate(player.getUUID());
          handleMutationResponse(player, local.toString(), msg);
        } catch (Exception error) {
          // Failures are logged with the username and reported to the player as a generic reset
          // error.
          TrupeRpg.LOGGER.warn("Falha ao resetar especializacao para {}: {}", username, error.getMessage());
          sendResult(player, false, "Erro ao resetar especializacao.", null);
        }
      });
    });
  }

  /**
   * The raw id only selects a catalog entry; the id and cost sent onward come from the definition,
   * so an unknown id is rejected before any token or API work.
   */
  private static void purchaseClassPowerAsync(ServerPlayer player, String powerIdRaw) {
    ClassPurchasablePowerCatalog.Definition definition = ClassPurchasablePowerCatalog.find(powerIdRaw)
        .orElse(null);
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
    TrupeApiClient api = TrupeApiClient.forServer(TrupeServerMode.serverOf(player), token);
    double cost = definition.cost();
    String powerId = definition.id();
    Thread.startVirtualThread(() -> {
      JsonObject apiResponse = api.purchaseClassPower(player.getUUID(), username, powerId, cost);
      server.execute(() -> {
        try {
          boolean apiOk = apiResponse != null && apiResponse.has("ok") && apiResponse.get("ok").getAsBoolean();
          // On API failure the purchase is charged locally against the link's coin balance
          // instead.
          if (!apiOk) {
            TrupeApiClient.PlayerProfile link = PlayerLinkCache.resolveBlocking(player);
            if (!link.linked()) {
              sendResult(player, false, "Conta nao vinculada.", null);
              return;
            }
            JsonObject local = ClassPurchasedPowerService.purchaseWithWallet(
                player.getUUID(), powerId, link.coins());
            if (!local.has("ok") || !local.get("ok").getAsBoolean()) {
              String error = local.has("error") ? local.get("error").getAsString() : "Erro ao comprar poder.";
              sendResult(player, false, error, null);
              return;
            }
            // The message always uses the catalog cost, not any amount reported by the store.
            String msg = definition.name() + " adquirido (-" + formatCoins(cost) + ").";
            PlayerLinkCache.invalidate(player.getUUID());
            handleMutationResponse(player, local.toString(), msg);
            return;
          }
          JsonObject local = ClassPurchasedPowerService.purchase(player.getUUID(), powerId);
          if (!local.has("ok") || !local.get("ok").getAsBoolean()) {
            String error = local.has("error") ? local.get("error").getAsString() : "Erro local.";
            sendResult(player, false, error, null);
            return;
          }
          // As in the reset path, API coins are written to the wallet store and to the response
          // before the profile is applied.
          if (apiResponse.has("coins")) {
            double coins = apiResponse.get("coins").getAsDouble();
            PlayerWalletStore.syncFromApi(player.getUUID(), coins);
            local.addProperty("coins", coins);
          }
          String msg = definition.name() + " adquirido (-" + formatCoins(cost) + ").";
          PlayerLinkCache.invalidate(player.getUUID());
          handleMutationResponse(player, local.toString(), msg);
        } catch (Exception error) {
          sendResult(player, false, "Erro ao comprar poder.", null);
        }
      });
    });
  }

  /**
   * Single place where coin amounts are formatted for messages.
   */
  private static String formatCoins(double value) {
    return CoinFormat.format(value);
  }

  /**
   * Defaults to quiet, which keeps existing attributes when the profile cannot be built.
   */
  public static void syncPlayerStats(ServerPlayer player) {
    syncPlayerStats(player, true);
  }

  /**
   * With RPG disabled, stats, evolution attributes and the HUD are cleared; the quiet flag only
   * matters when the profile JSON is null, where non-quiet also clears attributes.
   */
  public static void syncPlayerStats(ServerPlayer player, boolean quiet) {
    if (player == null) {
      return;
    }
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
    // Stats and class effects are applied only when the profile is linked and enabled and the
    // config is still enabled; otherwise all three layers are cleared.
    if (data.linked() && data.enabled() && RpgConfig.enabled()) {
      RpgStatApplier.apply(player, data.player().totals());
      ClassEffectApplier.applyForPlayer(player);
      PlayerRpgLocalStore.syncEvolutionAttributes(player);
    } else {
      RpgStatApplier.clear(player);
      ClassEffectApplier.clear(player);
      EvolutionAttributeApplier.clearRpgEvolution(player);
    }
    // The HUD, nametag and aura refresh run in both branches so the client reflects whichever
    // state was applied.
    syncProfileHud(player, profileJson);
    EntityNametagSyncService.syncPlayer(player);
    ClassAuraOutlineHandler.refresh(player);
    // The name cache write goes to a named virtual thread, keeping the database write off the
    // calling thread.
    Thread.ofVirtual().name("trupe-name-cache").start(() -> updatePlayerNameCache(player));
  }

  /**
   * Ticks become milliseconds at 50 ms per tick, so 40 ticks wait 2000 ms; zero or fewer runs
   * immediately.
   */
  public static void syncPlayerStatsDelayed(ServerPlayer player, int delayTicks) {
    if (player == null || player.level() == null) {
      return;
    }
    MinecraftServer server = player.level().getServer();
    if (server == null) {
      return;
    }
    if (delayTicks <= 0) {
      syncPlayerStats(player, true);
      return;
    }
    long delayMs = delayTicks * 50L;
    // The delayed executor only waits; the sync itself is handed to the server thread and skipped
    // if the player disconnected meanwhile.
    CompletableFuture.delayedExecutor(delayMs, TimeUnit.MILLISECONDS)
        .execute(() -> server.execute(() -> {
          if (!player.hasDisconnected() && player.level() != null) {
          syncPlayerStats(player, true);
        }
      }));
  }

  /**
   * XP is scaled by DoadorBuffService and queued in RpgXpBuffer rather than applied here.
   */
  public static void grantXpAsync(ServerPlayer player, int amount) {
    RpgXpBuffer.add(player, DoadorBuffService.scaleRpgXp(player, amount));
  }

  /**
   * Stats are applied only when the response has a player block, but the HUD always receives the
   * full response and the rank cache is invalidated since the level may have changed.
   */
  static void applyGrantResponse(ServerPlayer player, JsonObject response) {
    if (player == null || response == null) {
      return;
    }
    RpgCatalog.Data data = RpgCatalog.parse(response.toString());
    if (data.player() != null) {
      RpgStatApplier.apply(player, data.player().totals());
      PlayerRpgLocalStore.syncEvolutionAttributes(player);
    }
    syncProfileHud(player, response.toString());
    RpgRankUtil.invalidateCache(player.getUUID());
    // On level-up the notice is shown first; a class tier sync failure afterwards is swallowed so
    // it cannot undo that notice.
    if (response.has("leveled_up") && response.get("leveled_up").getAsBoolean()) {
      TrupeNotify.actionBar(player, "Nivel RPG " + data.player().level() + "!");
      try {
        if (PlayerClassLocalStore.ensureTierSynced(player.getUUID())) {
          ClassEffectApplier.refresh(player);
        }
      } catch (Exception ignored) {
      }
    }
  }

  /**
   * Does nothing for null arguments or when RPG is disabled; actor is null when the command did
   * not come from a player.
   */
  public static void resetPlayerAsync(CommandSourceStack source, ServerPlayer target) {
    if (source == null || target == null || !RpgConfig.enabled()) {
      return;
    }
    ServerPlayer actor = source.getEntity() instanceof ServerPlayer player ? player : null;
    Runnable work = () -> {
      try {
        JsonObject response = PlayerRpgLocalStore.resetPlayer(target.getUUID());
        if (!response.has("ok") || !response.get("ok").getAsBoolean()) {
          String error = response.has("error") ? response.get("error").getAsString() : "Erro ao resetar RPG.";
          notifyAdmin(source, actor, error, false);
          return;
        }
        // Reference equality between target and actor picks the self-reset wording.
        String actorMsg = actor != null && target == actor
            ? "RPG resetado (nivel 1, atributos zerados)."
            : "RPG de " + target.getGameProfile().name() + " resetado.";
        applyTargetRpg(source, actor, target, response, actorMsg, "Seu RPG foi resetado por um admin.");
      } catch (Exception error) {
        notifyAdmin(source, actor, "Erro ao resetar RPG.", false);
      }
    };
    runAdminMutation(source, actor, work);
  }

  /**
   * Same flow as the player reset, plus class effect, feature and chat updates for a target that
   * is still connected.
   */
  public static void resetClassAsync(CommandSourceStack source, ServerPlayer target) {
    if (source == null || target == null || !RpgConfig.enabled()) {
      return;
    }
    ServerPlayer actor = source.getEntity() instanceof ServerPlayer player ? player : null;
    Runnable work = () -> {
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
        // Features are cleared before the resync so the client drops abilities tied to the old
        // class.
        if (!target.hasDisconnected()) {
          ClassEffectApplier.applyForPlayer(target);
          ClassFeatureService.clearForPlayer(target);
          ClassFeatureService.syncToPlayer(target);
          target.sendSystemMessage(Component.literal(
              "\u00a76[Classes] \u00a7fAbra o RPG (J) e configure sua raca e linhagem. "
                  + "O tier sera automatico pelo seu nivel."));
        }
      } catch (Exception error) {
        notifyAdmin(source, actor, "Erro ao resetar classe.", false);
      }
    };
    runAdminMutation(source, actor, work);
  }

  /**
   * Reseta apenas a raça (voltar à escolha).
   */
  public static boolean tryResetRaceFromItem(ServerPlayer player) {
    // The boolean tells the caller whether the race reset went through.
    return tryClassResetFromItem(player,
        () -> PlayerClassLocalStore.resetRace(player.getUUID()),
        "Raca resetada.",
        "\u00a76[Classes] \u00a7fAbra o RPG (J) e escolha uma nova raca.");
  }

  /**
   * Reseta classe mantendo a raca.
   */
  public static boolean tryResetClassPathFromItem(ServerPlayer player) {
    // The boolean tells the caller whether the class path reset went through.
    return tryClassResetFromItem(player,
        () -> PlayerClassLocalStore.resetClassPath(player.getUUID()),
        "Classe resetada.",
        "\u00a76[Classes] \u00a7fAbra o RPG (J) e escolha uma nova linhagem. O tier sera automatico pelo seu nivel.");
  }

  /**
   * Checks run in order: RPG enabled, account linked, store action; a null player returns false
   * with no message, and any failure returns false after reporting it.
   */
  private static boolean tryClassResetFromItem(ServerPlayer player, ClassResetAction action,
                                               String successMessage, String chatHint) {
    if (player == null || !RpgConfig.enabled()) {
      if (player != null) {
        sendResult(player, false, "Sistema RPG desativado.", null);
      }
      return false;
    }
    if (!PlayerLinkCache.resolveBlocking(player).linked()) {
      sendResult(player, false, "Conta nao vinculada.", null);
      return false;
    }
    try {
      JsonObject response = action.run();
      if (!response.has("ok") || !response.get("ok").getAsBoolean()) {
        String error = response.has("error") ? response.get("error").getAsString() : "Erro ao resetar.";
        sendResult(player, false, error, null);
        return false;
      }
      finalizeClassReset(player, response, successMessage, chatHint);
      return true;
    } catch (Exception error) {
      TrupeRpg.LOGGER.warn("Falha ao resetar classe/raca via item para {}: {}",
          player.getGameProfile().name(), error.getMessage());
      sendResult(player, false, "Erro ao resetar.", null);
      return false;
    }
  }

  /**
   * Lets the store calls throw SQLException, which a plain Supplier cannot declare.
   */
  @FunctionalInterface
  private interface ClassResetAction {
    JsonObject run() throws SQLException;
  }

  /**
   * The profile is applied first, then class features are cleared and resynced; the chat hint is
   * sent only when non-blank and the player is connected.
   */
  private static void finalizeClassReset(ServerPlayer player, JsonObject response,
                                         String successMessage, String chatHint) {
    handleMutationResponse(player, response.toString(), successMessage);
    ClassFeatureService.clearForPlayer(player);
    ClassFeatureService.syncToPlayer(player);
    if (chatHint != null && !chatHint.isBlank() && !player.hasDisconnected()) {
      player.sendSystemMessage(Component.literal(chatHint));
    }
  }

  /**
   * Non-positive level counts are ignored; the work runs inside TrupeSilentCommands.runQuietly.
   */
  public static void grantLevelsAsync(CommandSourceStack source, ServerPlayer target, int levels) {
    if (source == null || target == null || levels <= 0 || !RpgConfig.enabled()) {
      return;
    }
    ServerPlayer actor = source.getEntity() instanceof ServerPlayer player ? player : null;
    Runnable work = () -> TrupeSilentCommands.runQuietly(() -> {
      try {
        JsonObject response = PlayerRpgLocalStore.grantLevels(target.getUUID(), levels);
        if (!response.has("ok") || !response.get("ok").getAsBoolean()) {
          String error = response.has("error") ? response.get("error").getAsString() : "Erro ao adicionar niveis RPG.";
          notifyAdmin(source, actor, error, false);
          return;
        }
        RpgCatalog.Data data = RpgCatalog.parse(response.toString());
        if (data.player() == null) {
          notifyAdmin(source, actor, "Resposta RPG invalida.", false);
          return;
        }
        // Falls back to the requested count, so a request for 5 levels without levels_added
        // reports +5.
        int added = response.has("levels_added") ? response.get("levels_added").getAsInt() : levels;
        int newLevel = data.player().level();
        String actorMsg = actor != null && target == actor
            ? "RPG nivel " + newLevel + " (+" + added + " niveis)."
            : target.getGameProfile().name() + " RPG nivel " + newLevel + " (+" + added + ").";
        String targetMsg = "Admin adicionou +" + added + " niveis RPG (nivel " + newLevel + ").";
        applyTargetRpg(source, actor, target, response, actorMsg, targetMsg);
      } catch (Exception error) {
        notifyAdmin(source, actor, "Erro ao adicionar niveis RPG.", false);
      }
    });
    runAdminMutation(source, actor, work);
  }

  /**
   * Player-issued commands outside a remote silence context are queued on the server thread;
   * console and remote commands run at once, so their feedback reaches RemoteCommandSilence while
   * it is still active.
   */
  private static void runAdminMutation(CommandSourceStack source, ServerPlayer actor, Runnable work) {
    if (actor != null && !RemoteCommandSilence.isActive()) {
      source.getServer().execute(work);
      return;
    }
    work.run();
  }

  /**
   * Feedback priority: a player actor gets the action bar; a remote silence context gets the text
   * and a failure mark; a quiet context gets nothing; otherwise the console source gets success,
   * also broadcast to operators, or failure.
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
   * Applies the current profile like syncPlayerStats, but answers with an action result carrying
   * the profile, or an error when none can be built.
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
   * Each gate reports through the action bar rather than a result packet; stats are applied before
   * the open payload so the screen matches the player's attributes.
   */
  private static void deliverProfile(ServerPlayer player) {
    if (player == null) {
      return;
    }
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
    if (!data.enabled()) {
      TrupeNotify.actionBar(player, "Sistema RPG desativado no momento.");
      return;
    }
    // Only this path sends OpenRpgPayload; the other methods send HUD syncs and action results.
    RpgStatApplier.apply(player, data.player().totals());
    PlayerRpgLocalStore.syncEvolutionAttributes(player);
    PacketDistributor.sendToPlayer(
        player,
        new TrupePayloads.OpenRpgPayload(profileJson),
        new CustomPacketPayload[0]
    );
  }

  /**
   * The string is reparsed into a mutable object; for a linked player, coins, usernames and
   * enabled are added only when absent, so values already set by callers win.
   */
  private static void handleMutationResponse(ServerPlayer player, String responseJson, String successMessage) {
    if (responseJson == null) {
      sendResult(player, false, "Erro ao atualizar RPG.", null);
      return;
    }
    JsonObject root = JsonParser.parseString(responseJson).getAsJsonObject();
    if (root.has("ok") && root.get("ok").getAsBoolean()) {
      TrupeApiClient.PlayerProfile link = PlayerLinkCache.resolveBlocking(player);
      if (link != null && link.linked()) {
        if (!root.has("coins")) {
          root.addProperty("coins", link.coins());
        }
        if (root.has("coins")) {
          try {
            // A failed wallet store write is swallowed so the player still receives the updated
            // profile.
            PlayerWalletStore.syncFromApi(player.getUUID(), root.get("coins").getAsDouble());
          } catch (SQLException ignored) {
          }
        }
        if (!root.has("site_username")) {
          root.addProperty("site_username", link.siteUsername() == null ? "" : link.siteUsername());
        }
        if (!root.has("minecraft_username")) {
          // Falls back to the game profile name when the link has no Minecraft username.
          root.addProperty(
              "minecraft_username",
              link.minecraftUsername() == null ? player.getGameProfile().name() : link.minecraftUsername()
          );
        }
        if (!root.has("enabled")) {
          root.addProperty("enabled", true);
        }
      }
      String enrichedJson = root.toString();
      RpgCatalog.Data data = RpgCatalog.parse(enrichedJson);
      // The enriched JSON is what gets parsed, applied, synced to the HUD and returned, so client
      // and server see the same profile.
      RpgStatApplier.apply(player, data.player().totals());
      ClassEffectApplier.applyForPlayer(player);
      PlayerRpgLocalStore.syncEvolutionAttributes(player);
      syncProfileHud(player, enrichedJson);
      sendResult(player, true, successMessage, enrichedJson);
      return;
    }
    // Non-ok responses report their own error text, or a generic one if none is present.
    String error = root.has("error") ? root.get("error").getAsString() : "Erro ao atualizar RPG.";
    sendResult(player, false, error, null);
  }

  /**
   * For a self-targeted command the actor only sees the action bar; otherwise the admin is
   * notified as a success and a still-connected target gets its stats, HUD and a message. A
   * response without a player block clears stats and evolution attributes.
   */
  private static void applyTargetRpg(
      CommandSourceStack source,
      ServerPlayer actor,
      ServerPlayer target,
      JsonObject response,
      String actorSelfMsg,
      String targetMsg
  ) {
    RpgCatalog.Data data = RpgCatalog.parse(response.toString());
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
   * Unknown actions fall back to "RPG atualizado.".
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
   * Updates only the HUD and leaves stats untouched; when no profile can be built nothing is sent.
   */
  public static void syncClassProgress(ServerPlayer player) {
    if (player == null) {
      return;
    }
    TrupeApiClient.PlayerProfile link = PlayerLinkCache.resolve(player);
    String profileJson = PlayerRpgLocalStore.buildProfileJson(player, link);
    if (profileJson != null) {
      syncProfileHud(player, profileJson);
    }
  }

  /**
   * A null profile is sent as an empty string, which is how callers tell the HUD there is no
   * profile.
   */
  private static void syncProfileHud(ServerPlayer player, String profileJson) {
    if (player == null) {
      return;
    }
    PacketDistributor.sendToPlayer(
        player,
        new TrupePayloads.RpgProfileSyncPayload(profileJson == null ? "" : profileJson),
        new CustomPacketPayload[0]
    );
  }

  /**
   * The database read runs on a virtual thread. Name resolution and the send go back to the
   * server thread. Rows whose resolved name fails validation are dropped.
   */
  private static void sendRankingToPlayer(ServerPlayer player) {
    // Rows keep the order returned by readAllPlayerLevels; no sorting or limit is applied here.
    MinecraftServer server = player.level().getServer();
    Thread.ofVirtual().name("trupe-rpg-ranking").start(() -> {
      try {
        JsonArray rows = GameSqliteStore.readAllPlayerLevels(TrupeServerPaths.gameDatabasePath());
        server.execute(() -> {
          try {
            JsonArray ranking = new JsonArray();
            for (JsonElement element : rows) {
              JsonObject row = element.getAsJsonObject();
              // The database stores the UUID without dashes; resolvePlayerName rebuilds the dashed
              // form.
              String compactUuid = row.get("uuid").getAsString();
              int level = row.get("level").getAsInt();
              String dbName = row.has("name") ? row.get("name").getAsString() : "";
              String name = resolvePlayerName(server, compactUuid, dbName);
              // Rows with unusable names are dropped entirely, so the ranking can hold fewer
              // entries than the database.
              if (!isValidPlayerName(name)) {
                continue;
              }
              JsonObject entry = new JsonObject();
              entry.addProperty("name", name);
              entry.addProperty("level", level);
              entry.addProperty("rank", RpgRankUtil.getRankTag(level));
              entry.addProperty("class", resolveRankingClassName(row));
              ranking.add(entry);
            }
            PacketDistributor.sendToPlayer(
                player, new TrupePayloads.RpgRankingPayload(ranking.toString()), new CustomPacketPayload[0]
            );
          } catch (Exception e) {
            TrupeRpg.LOGGER.error("Falha ao enviar ranking RPG", e);
          }
        });
      } catch (Exception e) {
        // This outer catch covers failures of the database read itself.
        TrupeRpg.LOGGER.error("Falha ao enviar ranking RPG", e);
      }
    });
  }

  /**
   * Missing columns default to empty strings and tier 0; a blank display name becomes "Sem
   * classe".
   */
  private static String resolveRankingClassName(JsonObject row) {
    String raceId = row.has("class_race_id") ? row.get("class_race_id").getAsString() : "";
    String lineId = row.has("class_line_id") ? row.get("class_line_id").getAsString() : "";
    String classKey = row.has("class_key") ? row.get("class_key").getAsString() : "";
    int classTier = row.has("class_tier") ? row.get("class_tier").getAsInt() : 0;
    String display = ClassTreeRegistry.resolveDisplayName(raceId, lineId, classKey, classTier);
    return display.isBlank() ? "Sem classe" : display;
  }

  /**
   * Accepts 3 to 16 letters, digits or underscores; "Steve_01" passes while "ab" or "a-b" fail.
   */
  private static boolean isValidPlayerName(String name) {
    if (name == null || name.isBlank() || name.length() < 3 || name.length() > 16) {
      return false;
    }
    for (char c : name.toCharArray()) {
      if (!Character.isLetterOrDigit(c) && c != '_') {
        return false;
      }
    }
    // Rejects names made of 8 or more hex characters, which covers the UUID prefix fallback, for
    // example "1a2b3c4d".
    return !name.matches("^[0-9a-fA-F]{8,}$");
  }

  /**
   * Name priority: the online player's current name, then the stored name, then the first 8
   * characters of the compact UUID.
   */
  private static String resolvePlayerName(MinecraftServer server, String compactUuid, String dbName) {
    try {
      // Splits a 32-character hex string as 8-4-4-4-12 with dashes; a malformed value makes
      // UUID.fromString throw, which is ignored here.
      String dashed = compactUuid.replaceFirst("(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})", "$1-$2-$3-$4-$5");
      UUID uuid = UUID.fromString(dashed);
      ServerPlayer online = server.getPlayerList().getPlayer(uuid);
      if (online != null) {
        return online.getGameProfile().name();
      }
    } catch (Exception ignored) {
    }
    if (dbName != null && !dbName.isBlank()) {
      return dbName;
    }
    // A 32-character UUID yields its first 8 hex characters, which isValidPlayerName then rejects.
    return compactUuid.substring(0, Math.min(8, compactUuid.length()));
  }

  /**
   * Writes the name under the lowercased dashless UUID, the same form resolvePlayerName expands;
   * failures are only logged at debug level.
   */
  public static void updatePlayerNameCache(ServerPlayer player) {
    try {
      String compact = player.getUUID().toString().replace("-", "").toLowerCase();
      GameSqliteStore.updateLastKnownName(TrupeServerPaths.gameDatabasePath(), compact, player.getGameProfile().name());
    } catch (Exception e) {
      TrupeRpg.LOGGER.debug("Falha ao salvar nome no ranking: {}", e.getMessage());
    }
  }

  /**
   * Mana is sent only to players whose stored class tier is above 0; a database error skips the
   * sync.
   */
  private static void syncClassManaToClient(ServerPlayer player) {
    if (player == null) {
      return;
    }
    try {
      JsonObject row = PlayerRpgLocalStore.loadRowForClass(player.getUUID());
      if (row != null && row.has("class_tier") && row.get("class_tier").getAsInt() > 0) {
        ClassManaSync.send(player, row);
      }
    } catch (SQLException ignored) {
    }
  }

  /**
   * Null message or profile become empty strings, so the payload never carries null.
   */
  private static void sendResult(ServerPlayer player, boolean ok, String message, String profileJson) {
    PacketDistributor.sendToPlayer(
        player,
        new TrupePayloads.RpgActionResultPayload(ok, message == null ? "" : message, profileJson == null ? "" : profileJson),
        new CustomPacketPayload[0]
    );
  }
}
