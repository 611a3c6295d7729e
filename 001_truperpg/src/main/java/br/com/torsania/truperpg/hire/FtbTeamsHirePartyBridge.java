/*
 * Links a service contract (order id, employer, contractor) to the employer's FTB Teams party by
 * making the contractor an ally, and undoes that on teardown. ensureContractParty is the entry
 * point. It first tears down a party this mod created earlier if the employer is now in another
 * party. It then resolves the employer's current party and, once the contractor is online, adds
 * them as an ally and opens claims through FtbChunksHireAccess. Outcomes come back as ApplyResult
 * values, and the two ownership flags of HirePartyBinding decide what removeManagedContractor and
 * teardownContractParty may undo.
 */
package br.com.torsania.truperpg.hire;

import br.com.torsania.truperpg.TrupeRpg;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamManager;
import dev.ftb.mods.ftbteams.api.TeamRank;
import dev.ftb.mods.ftbteams.data.PartyTeam;

import java.sql.SQLException;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.neoforged.fml.ModList;

/**
 * Vincula contratos de servico a party FTB Teams via aliados.
 *
 * <p>Contratos pendentes: party do contratante pode existir primeiro; prestador entra como aliado
 * quando estiver online.
 */
public final class FtbTeamsHirePartyBridge {
	/**
	 * ACTIVE comes only from success results. OFFLINE means the employer is offline with no party.
	 * CONFLICT means the employer is online but not in a party. UNAVAILABLE covers a missing or
	 * loading mod and any failure.
	 */
	public enum SyncState {
		ACTIVE,
		CONFLICT,
		OFFLINE,
		UNAVAILABLE
	}

	/**
	 * applied is false exactly for skipped results, which carry no party id and an empty name; the
	 * two flags mirror the HirePartyBinding fields of the same names.
	 */
	public record ApplyResult(
		boolean applied,
		SyncState state,
		String message,
		Optional<UUID> partyTeamId,
		String partyName,
		boolean createdByTrupe,
		boolean contractorManagedByTrupe
	) {
		public static ApplyResult skipped(SyncState state, String message) {
			return new ApplyResult(false, state, message, Optional.empty(), "", false, false);
		}

		public static ApplyResult success(UUID partyTeamId, String partyName, boolean createdByTrupe, boolean contractorManagedByTrupe, String message) {
			return new ApplyResult(true, SyncState.ACTIVE, message, Optional.of(partyTeamId), partyName, createdByTrupe, contractorManagedByTrupe);
		}
	}

	private FtbTeamsHirePartyBridge() {
	}

	public static boolean isAvailable() {
		return ModList.get().isLoaded("ftbteams");
	}

	/**
	 * The && short-circuits, so FTBTeamsAPI is never called when the mod is not loaded.
	 */
	public static boolean isManagerReady() {
		return isAvailable() && FTBTeamsAPI.api().isManagerLoaded();
	}

	/**
	 * Fallback display name, e.g. order 42 gives "Trupe #42", used when the party has no readable
	 * name.
	 */
	public static String contractPartyName(long orderId) {
		return "Trupe #" + orderId;
	}

