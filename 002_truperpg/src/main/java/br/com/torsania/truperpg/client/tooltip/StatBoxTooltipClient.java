/*
 * Draws a StatBoxTooltipComponent as one tooltip row: a bordered box sized to its label, set below
 * a small top gap, with a lighter strip along its top inner edge and a darker strip along its
 * bottom inner edge. getHeight and getWidth report the same geometry that extractImage draws, so
 * the tooltip layout reserves the right space for it.
 */
package br.com.torsania.truperpg.client.tooltip;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;

/** Desenha uma linha destacada com fundo e borda. */
public record StatBoxTooltipClient(StatBoxTooltipComponent data) implements ClientTooltipComponent {
	private static final int BOX_HEIGHT = 12;

	private static final int BOX_PAD_X = 6;

	private static final int TOP_SPACING = 4;

	@Override
	public int getHeight(Font font) {
		return TOP_SPACING + BOX_HEIGHT;
	}

	@Override
	public int getWidth(Font font) {
		return font.width(data.label()) + BOX_PAD_X * 2;
	}

	@Override
	public void extractImage(Font font, int x, int y, int width, int height, GuiGraphicsExtractor graphics) {
		int boxY = y + TOP_SPACING;
		// The width is computed from the label the same way getWidth computes it, so the box
		// ignores the wider width the tooltip passes in.
		int boxWidth = font.width(data.label()) + BOX_PAD_X * 2;

		graphics.fill(x, boxY, x + boxWidth, boxY + BOX_HEIGHT, data.borderColor());

		// The fill is inset one pixel on each side, so the first fill is left showing only as a
		// one-pixel border.
		graphics.fill(x + 1, boxY + 1, x + boxWidth - 1, boxY + BOX_HEIGHT - 1, data.backgroundColor());

		graphics.fill(x + 1, boxY + 1, x + boxWidth - 1, boxY + 2, lighten(data.backgroundColor(), 0.18f));

		graphics.fill(x + 1, boxY + BOX_HEIGHT - 2, x + boxWidth - 1, boxY + BOX_HEIGHT - 1,
				darken(data.backgroundColor(), 0.22f));

		int textX = x + BOX_PAD_X;
		int textY = boxY + 2;
		graphics.text(font, data.label(), textX, textY, data.textColor());
	}

	private static int lighten(int color, float amount) {
		int a = (color >> 24) & 0xFF;
		// Each channel is scaled by 1 + amount and clamped to 255, and alpha is kept. Example: a
		// channel of 128 with 0.18 gives 151.
		int r = Math.min(255, (int) (((color >> 16) & 0xFF) * (1f + amount)));
		int g = Math.min(255, (int) (((color >> 8) & 0xFF) * (1f + amount)));
		int b = Math.min(255, (int) ((color & 0xFF) * (1f + amount)));
		return (a << 24) | (r << 16) | (g << 8) | b;
	}

	private static int darken(int color, float amount) {
		int a = (color >> 24) & 0xFF;
		// No clamp is needed because the factor is below 1. Example: a channel of 128 with 0.22
		// gives 99.
		int r = (int) (((color >> 16) & 0xFF) * (1f - amount));
		int g = (int) (((color >> 8) & 0xFF) * (1f - amount));
		int b = (int) ((color & 0xFF) * (1f - amount));
		return (a << 24) | (r << 16) | (g << 8) | b;
	}
}
