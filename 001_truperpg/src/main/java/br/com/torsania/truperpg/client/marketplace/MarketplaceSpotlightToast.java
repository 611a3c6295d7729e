/*
 * Shows a 176×48 toast for a marketplace listing, with an emerald icon, a fixed header, the
 * listing title and a seller and price line. update asks the toast manager to hide it after 9000
 * ms of full visibility. Rendering fades in over the first 250 ms and out over the last 400 ms by
 * rewriting the alpha byte of each color. Text that overflows the space right of the icon is cut
 * and ends with an ellipsis.
 */
package br.com.torsania.truperpg.client.marketplace;

import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class MarketplaceSpotlightToast implements Toast {
	private static final int WIDTH = 176;
	private static final int HEIGHT = 48;
	/**
	 * Both the hide time in update and the fade-out window in extractRenderState are based on this
	 * value.
	 */
	private static final long DISPLAY_MS = 9000L;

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
	 * Starts at SHOW and switches to HIDE once the display time has passed.
	 */
	private Visibility wantedVisibility = Visibility.SHOW;

	public MarketplaceSpotlightToast(String title, String sellerName, double price, String paymentMethod) {
		this.title = title == null ? "" : title;
		this.sellerName = sellerName == null ? "" : sellerName;
		// The price is formatted once here rather than every frame.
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
		if (fullyVisibleForMs >= DISPLAY_MS) {
			wantedVisibility = Visibility.HIDE;
		}
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, Font font, long fullyVisibleForMs) {
		float alpha = 1.0F;
		if (fullyVisibleForMs < 250L) {
			// Example: at 100 ms alpha = 0.4; at 8800 ms alpha = (9000 − 8800) / 400 = 0.5.
			alpha = Mth.clamp(fullyVisibleForMs / 250.0F, 0.0F, 1.0F);
		} else if (fullyVisibleForMs > DISPLAY_MS - 400L) {
			alpha = Mth.clamp((DISPLAY_MS - fullyVisibleForMs) / 400.0F, 0.0F, 1.0F);
		}
		// At full alpha the panel is 240, the main border 255 and the dim border 180.
		int panelAlpha = Math.round(alpha * 240.0F);
		int borderAlpha = Math.round(alpha * 255.0F);
		int bg = withAlpha(BG, panelAlpha);
		int border = withAlpha(BORDER, borderAlpha);
		int borderDim = withAlpha(BORDER_DIM, Math.round(alpha * 180.0F));

		graphics.fill(0, 0, WIDTH, HEIGHT, bg);
		graphics.fill(0, 0, WIDTH, 1, border);
		graphics.fill(0, HEIGHT - 1, WIDTH, HEIGHT, borderDim);
		graphics.fill(0, 0, 1, HEIGHT, borderDim);
		graphics.fill(WIDTH - 1, 0, WIDTH, HEIGHT, borderDim);
		// This last fill paints the dim border color over the top three rows, on top of the bright
		// one-pixel line drawn first.
		graphics.fill(0, 0, WIDTH, 3, borderDim);

		ItemStack icon = new ItemStack(Items.EMERALD);
		graphics.fakeItem(icon, 8, 16);

		int textX = 30;
		graphics.text(font, "Marketplace Trupe", textX, 6, withAlpha(GOLD, Math.round(alpha * 255.0F)));
		// Text width available is 176 − 30 − 8 = 138 px.
		graphics.text(font, fit(font, title, WIDTH - textX - 8), textX, 18, withAlpha(TEXT, Math.round(alpha * 255.0F)));
		// When there is no seller, only the price is shown, and it is not fitted.
		String sellerLine = sellerName.isBlank() ? priceLabel : fit(font, sellerName + "  •  " + priceLabel, WIDTH - textX - 8);
		graphics.text(font, sellerLine, textX, 30, withAlpha(TEXT_SEC, Math.round(alpha * 255.0F)));
	}

	private static String formatPrice(double price, String paymentMethod) {
		if ("coins".equalsIgnoreCase(paymentMethod)) {
			// Example: 1500.0 with "coins" gives "1500 moedas"; any other method gives "R$
			// 1500.00", with a dot because Locale.ROOT is used.
			return String.format(Locale.ROOT, "%.0f moedas", price);
		}
		return String.format(Locale.ROOT, "R$ %.2f", price);
	}

	private static String fit(Font font, String text, int maxWidth) {
		if (text == null || text.isBlank()) {
			return "";
		}
		if (font.width(text) <= maxWidth) {
			return text;
		}
		String ellipsis = "...";
		// Keeps room for the ellipsis; Math.max stops the limit going negative when maxWidth is
		// tiny.
		int limit = Math.max(0, maxWidth - font.width(ellipsis));
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			out.append(text.charAt(i));
			// As soon as the prefix is wider than the limit, the last character is dropped and
			// "..." is added.
			if (font.width(out.toString()) > limit) {
				out.setLength(Math.max(0, out.length() - 1));
				return out + ellipsis;
			}
		}
		return text;
	}

	private static int withAlpha(int color, int alpha) {
		// Clamps alpha to 0–255 and puts it in the top byte, replacing whatever alpha the color
		// had.
		return (Mth.clamp(alpha, 0, 255) << 24) | (color & 0x00FFFFFF);
	}
}
