/*
 * Runs player-to-player trades on the server, driven by three client payloads: an invite, the
 * answer to it, and actions inside a session. An invite first checks the config token and both
 * players. It then fetches both site profiles on a virtual thread and returns to the server thread
 * to store a pending invite and notify the target. Accepting opens a session and a menu for each
 * player, and every state change is pushed to both through syncSession. When both players are
 * ready, tryComplete posts the offers and coins to the site API; success hands each offer to the
 * other player, while cancel paths return items to their owners through TradeSessionManager. API
 * calls run off the server thread, and their results are applied only inside server.execute.
 */
package br.com.torsania.truperpg.trade;

import br.com.torsania.truperpg.TrupeConfig;
import br.com.torsania.truperpg.TrupeNotify;
import br.com.torsania.truperpg.TrupeServerMode;
import br.com.torsania.truperpg.api.TrupeApiClient;
import br.com.torsania.truperpg.bank.BankCatalog;
import br.com.torsania.truperpg.console.CriticalAnalysisLog;
import br.com.torsania.truperpg.marketplace.ItemStackSerialization;
import br.com.torsania.truperpg.network.TrupePayloads;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class TradeService {
	private TradeService() {
	}

	public static void handleTradeInvite(TrupePayloads.BankTradeInvitePayload payload, IPayloadContext context) {
		if (!(context.player() instanceof ServerPlayer initiator)) {
			return;
		}
		// The token is read here and captured by the lambda below. A null or blank token stops the
		// invite before any request is made.
		String token = TrupeConfig.API_TOKEN.get();
		if (token == null || token.isBlank()) {
			CriticalAnalysisLog.record(initiator, "Trade", "Mod nao configurado.");
			return;
		}
		// Only a running session blocks a new invite. Older pending invites involving either
		// player are cleared later by createInvite.
		if (TradeSessionManager.getForPlayer(initiator) != null) {
			CriticalAnalysisLog.record(initiator, "Trade", "Voce ja esta em um trade.");
			return;
		}
		// receiverMinecraftName wins, and receiverQuery is the fallback when the name is null or
		// blank. For example, name "  " with query "Steve" looks up "Steve".
		String mcName = payload.receiverMinecraftName() == null ? "" : payload.receiverMinecraftName().trim();
		if (mcName.isBlank()) {
			mcName = payload.receiverQuery() == null ? "" : payload.receiverQuery().trim();
		}
		if (mcName.isBlank()) {
			CriticalAnalysisLog.record(initiator, "Trade", "Selecione um jogador.");
			return;
		}
		// Only online players are found by this exact-name lookup, so an offline or mistyped name
		// gives null.
		ServerPlayer partner = initiator.level().getServer().getPlayerList().getPlayerByName(mcName);
		if (partner == null) {
			CriticalAnalysisLog.record(initiator, "Trade", "Jogador offline ou nick incorreto.");
			return;
		}
		// This is a reference comparison against the live player object the lookup returned, so
		// naming oneself ends here.
		if (partner == initiator) {
			CriticalAnalysisLog.record(initiator, "Trade", "Voce nao pode trocar consigo mesmo.");
			return;
		}
		if (TradeSessionManager.getForPlayer(partner) != null) {
			CriticalAnalysisLog.record(initiator, "Trade", "Esse jogador ja esta em um trade.");
			return;
		}
		ServerPlayer target = partner;
		// Both profile fetches are network calls, so they run on a virtual thread. The results are
		// applied on the server thread, where players and the invite map are touched.
		Thread.startVirtualThread(() -> {
			TrupeApiClient api = TrupeApiClient.forServer(TrupeServerMode.serverOf(initiator), token);
			TrupeApiClient.PlayerProfile partnerProfile = api.fetchPlayerProfile(target.getUUID(),
					target.getGameProfile().name(), true);
			TrupeApiClient.PlayerProfile initiatorProfile = api.fetchPlayerProfile(initiator.getUUID(),
					initiator.getGameProfile().name(), true);
			initiator.level().getServer().execute(() -> {
				if (partnerProfile == null || !partnerProfile.linked()) {
					CriticalAnalysisLog.record(initiator, "Trade", "Jogador sem conta vinculada.");
					return;
				}
				if (initiatorProfile == null || !initiatorProfile.linked()) {
					CriticalAnalysisLog.record(initiator, "Trade", "Sua conta nao esta vinculada.");
					return;
				}
				// The partner's site id travels inside the invite and is handed to the session
				// when it is accepted.
				int partnerSiteId = partnerProfile.siteUserId();
				TradeSessionManager.PendingInvite invite =
						TradeSessionManager.createInvite(initiator, target, partnerSiteId);
				// The client gets the invite id as a string and sends it back in
				// TradeInviteResponsePayload.
				PacketDistributor.sendToPlayer(target, new TrupePayloads.TradeInviteNotifyPayload(
						invite.id().toString(),
						initiator.getGameProfile().name(),
						initiator.getUUID().toString()));
				TrupeNotify.actionBar(initiator, "Convite enviado para " + target.getGameProfile().name() + ".");
				TrupeNotify.toast(target, initiator.getGameProfile().name() + " quer trocar com voce.");
			});
		});
	}

	public static void handleInviteResponse(TrupePayloads.TradeInviteResponsePayload payload, IPayloadContext context) {
		if (!(context.player() instanceof ServerPlayer partner)) {
			return;
		}
		UUID inviteId;
		try {
			// A malformed id is ignored without any message.
			inviteId = UUID.fromString(payload.inviteId());
		} catch (IllegalArgumentException ex) {
			return;
		}
		TradeSessionManager.PendingInvite invite = TradeSessionManager.getInvite(inviteId);
		// The invite must name this exact player object, and getInvite already returns null once
		// the 60 seconds have passed.
		if (invite == null || invite.to() != partner) {
			CriticalAnalysisLog.record(partner, "Trade", "Convite expirado.");
			return;
		}
		// The invite is removed before accept is read, so each invite can be answered only once,
		// whether it is accepted or declined.
		TradeSessionManager.removeInvite(inviteId);
		if (!payload.accept()) {
			TrupeNotify.actionBar(invite.from(), partner.getGameProfile().name() + " recusou o trade.");
			return;
		}
		// If either player is dead, no session is opened and the invite is already gone.
		if (!invite.from().isAlive() || !partner.isAlive()) {
			CriticalAnalysisLog.record(partner, "Trade", "Jogador indisponivel.");
			return;
		}
		openTradeSession(invite.from(), partner, invite.toSiteId());
	}

	public static void handleTradeAction(TrupePayloads.TradeActionPayload payload, IPayloadContext context) {
		if (!(context.player() instanceof ServerPlayer player)) {
			return;
		}
		UUID sessionId;
		try {
			sessionId = UUID.fromString(payload.sessionId());
		} catch (IllegalArgumentException ex) {
			return;
		}
		TradeSession session = TradeSessionManager.get(sessionId);
		// For an unknown session or one this player is not in, any open trade menu is closed so
		// the client does not keep a menu with no server session.
		if (session == null || !session.isParticipant(player)) {
			if (player.containerMenu instanceof TrupeTradeMenu) {
				player.closeContainer();
			}
			return;
		}
		// 1 = set coins, 2 = toggle ready, 3 = cancel
		switch (payload.action()) {
			case 1 -> {
				// A change under half a cent counts as no change. This keeps a resent equal value
				// from calling setCoins, which would clear both ready flags.
				double coins = parseCoins(payload.value());
				if (Math.abs(session.coinsOf(player) - coins) < 0.005D) {
					return;
				}
				session.setCoins(player, coins);
				syncSession(session);
			}
			case 2 -> {
				// If either player is dead, both ready flags are cleared instead of toggled.
				if (!session.participantsNear()) {
					CriticalAnalysisLog.record(player, "Trade", "Jogador indisponivel.");
					session.resetReady();
					syncSession(session);
					return;
				}
				boolean wasReady = session.isReady(player);
				session.setReady(player, !wasReady);
				syncSession(session);
				// The toggle that makes the second player ready starts completion. Otherwise a
				// toast appears only when this toggle turned the player ready, or turned them back
				// from ready.
				if (session.bothReady()) {
					tryComplete(session);
				} else if (session.isReady(player)) {
					TrupeNotify.toast(player, "Aguardando confirmacao do parceiro...");
				} else if (wasReady) {
					TrupeNotify.toast(player, "Confirmacao cancelada.");
				}
			}
			// Cancel closes both menus and returns every offered item to its owner.
			case 3 -> cancelSession(session, "Trade cancelado.");
			default -> {
			}
		}
	}

	private static void openTradeSession(ServerPlayer initiator, ServerPlayer partner, int partnerSiteId) {
		// createSession first cancels any session either player still has and drops their invites.
		TradeSession session = TradeSessionManager.createSession(initiator, partner);
		// The invite's site id is set at once. The fetched profile replaces it only when that id
		// is 0 or less, so an invite id of 42 is kept even if the profile says 50.
		session.setPartnerSiteId(partnerSiteId);
		String token = TrupeConfig.API_TOKEN.get();
		Thread.startVirtualThread(() -> {
			TrupeApiClient api = TrupeApiClient.forServer(TrupeServerMode.serverOf(initiator), token);
			TrupeApiClient.PlayerProfile initiatorProfile = api.fetchPlayerProfile(initiator.getUUID(),
					initiator.getGameProfile().name(), true);
			TrupeApiClient.PlayerProfile partnerProfile = api.fetchPlayerProfile(partner.getUUID(),
					partner.getGameProfile().name(), true);
			initiator.level().getServer().execute(() -> {
				// An unlinked or failed profile leaves that side's site id as it was: 0 for the
				// initiator, or the invite's value for the partner.
				if (initiatorProfile != null && initiatorProfile.linked()) {
					session.setInitiatorSiteId(initiatorProfile.siteUserId());
				}
				if (partnerProfile != null && partnerProfile.linked()) {
					int siteId = partnerSiteId > 0 ? partnerSiteId : partnerProfile.siteUserId();
					session.setPartnerSiteId(siteId);
				}
				openMenu(initiator, session);
				openMenu(partner, session);
				// State is sent only after both menus have been opened.
				syncSession(session);
				TrupeNotify.actionBar(initiator, "Trade aberto com " + partner.getGameProfile().name() + ".");
				TrupeNotify.actionBar(partner, "Trade aberto com " + initiator.getGameProfile().name() + ".");
			});
		});
	}

	private static void openMenu(ServerPlayer player, TradeSession session) {
		player.openMenu(new MenuProvider() {
			@Override
			public Component getDisplayName() {
				return Component.literal("Trade Trupe");
			}

			@Override
			public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player p) {
				return new TrupeTradeMenu(containerId, inventory, session.id(), p);
			}
		}, buf -> buf.writeUUID(session.id()));
	}

	public static void syncSession(TradeSession session) {
		if (session == null) {
			return;
		}
		// Each player gets the state from their own view: their own ready flag and coins first,
		// the other player's second.
		broadcastState(session, session.initiator());
		broadcastState(session, session.partner());
	}

	private static void broadcastState(TradeSession session, ServerPlayer viewer) {
		ServerPlayer other = session.other(viewer);
		PacketDistributor.sendToPlayer(viewer, new TrupePayloads.TradeStatePayload(
				session.id().toString(),
				session.isReady(viewer),
				session.isReady(other),
				formatCoins(session.coinsOf(viewer)),
				formatCoins(session.coinsOf(other)),
				other.getGameProfile().name()));
	}

	public static void cancelSession(TradeSession session, String message) {
		// completing makes every later call for this session return at once. It also blocks
		// cancelling while a completion request is in flight.
		if (session == null || session.isCompleting()) {
			return;
		}
		ServerPlayer initiator = session.initiator();
		ServerPlayer partner = session.partner();
		session.setCompleting(true);
		initiator.closeContainer();
		partner.closeContainer();
		// Passing true returns both offers to their owners before the session is unregistered.
		TradeSessionManager.endSession(session, true);
		if (message != null && !message.isBlank()) {
			TrupeNotify.actionBar(initiator, message);
			TrupeNotify.actionBar(partner, message);
		}
	}

	private static void tryComplete(TradeSession session) {
		// A completion request is already running, so a second one is not sent.
		if (session.isCompleting()) {
			return;
		}
		if (!session.participantsNear()) {
			session.resetReady();
			syncSession(session);
			TrupeNotify.toast(session.initiator(), "Jogador indisponivel para concluir o trade.");
			TrupeNotify.toast(session.partner(), "Jogador indisponivel para concluir o trade.");
			return;
		}
		String token = TrupeConfig.API_TOKEN.get();
		if (token == null || token.isBlank()) {
			cancelSession(session, "Mod nao configurado.");
			return;
		}
		// completing is set before the async call. Until the answer arrives, cancelSession and
		// further tryComplete calls return early, so the offers stay put.
		session.setCompleting(true);
		TrupeApiClient api = TrupeApiClient.forServer(TrupeServerMode.serverOf(session.initiator()), token);
		JsonObject body = new JsonObject();
		// Both "uuid" and "initiator_uuid" carry the initiator's UUID. Coins are sent as
		// two-decimal strings.
		body.addProperty("uuid", session.initiator().getUUID().toString());
		body.addProperty("initiator_uuid", session.initiator().getUUID().toString());
		body.addProperty("partner_uuid", session.partner().getUUID().toString());
		body.addProperty("initiator_coins", formatCoins(session.coinsOf(session.initiator())));
		body.addProperty("partner_coins", formatCoins(session.coinsOf(session.partner())));
		body.add("initiator_items", serializeItems(session.initiator(), session.offerOf(session.initiator())));
		body.add("partner_items", serializeItems(session.partner(), session.offerOf(session.partner())));
		body.addProperty("note", buildTradeNote(session));
		// The API answer is handled back on the server thread.
		api.completeTradeAsync(body, response -> session.initiator().level().getServer().execute(() -> {
			// Success needs an "ok" field that is true. A null response or a missing field is
			// treated as failure.
			if (response != null && response.has("ok") && response.get("ok").getAsBoolean()) {
				// Each offer goes to the other player. deliverContainer empties the containers, so
				// endSession with false has nothing left to return.
				deliverContainer(session.partner(), session.offerOf(session.initiator()));
				deliverContainer(session.initiator(), session.offerOf(session.partner()));
				closeTradeMenu(session.initiator(), session);
				closeTradeMenu(session.partner(), session);
				TradeSessionManager.endSession(session, false);
				// reference_code is optional; without it the plain completion message is shown.
				String ref = response.has("reference_code") ? response.get("reference_code").getAsString() : "";
				String initiatorMessage = ref.isBlank() ? "Trade concluido com " + session.partner().getGameProfile().name() + "!"
						: "Trade com " + session.partner().getGameProfile().name() + " concluido: " + ref;
				String partnerMessage = ref.isBlank() ? "Trade concluido com " + session.initiator().getGameProfile().name() + "!"
						: "Trade com " + session.initiator().getGameProfile().name() + " concluido: " + ref;
				TrupeNotify.toast(session.initiator(), initiatorMessage);
				TrupeNotify.toast(session.partner(), partnerMessage);
				String bankJson = BankCatalog.extractBankJson(response);
				if (bankJson != null) {
					// The site answers the initiator's bank only; the partner gets none.
					PacketDistributor.sendToPlayer(session.initiator(),
							new TrupePayloads.BankActionResultPayload(true, initiatorMessage, bankJson));
				}
				return;
			}
			// On failure the session stays open with its items. completing is cleared and both
			// must confirm again. The message comes from "error" when present, or else the default
			// text.
			session.setCompleting(false);
			session.resetReady();
			syncSession(session);
			String error = response != null && response.has("error")
				? response.get("error").getAsString()
				: "Erro ao concluir trade.";
			TrupeNotify.toast(session.initiator(), error);
			TrupeNotify.toast(session.partner(), error);
			CriticalAnalysisLog.record(session.initiator(), "Trade", error);
			CriticalAnalysisLog.record(session.partner(), "Trade", error);
		}));
	}

	/** Closes the player's menu only while it shows this session: he may have opened another trade since. */
	private static void closeTradeMenu(ServerPlayer player, TradeSession session) {
		if (player.containerMenu instanceof TrupeTradeMenu menu && session.id().equals(menu.sessionId())) {
			player.closeContainer();
		}
	}

	private static String buildTradeNote(TradeSession session) {
		// Counts are of non-empty slots, not stack sizes. For example, 2 slots against 0 with 10
		// and 0 coins gives "Trade in-game: 2 item(ns) ↔ 0 item(ns) · 10.00 ↔ 0.00 moedas".
		int initiatorItems = countItems(session.offerOf(session.initiator()));
		int partnerItems = countItems(session.offerOf(session.partner()));
		StringBuilder note = new StringBuilder("Trade in-game");
		if (initiatorItems > 0 || partnerItems > 0) {
			note.append(": ").append(initiatorItems).append(" item(ns) ↔ ").append(partnerItems).append(" item(ns)");
		}
		if (session.coinsOf(session.initiator()) > 0 || session.coinsOf(session.partner()) > 0) {
			note.append(" · ").append(formatCoins(session.coinsOf(session.initiator())))
				.append(" ↔ ").append(formatCoins(session.coinsOf(session.partner()))).append(" moedas");
		}
		return note.toString();
	}

	private static int countItems(net.minecraft.world.SimpleContainer container) {
		int count = 0;
		for (int i = 0; i < container.getContainerSize(); i++) {
			if (!container.getItem(i).isEmpty()) {
				count++;
			}
		}
		return count;
	}

	private static JsonArray serializeItems(ServerPlayer player, net.minecraft.world.SimpleContainer container) {
		// Each non-empty slot becomes one entry with the base item id and count. "nbt" is added
		// only when encode returns non-blank text.
		JsonArray array = new JsonArray();
		for (int i = 0; i < container.getContainerSize(); i++) {
			ItemStack stack = container.getItem(i);
			if (stack.isEmpty()) {
				continue;
			}
			JsonObject entry = new JsonObject();
			entry.addProperty("item", ItemStackSerialization.baseItemId(stack));
			entry.addProperty("count", stack.getCount());
			String nbt = ItemStackSerialization.encode(player, stack);
			if (nbt != null && !nbt.isBlank()) {
				entry.addProperty("nbt", nbt);
			}
			array.add(entry);
		}
		return array;
	}

	private static void deliverContainer(ServerPlayer player, net.minecraft.world.SimpleContainer container) {
		for (int i = 0; i < container.getContainerSize(); i++) {
			ItemStack stack = container.getItem(i);
			if (stack.isEmpty()) {
				continue;
			}
			// The slot is emptied before the stack is handed over. Whatever Inventory.add cannot
			// fit is dropped at the receiving player.
			container.setItem(i, ItemStack.EMPTY);
			if (!player.getInventory().add(stack)) {
				player.drop(stack, false);
			}
		}
	}

	private static double parseCoins(String raw) {
		if (raw == null || raw.isBlank()) {
			return 0D;
		}
		try {
			// A comma is accepted as the decimal separator, values are rounded to cents, and
			// negatives become 0. For example, "12,345" becomes 12.345, then round(1234.5)=1235,
			// giving 12.35. Unparsable text gives 0.
			double value = Double.parseDouble(raw.replace(',', '.').trim());
			return Math.max(0D, Math.round(value * 100D) / 100D);
		} catch (NumberFormatException ex) {
			return 0D;
		}
	}

	private static String formatCoins(double value) {
		// Locale.ROOT keeps the dot as separator whatever the server locale is. Negative values
		// print as 0.00.
		return String.format(Locale.ROOT, "%.2f", Math.max(0D, value));
	}

	public static void onPlayerDisconnect(ServerPlayer player) {
		TradeSession session = TradeSessionManager.getForPlayer(player);
		// cancelSession notifies both players and returns items. The call after it mainly clears
		// this player's invites, because the session is already unregistered by then.
		if (session != null) {
			cancelSession(session, "Trade cancelado.");
		}
		TradeSessionManager.cancelForPlayer(player, true);
	}
}
