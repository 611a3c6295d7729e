/*
 * Serves the two player commands for hire-contract parties: a status report and a request to sync
 * now. The status path checks that FTB Teams is present and that an API token is set, then fetches
 * the active contracts from the site. It prints one chat line for each contract where the player
 * matches the employer or the contractor by UUID or Minecraft name. It then lists the player's
 * locally stored bindings and warns if the teams manager is not ready yet. The sync path only
 * hands the player to the shared sync worker, with diagnostics on.
 */
package br.com.torsania.truperpg.hire;

import br.com.torsania.truperpg.TrupeConfig;
import br.com.torsania.truperpg.TrupeNotify;
import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.api.TrupeApiClient;
import br.com.torsania.truperpg.sync.SyncBridgeService;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class HirePartyService {
	private HirePartyService() {
	}

	/**
	 * Returns 1 once the site query succeeds, even when nothing matched. It returns 0 only through
	 * fail, which shows the reason in the action bar instead of chat.
	 */
	public static int showStatus(ServerPlayer player) {
		if (!FtbTeamsHirePartyBridge.isAvailable()) {
			return fail(player, "FTB Teams nao instalado. Adicione ftb-teams e ftb-library no servidor.");
		}
		String token = TrupeConfig.API_TOKEN.get();
		if (token == null || token.isBlank()) {
			return fail(player, "Mod sem apiToken em config/truperpg-server.toml.");
		}
		TrupeApiClient api = new TrupeApiClient(TrupeConfig.API_URL.get(), token);
		JsonObject body = api.fetchHirePartyContracts();
		// The response counts only when "ok" is present and true. A null body is reported as "sem
		// resposta"; otherwise the site's own "error" text is shown when it has one.
		if (body == null || !body.has("ok") || !body.get("ok").getAsBoolean()) {
			String error = body != null && body.has("error") ? body.get("error").getAsString() : "sem resposta";
			return fail(player, "Nao foi possivel consultar servicos no site: " + error);
		}

		// A missing or non-array "contracts" field becomes an empty array, so the loop runs zero
		// times and the "no active service" messages follow.
		JsonArray contracts = body.has("contracts") && body.get("contracts").isJsonArray()
			? body.getAsJsonArray("contracts") : new JsonArray();
		UUID uuid = player.getUUID();
		String playerName = player.getGameProfile().name();
		int visible = 0;
		for (JsonElement el : contracts) {
			if (!el.isJsonObject()) {
				continue;
			}
			JsonObject row = el.getAsJsonObject();
			UUID employer = HirePartyUuid.parse(row, "employer_uuid");
			UUID contractor = HirePartyUuid.parse(row, "contractor_uuid");
			String employerMc = row.has("employer_mc") ? row.get("employer_mc").getAsString() : "";
			String contractorMc = row.has("contractor_mc") ? row.get("contractor_mc").getAsString() : "";
			// A player can match both sides of a contract. The role then reads "Contratante",
			// because the employer check is tested first.
			boolean isEmployer = HirePartyUuid.matchesPlayer(uuid, playerName, employer, employerMc);
			boolean isContractor = HirePartyUuid.matchesPlayer(uuid, playerName, contractor, contractorMc);
			if (!isEmployer && !isContractor) {
				continue;
			}
			visible++;
			long orderId = row.get("order_id").getAsLong();
			// When party_name is absent or JSON null, the bridge derives the name from the order
			// id, so a contract with no stored party still shows a name.
			String partyName = row.has("party_name") && !row.get("party_name").isJsonNull()
				? row.get("party_name").getAsString() : FtbTeamsHirePartyBridge.contractPartyName(orderId);
			String role = isEmployer ? "Contratante" : "Prestador";
			player.sendSystemMessage(Component.literal("[Trupe] Servico #" + orderId + " | " + role + " | Party: " + partyName));
		}
		if (visible == 0) {
			// This separates two cases. If contracts exist but none matched, the hint is to link
			// the account by nick. If the site listed none at all, the player gets the execution
			// and verification hints.
			if (contracts.size() > 0) {
				player.sendSystemMessage(Component.literal(
					"[Trupe] O site tem " + contracts.size() + " servico(s) ativo(s), mas nenhum bate com seu nick ("
						+ playerName + "). Use /trupe link no site."));
			} else {
				player.sendSystemMessage(Component.literal(
					"[Trupe] Nenhum servico ativo (em execucao/revisao) no servidor agora."));
				player.sendSystemMessage(Component.literal(
					"[Trupe] Confira no site se o pedido esta em execucao e se ambos tem conta MC verificada."));
			}
			return 1;
		}
		// Any failure reading the binding store is only logged at debug level, so the command
		// still returns 1 after the contract lines.
		try {
			List<HirePartyBinding> bindings = HirePartyBindingStore.listForPlayer(uuid);
			if (bindings.isEmpty()) {
				player.sendSystemMessage(Component.literal("[Trupe] Party ainda nao sincronizada no servidor. Use /trupe servico sync"));
			} else {
				for (HirePartyBinding binding : bindings) {
					player.sendSystemMessage(Component.literal(
						"[Trupe] Binding local: #" + binding.orderId() + " -> " + binding.partyName()));
				}
			}
		} catch (Exception error) {
			TrupeRpg.LOGGER.debug("hire-party status: {}", error.getMessage());
		}
		if (!FtbTeamsHirePartyBridge.isManagerReady()) {
			player.sendSystemMessage(Component.literal("[Trupe] FTB Teams ainda carregando."));
		}
		return 1;
	}

	public static int syncNow(ServerPlayer player) {
		SyncBridgeService bridge = TrupeRpg.getSyncBridgeService();
		if (bridge == null) {
			return fail(player, "Servidor ainda inicializando. Tente novamente em alguns segundos.");
		}
		TrupeNotify.actionBar(player, "Sincronizando party do servico...");
		// Passing true turns on diagnostic action-bar messages. The sync itself runs in the
		// background, so this returns before any party is changed.
		bridge.getHirePartyWorker().syncForPlayer(player, true);
		return 1;
	}

	private static int fail(ServerPlayer player, String message) {
		TrupeNotify.actionBar(player, message);
		return 0;
	}
}
