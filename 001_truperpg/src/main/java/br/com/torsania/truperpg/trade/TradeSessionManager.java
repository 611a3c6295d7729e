/*
 * Keeps the global registry of trade sessions and pending invites in static concurrent maps.
 * SESSIONS maps a session id to its session, PLAYER_SESSION maps a player UUID to their session
 * id, and INVITES maps an invite id to its invite. An invite lasts 60 seconds. It is removed when
 * read after expiry, when it is answered, or when a new invite, session or cancel involves either
 * of its players.
 */
package br.com.torsania.truperpg.trade;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

public final class TradeSessionManager {
	private static final Map<java.util.UUID, TradeSession> SESSIONS = new ConcurrentHashMap<>();
	private static final Map<java.util.UUID, java.util.UUID> PLAYER_SESSION = new ConcurrentHashMap<>();
	private static final Map<java.util.UUID, PendingInvite> INVITES = new ConcurrentHashMap<>();

	/**
	 * from and to are the live player objects at invite time. expiresAtMs is in epoch
	 * milliseconds.
	 */
	public record PendingInvite(java.util.UUID id, ServerPlayer from, ServerPlayer to, int toSiteId, long expiresAtMs) {
		boolean expired() {
			return System.currentTimeMillis() > expiresAtMs;
		}
	}

	private TradeSessionManager() {
	}

	public static PendingInvite createInvite(ServerPlayer from, ServerPlayer to, int toSiteId) {
		// Any older invite sent by or to either player is dropped first, so each player is in at
		// most one pending invite. 60_000 ms is 60 seconds.
		removeInvitesFor(from.getUUID());
		removeInvitesFor(to.getUUID());
		PendingInvite invite = new PendingInvite(
				java.util.UUID.randomUUID(),
				from,
				to,
				toSiteId,
				System.currentTimeMillis() + 60_000L);
		INVITES.put(invite.id(), invite);
		return invite;
	}

	public static PendingInvite getInvite(java.util.UUID inviteId) {
		PendingInvite invite = INVITES.get(inviteId);
		if (invite == null) {
			return null;
		}
		// Expired invites are removed only at the moment they are read.
		if (invite.expired()) {
			INVITES.remove(inviteId);
			return null;
		}
		return invite;
	}

	public static void removeInvite(java.util.UUID inviteId) {
		INVITES.remove(inviteId);
	}

	private static void removeInvitesFor(java.util.UUID playerId) {
		INVITES.entrySet().removeIf(entry -> entry.getValue().from().getUUID().equals(playerId)
				|| entry.getValue().to().getUUID().equals(playerId));
	}

	public static TradeSession createSession(ServerPlayer initiator, ServerPlayer partner) {
		// Cancels any session either player still has and drops their invites, so each player maps
		// to at most one session.
		TradeService.cancelSession(getForPlayer(initiator), "Trade cancelado.");
		TradeService.cancelSession(getForPlayer(partner), "Trade cancelado.");
		removeInvitesFor(initiator.getUUID());
		removeInvitesFor(partner.getUUID());
		// Each session gets a fresh random id, and both players are then linked to it.
		TradeSession session = new TradeSession(java.util.UUID.randomUUID(), initiator, partner);
		SESSIONS.put(session.id(), session);
		PLAYER_SESSION.put(initiator.getUUID(), session.id());
		PLAYER_SESSION.put(partner.getUUID(), session.id());
		return session;
	}

	public static TradeSession get(java.util.UUID sessionId) {
		return sessionId == null ? null : SESSIONS.get(sessionId);
	}

	public static TradeSession getForPlayer(ServerPlayer player) {
		if (player == null) {
			return null;
		}
		java.util.UUID sessionId = PLAYER_SESSION.get(player.getUUID());
		// A player link whose session is already gone yields null.
		return sessionId == null ? null : SESSIONS.get(sessionId);
	}

	public static void endSession(TradeSession session, boolean returnItems) {
		if (session == null) {
			return;
		}
		if (returnItems) {
			// Items are returned before the session leaves the maps.
			session.returnItemsToOwners();
		}
		SESSIONS.remove(session.id());
		// Only links that still point to this session: a player may already be in another one.
		PLAYER_SESSION.remove(session.initiator().getUUID(), session.id());
		PLAYER_SESSION.remove(session.partner().getUUID(), session.id());
	}

	public static void cancelForPlayer(ServerPlayer player, boolean returnItems) {
		// Unlike cancelSession, this ends the session without notifying players or closing menus,
		// then drops the player's invites.
		TradeSession session = getForPlayer(player);
		if (session != null) {
			endSession(session, returnItems);
		}
		removeInvitesFor(player.getUUID());
	}
}
