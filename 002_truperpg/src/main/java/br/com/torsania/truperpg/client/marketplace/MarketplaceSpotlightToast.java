/*
 * A 176x48 toast card for a marketplace listing, showing an emerald icon, a gold header, the
 * listing title, and a seller and price line. The price text is built once in the constructor. The
 * toast manager calls update, which switches the wanted visibility to HIDE after 9 seconds of full
 * visibility. extractRenderState fades every color in over the first 250 ms and out over the last
 * 400 ms of that span.
 */
package br.com.torsania.truperpg.client.marketplace;

import br.com.torsania.truperpg.util.CoinFormat;

import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Auto-fading HUD card for a spotlighted marketplace listing.
 */
public final class MarketplaceSpotlightToast implements Toast {
	private static final int WIDTH = 176;
	private static final int HEIGHT = 48;
	private static final long DISPLAY_MS = 9_000L;

	/**
	 * ARGB values whose alpha byte is replaced each frame by withAlpha, so only their RGB parts
	 * reach the screen.
	 */
	private static final int BG = 0xF0121218;
	private static final int BORDER = 0xFFE67E22;
	private static final int BORDER_DIM = 0x66E67E22;
	private static final int GOLD = 0xFFF1C40F;
	private static final int TEXT = 0xFFF5F5F5;
	private static final int TEXT_SEC = 0xFFB8B8B8;

	private final String title;
	private final String sellerName;
	private final String priceLabel;
	/**
	 * Starts as SHOW and is changed only by update.
	 */
	private Visibility wantedVisibility = Visibility.SHOW;

	public MarketplaceSpotlightToast(String title, String sellerName, double price, String paymentMethod) {
		this.title = title == null ? "" : title;
		this.sellerName = sellerName == null ? "" : sellerName;
		this.priceLabel = formatPrice(price, paymentMethod);
	}

	public Object getToken() {
		return NO_TOKEN;
	}

	@Override
	public int width() {
		return WIDTH;
	}

	@Override
	public int height() {
		return HEIGHT;
	}

	@Override
	public Visibility getWantedVisibility() {
		return wantedVisibility;
	}

	@Override
	public void update(ToastManager manager, long fullyVisibleForMs) {
		// E.g. at 9000 ms fully visible the toast asks to be hidden.
		if (fullyVisibleForMs >= DISPLAY_MS) {
			wantedVisibility = Visibility.HIDE;
		}
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, Font font, long fullyVisibleForMs) {
		float alpha = 1.0f;
		// E.g. at 100 ms alpha is 100/250 = 0.4; at 8800 ms it is (9000-8800)/400 = 0.5; past 9000
		// ms the negative ratio clamps to 0.
		if (fullyVisibleForMs < 250L) {
			alpha = Mth.clamp(fullyVisibleForMs / 250f, 0f, 1f);
		} else if (fullyVisibleForMs > DISPLAY_MS - 400L) {
			alpha = Mth.clamp((DISPLAY_MS - fullyVisibleForMs) / 400f, 0f, 1f);
		}

		// Each layer has its own peak opacity (background 240, bright border 255, dim border 180);
		// at alpha 0.5 these become 120, 128 and 90.
		int bg = withAlpha(BG, Math.round(alpha * 240f));
		int border = withAlpha(BORDER, Math.round(alpha * 255f));
		int borderDim = withAlpha(BORDER_DIM, Math.round(alpha * 180f));

		graphics.fill(0, 0, WIDTH, HEIGHT, bg);
		// The top edge uses the full border color; the other edges and a 3-pixel top band use the
		// dim tone.
		graphics.fill(0, 0, WIDTH, 1, border);
		graphics.fill(0, HEIGHT - 1, WIDTH, HEIGHT, borderDim);
		graphics.fill(0, 0, 1, HEIGHT, borderDim);
		graphics.fill(WIDTH - 1, 0, WIDTH, HEIGHT, borderDim);
		graphics.fill(0, 0, WIDTH, 3, borderDim);

		ItemStack icon = new ItemStack(Items.EMERALD);
		graphics.fakeItem(icon, 8, 16);

		// Text starts 22 px right of the icon's x of 8, leaving WIDTH - 30 - 8 = 138 px for the
		// truncated lines.
		int textX = 8 + 22;
		graphics.text(font, "Marketplace Trupe", textX, 6, withAlpha(GOLD, Math.round(alpha * 255f)));
		graphics.text(font, fit(font, title, WIDTH - textX - 8), textX, 18, withAlpha(TEXT, Math.round(alpha * 255f)));

		// With no seller name, the price is shown alone and is not truncated.
		String sellerLine = sellerName.isBlank() ? priceLabel : fit(font, sellerName + "  •  " + priceLabel, WIDTH - textX - 8);
		graphics.text(font, sellerLine, textX, 30, withAlpha(TEXT_SEC, Math.round(alpha * 255f)));
	}

	/**
	 * "coins", in any case, goes through CoinFormat; any other method, including null, gives e.g.
	 * "R$ 12.50" with a dot decimal separator because of Locale.ROOT.
	 */
	private static String formatPrice(double price, String paymentMethod) {
		if ("coins".equalsIgnoreCase(paymentMethod)) {
			return CoinFormat.format(price);
		}
		return String.format(Locale.ROOT, "R$ %.2f", price);
	}

	/**
	 * Null or blank text gives "". Text that fits is returned unchanged; otherwise characters are
	 * added until the prefix is wider than maxWidth minus the ellipsis width, the last one is
	 * dropped, and "..." is appended.
	 */
	private static String fit(Font font, String text, int maxWidth) {
		if (text == null || text.isBlank()) {
			return "";
		}
		if (font.width(text) <= maxWidth) {
			return text;
		}
		String ellipsis = "...";
		int limit = Math.max(0, maxWidth - font.width(ellipsis));
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			builder.append(text.charAt(i));
			if (font.width(builder.toString()) > limit) {
				builder.setLength(Math.max(0, builder.length() - 1));
				return builder + ellipsis;
			}
		}
		return text;
	}

	private static int withAlpha(int color, int alpha) {
		// Clamps alpha into 0..255 and puts it in the top byte while keeping the RGB; e.g.
		// withAlpha(0xFFE67E22, 90) gives 0x5AE67E22.
		return (Mth.clamp(alpha, 0, 255) << 24) | (color & 0x00FFFFFF);
	}
}
