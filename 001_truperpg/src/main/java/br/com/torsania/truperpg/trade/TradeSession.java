/*
 * Holds the state of one trade between two players: two nine-slot offer containers, coin amounts,
 * ready flags, site ids and a completing flag. Per-player accessors choose a side by reference
 * comparison with the initiator. Any other player object therefore maps to the partner side, so
 * callers check isParticipant first. Changing coins clears both ready flags, and returning items
 * empties the offers.
 */
package br.com.torsania.truperpg.trade;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public final class TradeSession {
	public static final int OFFER_SLOTS = 9;

	private final java.util.UUID id;
	private final ServerPlayer initiator;
	private final ServerPlayer partner;
	private final SimpleContainer initiatorOffer = new SimpleContainer(OFFER_SLOTS);
	private final SimpleContainer partnerOffer = new SimpleContainer(OFFER_SLOTS);

	private int initiatorSiteId;
	private int partnerSiteId;
	private double initiatorCoins;
	private double partnerCoins;
	private boolean initiatorReady;
	private boolean partnerReady;
	/**
	 * Set while a completion request is pending or once a cancel has begun, and used by
	 * TradeService to block repeated completes and cancels.
	 */
	private boolean completing;

	public TradeSession(java.util.UUID id, ServerPlayer initiator, ServerPlayer partner) {
		this.id = id;
		this.initiator = initiator;
		this.partner = partner;
	}

	public java.util.UUID id() {
		return id;
	}

	public ServerPlayer initiator() {
		return initiator;
	}

	public ServerPlayer partner() {
		return partner;
	}

	public SimpleContainer offerOf(ServerPlayer player) {
		return player == initiator ? initiatorOffer : partnerOffer;
	}

	public SimpleContainer mirrorOf(ServerPlayer player) {
		// Gives the other side's offer: what this player sees and receives on success.
		return player == initiator ? partnerOffer : initiatorOffer;
	}

	public int initiatorSiteId() {
		return initiatorSiteId;
	}

	public void setInitiatorSiteId(int initiatorSiteId) {
		this.initiatorSiteId = initiatorSiteId;
	}

	public int partnerSiteId() {
		return partnerSiteId;
	}

	public void setPartnerSiteId(int partnerSiteId) {
		this.partnerSiteId = partnerSiteId;
	}

	public double coinsOf(ServerPlayer player) {
		return player == initiator ? initiatorCoins : partnerCoins;
	}

	public void setCoins(ServerPlayer player, double coins) {
		// Negative coins are clamped to 0. Both ready flags are then cleared, so any change to an
		// offer needs fresh confirmations.
		double safe = Math.max(0D, coins);
		if (player == initiator) {
			initiatorCoins = safe;
		} else {
			partnerCoins = safe;
		}
		resetReady();
	}

	public boolean isReady(ServerPlayer player) {
		return player == initiator ? initiatorReady : partnerReady;
	}

	public void setReady(ServerPlayer player, boolean ready) {
		if (player == initiator) {
			initiatorReady = ready;
		} else {
			partnerReady = ready;
		}
	}

	public boolean bothReady() {
		return initiatorReady && partnerReady;
	}

	public void resetReady() {
		initiatorReady = false;
		partnerReady = false;
	}

	public boolean isCompleting() {
		return completing;
	}

	public void setCompleting(boolean completing) {
		this.completing = completing;
	}

	public boolean isParticipant(ServerPlayer player) {
		return player == initiator || player == partner;
	}

	public ServerPlayer other(ServerPlayer player) {
		return player == initiator ? partner : initiator;
	}

	public boolean participantsNear() {
		// Checks only that both players are alive.
		return initiator.isAlive() && partner.isAlive();
	}

	public void returnItemsToOwners() {
		// Each offer goes back to its own owner. The emptied containers make a second call return
		// nothing.
		returnContainer(initiator, initiatorOffer);
		returnContainer(partner, partnerOffer);
	}

	/**
	 * The slot is emptied before the stack is given back. Leftovers that do not fit, and the offer
	 * of an owner who died, are dropped at the owner.
	 */
	private static void returnContainer(ServerPlayer player, SimpleContainer container) {
		for (int i = 0; i < container.getContainerSize(); i++) {
			ItemStack stack = container.getItem(i);
			if (stack.isEmpty()) {
				continue;
			}
			container.setItem(i, ItemStack.EMPTY);
			if (!player.isAlive() || !player.getInventory().add(stack)) {
				player.drop(stack, false);
			}
		}
	}
}
