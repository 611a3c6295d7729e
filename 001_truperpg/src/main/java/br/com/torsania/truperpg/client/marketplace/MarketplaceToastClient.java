/*
 * Turns a marketplace spotlight payload into a MarketplaceSpotlightToast and queues it with the
 * client's toast manager. Payloads with a null or blank title are ignored.
 */
package br.com.torsania.truperpg.client.marketplace;

import br.com.torsania.truperpg.network.TrupePayloads;

import net.minecraft.client.Minecraft;

public final class MarketplaceToastClient {
	private MarketplaceToastClient() {
	}

	public static void show(TrupePayloads.MarketplaceSpotlightToastPayload payload) {
		if (payload == null || payload.title() == null || payload.title().isBlank()) {
			return;
		}
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft == null) {
			return;
		}
		MarketplaceSpotlightToast toast = new MarketplaceSpotlightToast(
				payload.title(),
				payload.sellerName(),
				payload.price(),
				payload.paymentMethod()
		);
		// The toast manager handles the queue and calls update and extractRenderState until the
		// toast asks to hide.
		minecraft.getToastManager().addToast(toast);
	}
}
