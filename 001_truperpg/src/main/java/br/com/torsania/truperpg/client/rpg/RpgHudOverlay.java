/*
 * Registers a GUI layer above the hotbar that draws the player's RPG level as a vertical bar
 * beside the screen edge, with a level badge above it. Position and size come from the side HUD
 * layout for the current GUI size. Nothing is drawn without a player, when the GUI is hidden,
 * while the RPG screen is open, before a profile is ready, or while the visibility timer has the
 * bar turned off.
 */
package br.com.torsania.truperpg.client.rpg;

import br.com.torsania.truperpg.client.hud.TrupeSideHudLayout;
import br.com.torsania.truperpg.client.screen.TrupeRpgScreen;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

public final class RpgHudOverlay {
	private static final Identifier LAYER_ID =
			Identifier.fromNamespaceAndPath("truperpg", "rpg_level_hud");

	private RpgHudOverlay() {
	}

	public static void registerGuiLayers(RegisterGuiLayersEvent event) {
		event.registerAbove(VanillaGuiLayers.HOTBAR, LAYER_ID, RpgHudOverlay::renderLayer);
	}

	private static void renderLayer(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
		render(graphics);
	}

	static void render(GuiGraphicsExtractor graphics) {
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.player == null || minecraft.options.hideGui) {
			return;
		}

		if (minecraft.screen instanceof TrupeRpgScreen) {
			return;
		}

		RpgPlayerClientCache.Snapshot profile = RpgPlayerClientCache.get();
		if (!profile.profileReady() || !RpgHudVisibility.showLevelBar()) {
			return;
		}

		TrupeSideHudLayout.Metrics side = TrupeSideHudLayout.Metrics.forScreen(graphics.guiWidth(), graphics.guiHeight());
		int x = TrupeSideHudLayout.rpgBarX(side);
		int y = TrupeSideHudLayout.barTop(graphics.guiHeight(), side, side.barLength());
		// At max level the bar is drawn full whatever xpProgress says; otherwise progress is
		// clamped to 0..1, so 1.3 draws as 1.0 and -0.2 as empty.
		float progress = profile.atMaxLevel() ? 1.0F : Math.clamp(profile.xpProgress(), 0.0F, 1.0F);
		RpgLevelBarStyle.drawVertical(graphics, x, y, side.barThickness(), side.barLength(), progress);

		net.minecraft.client.gui.Font font = minecraft.font;
		// The level shown is at least 1, so a level of 0 displays "1"; the badge is centred on the
		// bar's middle column, x plus half the thickness, and placed above the bar's top y.
		RpgLevelBarStyle.drawLevelBadge(graphics, font, String.valueOf(Math.max(1, profile.level())),
				x + side.barThickness() / 2, y);
	}
}
