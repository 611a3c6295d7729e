/*
 * Draws the RPG HUD bars and level badge from filled rectangles in a shared ARGB palette. Both bar
 * methods first draw a framed box through drawFrame, paint an inner background inset by one pixel,
 * then layer a translucent fill, an opaque fill and a lighter highlight strip over the filled
 * part. The horizontal bar fills from the left and the vertical bar from the bottom. The badge
 * method sizes a box around the text and draws the text with a one-pixel drop shadow.
 */
package br.com.torsania.truperpg.client.rpg;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Estilo unificado das barras do HUD RPG.
 */
public final class RpgLevelBarStyle {
	static final int FRAME = 0xFF2A2A2A;
	static final int FRAME_OUTER = 0xFF0A0A0A;
	static final int BACKGROUND = 0xFF141414;
	static final int BACKGROUND_INNER = 0xFF1E1E1E;
	static final int FILL = 0xFF7CFC00;
	static final int FILL_HIGHLIGHT = 0xFFADFF2F;
	static final int FILL_DIM = 0x337CFC00;
	static final int TEXT = 0xFFADFF2F;
	static final int TEXT_SHADOW = 0xFF000000;
	static final int BADGE_BG = 0xE0121212;

	private RpgLevelBarStyle() {
	}

	public static void drawHorizontal(
			GuiGraphicsExtractor graphics,
			int x,
			int y,
			int width,
			int height,
			float progress
	) {
		// Zero or negative sizes draw nothing, not even the frame.
		if (width <= 0 || height <= 0) {
			return;
		}

		drawFrame(graphics, x, y, width, height);

		int innerX = x + 1;
		int innerY = y + 1;
		int innerW = width - 2;
		int innerH = height - 2;
		graphics.fill(innerX, innerY, innerX + innerW, innerY + innerH, BACKGROUND_INNER);

		// Progress is clamped to 0..1 and rounded to whole pixels: width 52 gives an inner width
		// of 50, so progress 0.5 fills 25 pixels; progress 0 leaves only the background.
		int fillW = Math.max(0, Math.min(innerW, Math.round(innerW * Math.clamp(progress, 0.0F, 1.0F))));
		if (fillW <= 0) {
			return;
		}

		graphics.fill(innerX, innerY, innerX + fillW, innerY + innerH, FILL_DIM);
		graphics.fill(innerX, innerY, innerX + fillW, innerY + innerH, FILL);
		// The highlight covers the top third of the inner height, at least one pixel, e.g. 2
		// pixels when height is 8 and the inner height is 6.
		graphics.fill(innerX, innerY, innerX + fillW, innerY + Math.max(1, innerH / 3), FILL_HIGHLIGHT);
	}

	/**
	 * Barra vertical; preenchimento de baixo para cima.
	 */
	public static void drawVertical(
			GuiGraphicsExtractor graphics,
			int x,
			int top,
			int thickness,
			int length,
			float progress
	) {
		if (thickness <= 0 || length <= 0) {
			return;
		}

		drawFrame(graphics, x, top, thickness, length);

		int innerX = x + 1;
		int innerY = top + 1;
		int innerW = thickness - 2;
		int innerH = length - 2;
		graphics.fill(innerX, innerY, innerX + innerW, innerY + innerH, BACKGROUND_INNER);

		int fillH = Math.max(0, Math.min(innerH, Math.round(innerH * Math.clamp(progress, 0.0F, 1.0F))));
		if (fillH <= 0) {
			return;
		}

		// The fill is anchored to the inner bottom edge: top 10 and length 52 give innerY 11 and
		// innerH 50, so progress 0.4 yields fillH 20 and fillY 41, covering rows 41 to 60.
		int fillY = innerY + innerH - fillH;
		graphics.fill(innerX, fillY, innerX + innerW, innerY + innerH, FILL_DIM);
		graphics.fill(innerX, fillY, innerX + innerW, innerY + innerH, FILL);
		// The highlight is the top quarter of the filled part, at least one pixel, so it moves up
		// as the bar fills.
		graphics.fill(innerX, fillY, innerX + innerW, fillY + Math.max(1, fillH / 4), FILL_HIGHLIGHT);
	}

	/**
	 * Badge do nível centrado horizontalmente em {@code centerX}, logo acima de {@code top} (topo da barra vertical).
	 */
	public static void drawLevelBadge(
			GuiGraphicsExtractor graphics,
			net.minecraft.client.gui.Font font,
			String levelText,
			int centerX,
			int top
	) {
		int textW = font.width(levelText);
		int padX = 5;
		int padY = 3;
		int badgeW = textW + padX * 2;
		// The height is a 9-pixel text line plus 3 pixels of padding above and below, 15 in all.
		int badgeH = 9 + padY * 2;
		int badgeX = centerX - badgeW / 2;
		// The badge's bottom edge sits 4 pixels above top; with an odd badge width, integer
		// halving puts the extra pixel on the right of centerX.
		int badgeY = top - badgeH - 4;

		graphics.fill(badgeX - 1, badgeY - 1, badgeX + badgeW + 1, badgeY + badgeH + 1, FRAME_OUTER);
		graphics.fill(badgeX, badgeY, badgeX + badgeW, badgeY + badgeH, BADGE_BG);
		graphics.fill(badgeX, badgeY, badgeX + badgeW, badgeY + 1, FRAME);
		graphics.fill(badgeX, badgeY + badgeH - 1, badgeX + badgeW, badgeY + badgeH, FRAME);

		int textX = badgeX + padX;
		int textY = badgeY + padY;
		drawOutlinedText(graphics, font, levelText, textX, textY);
	}

	private static void drawFrame(GuiGraphicsExtractor graphics, int x, int y, int width, int height) {
		// Paints a one-pixel dark border outside the rectangle, the frame colour on its own edge,
		// then the background inside; callers paint over the inner part afterwards.
		graphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, FRAME_OUTER);
		graphics.fill(x, y, x + width, y + height, FRAME);
		graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, BACKGROUND);
	}

	private static void drawOutlinedText(
			GuiGraphicsExtractor graphics,
			net.minecraft.client.gui.Font font,
			String text,
			int x,
			int y
	) {
		// The black copy goes first, one pixel down and right, so the coloured text drawn second
		// lands on top as a drop shadow.
		graphics.text(font, text, x + 1, y + 1, TEXT_SHADOW);
		graphics.text(font, text, x, y, TEXT);
	}
}
