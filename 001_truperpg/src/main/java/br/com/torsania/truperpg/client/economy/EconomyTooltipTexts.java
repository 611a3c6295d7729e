/*
 * Formats a price as a coin label, dropping decimals when the value lies within 0.001 of a whole
 * number; otherwise it shows two decimals with a comma separator.
 */
package br.com.torsania.truperpg.client.economy;

public final class EconomyTooltipTexts {
	private EconomyTooltipTexts() {
	}

	public static String formatPrice(double price) {
		if (Math.abs(price - Math.rint(price)) < 0.001D) {
			return "◆ " + String.format("%.0f", price) + " Moedas";
		}
		return "◆ " + String.format("%.2f", price).replace('.', ',') + " Moedas";
	}
}