	/**
	 * Vincula a party FTB do contratante ao contrato e adiciona o prestador como aliado quando possivel.
	 */
	public static ApplyResult ensureContractParty(
		MinecraftServer server,
		long orderId,
		UUID employerUuid,
		String employerName,
		UUID contractorUuid,
		String contractorName
	) {
		if (!isAvailable()) {
			return ApplyResult.skipped(SyncState.UNAVAILABLE, "FTB Teams nao instalado no servidor.");
		}
		if (!isManagerReady()) {
			return ApplyResult.skipped(SyncState.UNAVAILABLE, "FTB Teams ainda carregando. Tente novamente em alguns segundos.");
		}

		TeamManager manager = FTBTeamsAPI.api().getManager();
		// Only the player online under the contract's UUID counts: another player with the same name
		// is not the contract's player.
		ServerPlayer employer = server.getPlayerList().getPlayer(employerUuid);
		ServerPlayer contractor = server.getPlayerList().getPlayer(contractorUuid);

		try {
			// Runs before the party is resolved, so a stale party created by this code for the
			// order is disbanded before the employer's current party is bound.
			migrateLegacyTrupeParty(server, orderId, employerUuid, manager);

			Optional<PartyTeam> employerPartyOpt = resolveEmployerPartyTeam(manager, employerUuid);

			// No usable party: an online employer could act now (CONFLICT), while an offline one
			// must log in first (OFFLINE).
			if (employerPartyOpt.isEmpty()) {
				if (employer == null) {
					return ApplyResult.skipped(
						SyncState.OFFLINE,
						"Aguardando contratante online (em uma party FTB) para vincular o contrato #" + orderId + "."
					);
				}
				return ApplyResult.skipped(
					SyncState.CONFLICT,
					"Contratante precisa estar em uma party FTB (ex.: Web) para o prestador entrar como aliado."
				);
			}

			PartyTeam partyTeam = employerPartyOpt.get();
			String partyName = resolvePartyName(partyTeam, orderId);

			// An offline contractor still yields success with the party id, so the contract can be
			// bound now and the ally added on a later sync.
			if (contractor == null) {
				String message = employer != null
					? "Party \"" + partyName + "\" pronta. Aguardando prestador para adicionar como aliado."
					: "Party \"" + partyName + "\" registrada. Aguardando jogadores do contrato.";
				return ApplyResult.success(partyTeam.getId(), partyName, false, false, message);
			}

			// A full member needs no ally rank, and claim privacy is left untouched in this case.
			if (isMember(partyTeam, contractorUuid)) {
				return ApplyResult.success(
					partyTeam.getId(),
					partyName,
					false,
					false,
					"Prestador ja e membro da party \"" + partyName + "\" (contrato #" + orderId + ")."
				);
			}

			// Already an ally: contractorManagedByTrupe stays false, so later removal will not
			// strip an ally rank this code did not grant.
			if (isAlly(partyTeam, contractorUuid)) {
				boolean claimsReady = ensureContractorClaimAccess(server, partyTeam);
				return ApplyResult.success(partyTeam.getId(), partyName, false, false, allyStatusMessage(partyName, orderId, true, claimsReady));
			}

			if (!addContractorAsAlly(server, partyTeam, contractor, contractorUuid, contractorName)) {
				return ApplyResult.skipped(SyncState.UNAVAILABLE, "Falha ao adicionar prestador como aliado da party \"" + partyName + "\".");
			}

			boolean claimsReady = ensureContractorClaimAccess(server, partyTeam);
			// Only this path reports contractorManagedByTrupe as true, which marks the ally rank
			// as granted by this code.
			return ApplyResult.success(partyTeam.getId(), partyName, false, true, allyStatusMessage(partyName, orderId, false, claimsReady));
		} catch (Exception error) {
			TrupeRpg.LOGGER.warn("Falha ao sincronizar aliado FTB do contrato #{}: {}", orderId, error.getMessage());
			// Exceptions raised inside the sync become UNAVAILABLE with their message, or a
			// generic text when the message is null.
			return ApplyResult.skipped(SyncState.UNAVAILABLE, error.getMessage() != null ? error.getMessage() : "Falha ao sincronizar party.");
		}
	}

	/**
	 * Remove o prestador como aliado se ele foi adicionado pela Trupe.
	 */
	public static boolean removeManagedContractor(MinecraftServer server, HirePartyBinding binding) {
		// Nothing to undo when this code did not add the ally, so that counts as success.
		if (!binding.contractorManagedByTrupe()) {
			return true;
		}
		return removeContractorAlly(server, binding);
	}

