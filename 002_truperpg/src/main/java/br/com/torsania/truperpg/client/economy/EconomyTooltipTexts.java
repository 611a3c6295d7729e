package br.com.torsania.truperpg.client.economy;

import br.com.torsania.truperpg.util.CoinFormat;

/** Plain-text price labels. */
public final class EconomyTooltipTexts {
	private EconomyTooltipTexts() {
	}

	/** Formatted price prefixed with a diamond glyph. */
	public static String formatPrice(double price) {
		// Both labels share CoinFormat, so only the prefix differs.
		return "◆ " + CoinFormat.format(price);
	}

	/** Formatted price prefixed with a dollar sign. */
	public static String formatPriceBadge(double price) {
		return "$ " + CoinFormat.format(price);
	}
}
