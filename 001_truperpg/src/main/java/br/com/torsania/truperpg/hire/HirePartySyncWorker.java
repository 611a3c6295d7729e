/*
 * Keeps FTB Teams parties in step with the hire contracts the site reports as active. A sync for
 * one player fetches and filters contracts and reads the stored bindings off the server thread. It
 * then moves to the server thread to create, rebuild or reapply each party, save the binding,
 * report status to the site, and tear down bindings whose order is no longer active for that
 * player. Only one player sync runs at a time, guarded by playerProcessing; a player who arrives
 * while it is busy is rescheduled through the login handler. Logout removes only the ally
 * memberships that Trupe added for a contractor.
 */
package br.com.torsania.truperpg.hire;

import br.com.torsania.truperpg.TrupeConfig;
import br.com.torsania.truperpg.TrupeNotify;
import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.api.TrupeApiClient;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class HirePartySyncWorker {
	private final MinecraftServer server;
	/**
	 * A single flag for the whole worker, not one per player. While any player's sync is in
	 * flight, every other request is deferred to a retry.
	 */
	private final AtomicBoolean playerProcessing = new AtomicBoolean(false);

	public HirePartySyncWorker(MinecraftServer server) {
		this.server = server;
	}

	/**
	 * The silent variant: failures and hints are logged or dropped, and nothing reaches the
	 * player's action bar.
	 */
	public void syncForPlayer(ServerPlayer player) {
		syncForPlayer(player, false);
	}

	public void syncForPlayer(ServerPlayer player, boolean notifyDiagnostics) {
		if (player == null) {
			return;
		}
		if (!FtbTeamsHirePartyBridge.isAvailable()) {
			if (notifyDiagnostics) {
				TrupeNotify.actionBar(player, "FTB Teams nao encontrado no servidor. Instale ftb-teams e ftb-library.");
			}
			return;
		}
		// Only the UUID and name pass to the background work. Any later message looks the player
		// up again by UUID, because they may have left by then.
		runPlayerSync(player.getUUID(), player.getGameProfile().name(), notifyDiagnostics);
	}

	public void syncPlayerLogout(ServerPlayer player) {
		if (player == null || !FtbTeamsHirePartyBridge.isAvailable()) {
			return;
		}
		// The store read and the team changes run on the server thread. The loop acts only on
		// bindings where the leaving player is the contractor and Trupe marked the contractor as
		// managed, so employer bindings and allies added outside Trupe are left alone.
		server.execute(() -> {
			try {
				HirePartyBindingStore.ensureSchema();
				List<HirePartyBinding> bindings = HirePartyBindingStore.listForPlayer(player.getUUID());
				for (HirePartyBinding binding : bindings) {
					if (!binding.contractorUuid().equals(player.getUUID()) || !binding.contractorManagedByTrupe()) {
						continue;
					}
					if (FtbTeamsHirePartyBridge.removeManagedContractor(server, binding)) {
						TrupeRpg.LOGGER.debug(
							"Prestador {} removido como aliado da party {} ao sair.",
							player.getGameProfile().name(), binding.partyName()
						);
					}
				}
			} catch (Exception error) {
				TrupeRpg.LOGGER.debug("Falha ao sincronizar logout de party: {}", error.getMessage());
			}
		});
	}

	private void runPlayerSync(UUID playerUuid, String playerName, boolean notifyDiagnostics) {
		// While another sync is running, this player is retried in 4 seconds. The flag is cleared
		// in finally, so an exception cannot leave syncing blocked; it is cleared on the server thread,
		// after the changes this sync queued there, so the next sync reads the bindings they stored.
		if (!playerProcessing.compareAndSet(false, true)) {
			scheduleRetry(playerUuid, 4);
			return;
		}
		CompletableFuture.runAsync(() -> {
			try {
				runPlayerSyncInternal(playerUuid, playerName, notifyDiagnostics);
			} finally {
				server.execute(() -> playerProcessing.set(false));
			}
		});
	}

	/**
	 * Retries always pass false to the login handler, so a retried sync shows no diagnostics even
	 * when the first request asked for them.
	 */
	private void scheduleRetry(UUID playerUuid, int delaySeconds) {
		HirePartyLoginHandler.scheduleForUuid(server, this, playerUuid, delaySeconds, false);
	}

	private void runPlayerSyncInternal(UUID playerUuid, String playerName, boolean notifyDiagnostics) {
		if (!FtbTeamsHirePartyBridge.isAvailable()) {
			notifyDiagnostic(playerUuid, notifyDiagnostics, "FTB Teams nao instalado no servidor.");
			return;
		}
		// If the manager is not ready, the sync is rescheduled in 5 seconds. The finally in
		// runPlayerSync still clears the flag, so the retry can take it.
		if (!FtbTeamsHirePartyBridge.isManagerReady()) {
			notifyDiagnostic(playerUuid, notifyDiagnostics, "FTB Teams ainda carregando. Nova tentativa em instantes...");
			scheduleRetry(playerUuid, 5);
			return;
		}

		try {
			String token = TrupeConfig.API_TOKEN.get();
			if (token == null || token.isBlank()) {
				notifyDiagnostic(playerUuid, notifyDiagnostics, "Mod sem apiToken. Configure config/truperpg-server.toml.");
				return;
			}

			// The schema is ensured before any store read, both here and on logout, so listing
			// bindings does not run against a missing table.
			HirePartyBindingStore.ensureSchema();

			TrupeApiClient api = new TrupeApiClient(TrupeConfig.API_URL.get(), token);
			JsonObject body = api.fetchHirePartyContracts();
			if (body == null) {
				notifyDiagnostic(playerUuid, notifyDiagnostics, "Nao foi possivel consultar servicos no site.");
				return;
			}
			// Every early return above and below comes before any teardown. If the site is
			// unreachable or answers with an error, no stored party is removed.
			if (!body.has("ok") || !body.get("ok").getAsBoolean()) {
				String error = body.has("error") ? body.get("error").getAsString() : "erro desconhecido";
				notifyDiagnostic(playerUuid, notifyDiagnostics, "Site retornou erro ao listar servicos: " + error);
				return;
			}

			JsonArray contracts = body.has("contracts") && body.get("contracts").isJsonArray()
				? body.getAsJsonArray("contracts")
				: new JsonArray();
			// parseContracts keys contracts by order id and drops rows without usable UUIDs. The
			// filter then keeps a contract if the player matches either side by UUID or Minecraft
			// name.
			Map<Long, ContractSnapshot> allContracts = parseContracts(contracts);
			Map<Long, ContractSnapshot> playerContracts = filterContractsForPlayer(allContracts, playerUuid, playerName);

			if (playerContracts.isEmpty()) {
				if (notifyDiagnostics) {
					String hint = contracts.size() > 0
						? "Servicos no site nao batem com seu nick."
						: "Nenhum servico ativo na sua conta.";
					notifyDiagnostic(playerUuid, notifyDiagnostics, hint);
				}
				// With no matching contracts the active set is empty, so every stored binding of
				// this player is torn down. Example: stored orders 7 and 9 with an empty site list
				// means both are cleared.
				server.execute(() -> teardownStaleBindingsForPlayer(playerUuid, playerContracts.keySet(), api));
				return;
			}

			// The bindings are indexed by order id for the lookup on the server thread. If one
			// order appeared twice, the later binding in the list would win.
			List<HirePartyBinding> playerBindings = HirePartyBindingStore.listForPlayer(playerUuid);
			Map<Long, HirePartyBinding> bindingsByOrder = new HashMap<>();
			for (HirePartyBinding binding : playerBindings) {
				bindingsByOrder.put(binding.orderId(), binding);
			}

			// This is queued before the finally in runPlayerSync queues the flag reset. The server
			// thread therefore applies these changes first, as the comment there relies on.
			server.execute(() -> applyPlayerContractsOnServerThread(playerUuid, playerContracts, bindingsByOrder, api, notifyDiagnostics));
		} catch (Exception error) {
			TrupeRpg.LOGGER.warn("Falha ao sincronizar party do jogador {}: {}", playerUuid, error.getMessage());
			notifyDiagnostic(playerUuid, notifyDiagnostics, "Erro ao sincronizar party do servico.");
		}
	}

	private void applyPlayerContractsOnServerThread(
		UUID playerUuid,
		Map<Long, ContractSnapshot> playerContracts,
		Map<Long, HirePartyBinding> bindingsByOrder,
		TrupeApiClient api,
		boolean notifyDiagnostics
	) {
		// Every contract id is recorded before it is applied, including ones the bridge skips. A
		// skipped contract therefore keeps its old binding instead of being torn down below.
		Set<Long> processedOrders = new HashSet<>();
		for (Map.Entry<Long, ContractSnapshot> entry : playerContracts.entrySet()) {
			long orderId = entry.getKey();
			ContractSnapshot contract = entry.getValue();
			processedOrders.add(orderId);

			HirePartyBinding binding = bindingsByOrder.get(orderId);
			if (binding == null) {
				applyNewContract(orderId, contract, api);
				continue;
			}

			// If either participant changed since the binding was stored, the party is rebuilt. If
			// the teardown is refused, nothing is applied and the old binding stays for the next
			// sync.
			if (!binding.contractorUuid().equals(contract.contractorUuid()) || !binding.employerUuid().equals(contract.employerUuid())) {
				rebuildContract(binding, contract, api);
				continue;
			}

			reapplyExistingContract(binding, contract, api);
		}

		teardownStaleBindingsForPlayer(playerUuid, processedOrders, api);

		if (notifyDiagnostics) {
			ServerPlayer triggered = server.getPlayerList().getPlayer(playerUuid);
			// The count covers every processed order, including ones reported as pending, conflict
			// or error. It is shown only if the triggering player is still online.
			if (triggered != null && !processedOrders.isEmpty()) {
				TrupeNotify.actionBar(triggered, "Servicos sincronizados (" + processedOrders.size() + ").");
			}
		}
	}

	/**
	 * Any store or teardown failure stops the loop for this player and is logged. Bindings not yet
	 * reached wait for a later sync.
	 */
	private void teardownStaleBindingsForPlayer(UUID playerUuid, Set<Long> activeOrderIds, TrupeApiClient api) {
		try {
			List<HirePartyBinding> bindings = HirePartyBindingStore.listForPlayer(playerUuid);
			for (HirePartyBinding binding : bindings) {
				if (!activeOrderIds.contains(binding.orderId())) {
					teardownBinding(binding, api);
				}
			}
		} catch (Exception error) {
			TrupeRpg.LOGGER.warn("Falha ao encerrar bindings antigos de {}: {}", playerUuid, error.getMessage());
		}
	}

	private void notifyDiagnostic(UUID playerUuid, boolean notifyDiagnostics, String message) {
		// Non-diagnostic syncs and blank messages produce no notice at all.
		if (!notifyDiagnostics || message == null || message.isBlank()) {
			return;
		}
		// The player lookup and message run on the server thread. If the player has logged out by
		// then, the message is dropped.
		server.execute(() -> {
			ServerPlayer player = server.getPlayerList().getPlayer(playerUuid);
			if (player != null) {
				TrupeNotify.actionBar(player, message);
			}
		});
	}

	private static Map<Long, ContractSnapshot> filterContractsForPlayer(
		Map<Long, ContractSnapshot> contracts,
		UUID playerUuid,
		String playerName
	) {
		Map<Long, ContractSnapshot> filtered = new HashMap<>();
		for (Map.Entry<Long, ContractSnapshot> entry : contracts.entrySet()) {
			ContractSnapshot contract = entry.getValue();
			if (HirePartyUuid.matchesPlayer(playerUuid, playerName, contract.employerUuid(), contract.employerMc())
				|| HirePartyUuid.matchesPlayer(playerUuid, playerName, contract.contractorUuid(), contract.contractorMc())) {
				filtered.put(entry.getKey(), contract);
			}
		}
		return filtered;
	}

	private void applyNewContract(long orderId, ContractSnapshot contract, TrupeApiClient api) {
		FtbTeamsHirePartyBridge.ApplyResult apply = FtbTeamsHirePartyBridge.ensureContractParty(
			server,
			orderId,
			contract.employerUuid(),
			contract.employerMc(),
			contract.contractorUuid(),
			contract.contractorMc()
		);
		// A contract the bridge did not apply, or applied without a team id, is reported to the
		// site but never stored as a binding. This keeps persistBinding's get() on a present
		// value.
		if (!apply.applied() || apply.partyTeamId().isEmpty()) {
			handleSkippedContract(orderId, contract, api, apply);
			return;
		}
		persistBinding(orderId, contract, api, apply, apply.message());
	}

	private void reapplyExistingContract(HirePartyBinding binding, ContractSnapshot contract, TrupeApiClient api) {
		FtbTeamsHirePartyBridge.ApplyResult apply = FtbTeamsHirePartyBridge.ensureContractParty(
			server,
			binding.orderId(),
			contract.employerUuid(),
			contract.employerMc(),
			contract.contractorUuid(),
			contract.contractorMc()
		);
		if (!apply.applied() || apply.partyTeamId().isEmpty()) {
			handleSkippedContract(binding.orderId(), contract, api, apply);
			return;
		}
		// Same party: the ally (and party) Trupe made on an earlier sync stay Trupe's, so logout and teardown still undo them.
		if (apply.partyTeamId().equals(Optional.of(binding.partyTeamId()))) {
			apply = FtbTeamsHirePartyBridge.ApplyResult.success(binding.partyTeamId(), apply.partyName(),
				apply.createdByTrupe() || binding.createdByTrupe(),
				apply.contractorManagedByTrupe() || binding.contractorManagedByTrupe(), apply.message());
		}
		persistBinding(binding.orderId(), contract, api, apply, apply.message());
	}

	private void persistBinding(
		long orderId,
		ContractSnapshot contract,
		TrupeApiClient api,
		FtbTeamsHirePartyBridge.ApplyResult apply,
		String message
	) {
		// Steps run in order: build, upsert, report "active", notify, log. If one throws, the rest
		// are skipped; for example, a failed upsert leaves the site without the active report.
		try {
			HirePartyBinding binding = new HirePartyBinding(
				orderId,
				apply.partyTeamId().get(),
				apply.partyName(),
				contract.employerUuid(),
				contract.contractorUuid(),
				apply.createdByTrupe(),
				apply.contractorManagedByTrupe()
			);
			HirePartyBindingStore.upsert(binding);
			reportParty(api, binding, "active", apply.message());
			notifyPlayers(contract, message);
			TrupeRpg.LOGGER.info("Party FTB ativa para contrato #{} ({})", orderId, apply.message());
		} catch (Exception error) {
			TrupeRpg.LOGGER.warn("Falha ao salvar binding do contrato #{}: {}", orderId, error.getMessage());
		}
	}

	private void handleSkippedContract(long orderId, ContractSnapshot contract, TrupeApiClient api, FtbTeamsHirePartyBridge.ApplyResult apply) {
		// Bridge state maps to the site's sync status: OFFLINE becomes "pending", CONFLICT becomes
		// "conflict", and any other state becomes "error".
		String syncStatus = switch (apply.state()) {
			case OFFLINE -> "pending";
			case CONFLICT -> "conflict";
			default -> "error";
		};
		String partyName = apply.partyName() != null && !apply.partyName().isBlank()
			? apply.partyName()
			: "Party do contratante";
		// Skipped contracts are reported with no team id and the flag false, together with the
		// bridge's own message.
		api.reportHireParty(orderId, partyName, null, false, syncStatus, apply.message());
		notifyPlayers(contract, apply.message());
		TrupeRpg.LOGGER.debug("Contrato #{} party FTB: {} ({})", orderId, syncStatus, apply.message());
	}

	private void rebuildContract(HirePartyBinding binding, ContractSnapshot contract, TrupeApiClient api) {
		if (!teardownBinding(binding, api)) {
			return;
		}
		applyNewContract(binding.orderId(), contract, api);
	}

	/**
	 * Returns false only when the bridge does not tear the party down; the binding then stays.
	 * After a successful teardown it returns true even if the delete or the report fails, so
	 * rebuildContract still recreates the party.
	 */
	private boolean teardownBinding(HirePartyBinding binding, TrupeApiClient api) {
		if (!FtbTeamsHirePartyBridge.teardownContractParty(server, binding)) {
			return false;
		}
		try {
			HirePartyBindingStore.delete(binding.orderId());
			api.reportHireParty(binding.orderId(), binding.partyName(), binding.partyTeamId(), false, "cleared", "Vinculo do servico encerrado.");
			TrupeRpg.LOGGER.debug("Vinculo FTB removido do contrato #{}.", binding.orderId());
		} catch (Exception error) {
			TrupeRpg.LOGGER.warn("Falha ao remover binding do contrato #{}: {}", binding.orderId(), error.getMessage());
		}
		return true;
	}

	private void reportParty(TrupeApiClient api, HirePartyBinding binding, String syncStatus, String syncMessage) {
		// With no API client, the stored binding simply goes unreported.
		if (api == null) {
			return;
		}
		api.reportHireParty(binding.orderId(), binding.partyName(), binding.partyTeamId(), true, syncStatus, syncMessage);
	}

	private void notifyPlayers(ContractSnapshot contract, String message) {
		if (message == null || message.isBlank()) {
			return;
		}
		// Each participant who is online gets the message. If the same UUID is both employer and
		// contractor, that player sees it twice.
		ServerPlayer employer = server.getPlayerList().getPlayer(contract.employerUuid());
		if (employer != null) {
			TrupeNotify.actionBar(employer, message);
		}
		ServerPlayer contractor = server.getPlayerList().getPlayer(contract.contractorUuid());
		if (contractor != null) {
			TrupeNotify.actionBar(contractor, message);
		}
	}

	/**
	 * Rows that are not objects, lack order_id, or have an employer or contractor UUID that
	 * HirePartyUuid cannot parse are skipped. If two rows share an order id, the later row
	 * replaces the earlier.
	 */
	private static Map<Long, ContractSnapshot> parseContracts(JsonArray contracts) {
		Map<Long, ContractSnapshot> map = new HashMap<>();
		for (JsonElement element : contracts) {
			if (!element.isJsonObject()) {
				continue;
			}
			JsonObject row = element.getAsJsonObject();
			if (!row.has("order_id")) {
				continue;
			}
			long orderId = row.get("order_id").getAsLong();
			UUID employer = HirePartyUuid.parse(row, "employer_uuid");
			UUID contractor = HirePartyUuid.parse(row, "contractor_uuid");
			if (employer == null || contractor == null) {
				continue;
			}
			// A missing Minecraft name becomes an empty string, so matching then rests on the UUID
			// alone.
			String employerMc = row.has("employer_mc") ? row.get("employer_mc").getAsString() : "";
			String contractorMc = row.has("contractor_mc") ? row.get("contractor_mc").getAsString() : "";
			map.put(orderId, new ContractSnapshot(employer, employerMc, contractor, contractorMc));
		}
		return map;
	}

	/**
	 * An immutable view of one site contract row, holding just what matching and party creation
	 * read.
	 */
	private record ContractSnapshot(
		UUID employerUuid,
		String employerMc,
		UUID contractorUuid,
		String contractorMc
	) {
	}
}