	public static boolean teardownContractParty(MinecraftServer server, HirePartyBinding binding) {
		// false means nothing could be checked yet; a missing or non-party team counts as already
		// torn down and returns true.
		if (!isAvailable() || !FTBTeamsAPI.api().isManagerLoaded()) {
			return false;
		}
		TeamManager manager = FTBTeamsAPI.api().getManager();
		Optional<Team> teamOpt = manager.getTeamByID(binding.partyTeamId());
		if (teamOpt.isEmpty() || !(teamOpt.get() instanceof PartyTeam partyTeam)) {
			return true;
		}
		try {
			// Each step is gated by its flag: the ally rank is removed only if this code granted
			// it, and the party is disbanded only if this code created it.
			if (binding.contractorManagedByTrupe()) {
				removeContractorAlly(server, binding);
			}
			if (binding.createdByTrupe()) {
				CommandSourceStack source = serverCommandSource(server);
				partyTeam.forceDisband(source);
			}
			return true;
		} catch (Exception error) {
			TrupeRpg.LOGGER.warn("Falha ao encerrar vinculo FTB do contrato #{}: {}", binding.orderId(), error.getMessage());
			return false;
		}
	}

	/**
	 * true when the binding no longer matches the live teams: manager not ready, employer in no
	 * party or a different one, or contractor online but neither member nor ally. An offline
	 * contractor cannot be added, so that case returns false.
	 */
	public static boolean needsContractResync(MinecraftServer server, HirePartyBinding binding) {
		if (!isManagerReady()) {
			return true;
		}
		TeamManager manager = FTBTeamsAPI.api().getManager();
		Optional<PartyTeam> employerParty = resolveEmployerPartyTeam(manager, binding.employerUuid());
		if (employerParty.isEmpty()) {
			return true;
		}
		if (!employerParty.get().getId().equals(binding.partyTeamId())) {
			return true;
		}
		ServerPlayer contractor = server.getPlayerList().getPlayer(binding.contractorUuid());
		if (contractor == null) {
			return false;
		}
		Team team = employerParty.get();
		return !isMember(team, binding.contractorUuid()) && !isAlly(team, binding.contractorUuid());
	}

	/**
	 * Acts only on stored bindings with createdByTrupe. The old party is kept while the employer
	 * is still in it and torn down otherwise; the stored row itself is not changed here.
	 */
	private static void migrateLegacyTrupeParty(MinecraftServer server, long orderId, UUID employerUuid, TeamManager manager) throws SQLException {
		Optional<HirePartyBinding> stored = HirePartyBindingStore.findByOrder(orderId);
		if (stored.isEmpty() || !stored.get().createdByTrupe()) {
			return;
		}
		Optional<PartyTeam> employerParty = resolveEmployerPartyTeam(manager, employerUuid);
		if (employerParty.isPresent() && employerParty.get().getId().equals(stored.get().partyTeamId())) {
			return;
		}
		teardownContractParty(server, stored.get());
	}

	/**
	 * Returns a party only if the employer's team is a PartyTeam and the employer ranks member or
	 * better in it; any other team gives empty.
	 */
	private static Optional<PartyTeam> resolveEmployerPartyTeam(TeamManager manager, UUID employerUuid) {
		Optional<Team> teamOpt = manager.getTeamForPlayerID(employerUuid);
		if (teamOpt.isEmpty() || !teamOpt.get().isPartyTeam()) {
			return Optional.empty();
		}
		if (!(teamOpt.get() instanceof PartyTeam partyTeam)) {
			return Optional.empty();
		}
		if (!isMember(teamOpt.get(), employerUuid)) {
			return Optional.empty();
		}
		return Optional.of(partyTeam);
	}

	private static boolean ensureContractorClaimAccess(MinecraftServer server, PartyTeam partyTeam) {
		return FtbChunksHireAccess.ensureAllyClaimAccess(server, partyTeam);
	}

	/**
	 * claimsReady true means privacy was just widened, and false is reported as claims already
	 * allowing allies. Without FTB Chunks, no claim note is added.
	 */
	private static String allyStatusMessage(String partyName, long orderId, boolean alreadyAlly, boolean claimsReady) {
		String base = alreadyAlly
			? "Prestador ja e aliado da party \"" + partyName + "\" (contrato #" + orderId + ")."
			: "Prestador adicionado como aliado da party \"" + partyName + "\" (contrato #" + orderId + ").";
		if (!FtbChunksHireAccess.isAvailable()) {
			return base;
		}
		if (claimsReady) {
			return base + " Claims liberados para aliados (interacao/edicao).";
		}
		return base + " Claims ja permitiam aliados.";
	}

	private static boolean addContractorAsAlly(
		MinecraftServer server,
		PartyTeam partyTeam,
		ServerPlayer contractor,
		UUID contractorUuid,
		String contractorName
	) {
		try {
			NameAndId target = resolveNameAndId(contractor, contractorUuid, contractorName);
			// Runs as the server source with output suppressed, so no command feedback reaches
			// chat.
			partyTeam.addAlly(serverCommandSource(server), List.of(target));
			return true;
		} catch (Exception error) {
			TrupeRpg.LOGGER.warn("Falha ao adicionar aliado {} na party {}: {}", contractorUuid, partyTeam.getId(), error.getMessage());
			return false;
		}
	}

	private static boolean removeContractorAlly(MinecraftServer server, HirePartyBinding binding) {
		if (!isManagerReady()) {
			return false;
		}
		Optional<Team> teamOpt = FTBTeamsAPI.api().getManager().getTeamByID(binding.partyTeamId());
		if (teamOpt.isEmpty() || !(teamOpt.get() instanceof PartyTeam partyTeam)) {
			return true;
		}
		try {
			// Skips when the contractor is not an ally or has since become a member, so a member
			// is never demoted here; both cases count as done.
			if (!isAlly(partyTeam, binding.contractorUuid()) || isMember(partyTeam, binding.contractorUuid())) {
				return true;
			}
			// The binding stores no contractor name, so the UUID string fills the name slot.
			NameAndId target = new NameAndId(binding.contractorUuid(), binding.contractorUuid().toString());
			partyTeam.removeAlly(serverCommandSource(server), List.of(target));
			return true;
		} catch (Exception error) {
			TrupeRpg.LOGGER.warn("Falha ao remover aliado do contrato #{}: {}", binding.orderId(), error.getMessage());
			return false;
		}
	}

	/**
	 * An online player's own name and id win; otherwise the fallback is trimmed (" bob " becomes
	 * "bob"), and a null or blank fallback gives the UUID string.
	 */
	private static NameAndId resolveNameAndId(ServerPlayer player, UUID uuid, String fallbackName) {
		if (player != null) {
			return player.nameAndId();
		}
		String name = fallbackName != null && !fallbackName.isBlank() ? fallbackName.trim() : uuid.toString();
		return new NameAndId(uuid, name);
	}

	private static CommandSourceStack serverCommandSource(MinecraftServer server) {
		return server.createCommandSourceStack().withSuppressedOutput();
	}

	/**
	 * Ally means ally rank or better but below member, so members and owners are excluded.
	 */
	private static boolean isAlly(Team team, UUID playerUuid) {
		TeamRank rank = team.getRankForPlayer(playerUuid);
		return rank.isAllyOrBetter() && !rank.isMemberOrBetter();
	}

	private static boolean isMember(Team team, UUID playerUuid) {
		return team.getRankForPlayer(playerUuid).isMemberOrBetter();
	}

	/**
	 * Party teams reuse resolvePartyName with its order fallback; other teams get "Party FTB" when
	 * the name is null, blank or throws.
	 */
	private static String readTeamName(Team team, long orderId) {
		if (team instanceof PartyTeam partyTeam) {
			return resolvePartyName(partyTeam, orderId);
		}
		try {
			Component name = team.getName();
			if (name == null) {
				return "Party FTB";
			}
			String plain = name.getString().trim();
			if (plain.isBlank()) {
				return "Party FTB";
			}
			return plain;
		} catch (Exception e) {
			return "Party FTB";
		}
	}

	/**
	 * Errors while reading the name are swallowed and fall through to the "Trupe #id" name.
	 */
	private static String resolvePartyName(PartyTeam partyTeam, long orderId) {
		try {
			Component name = partyTeam.getName();
			if (name != null) {
				String plain = name.getString().trim();
				if (!plain.isBlank()) {
					return plain;
				}
			}
		} catch (Exception e) {
		}
		return contractPartyName(orderId);
	}
}
