/*
 * Draws a floating info panel beside the entity the player is aiming at, as a GUI layer above the
 * crosshair, and only appears once registerGuiLayers is subscribed to the layer registration
 * event. On each frame, render resolves the target and places an anchor point to one side of its
 * head. It projects that point into GUI coordinates and sizes the panel for the screen and the
 * target's distance. It then clamps the panel inside the screen margins and passes the entity data
 * to the panel style for drawing.
 */
package br.com.torsania.truperpg.client.entitynametag;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

public final class EntityHeadbarHudOverlay {
	private static final Identifier LAYER_ID =
		Identifier.fromNamespaceAndPath("truperpg", "entity_headbar");
	/**
	 * Fraction of the bounding-box height where the anchor sits, measured up from the entity's
	 * feet.
	 */
	private static final float HEAD_HEIGHT_RATIO = 0.84F;
	/**
	 * Extra sideways distance, in blocks, added beyond half the entity's width so the panel clears
	 * the body.
	 */
	private static final float SIDE_OFFSET = 0.46F;

	private EntityHeadbarHudOverlay() {
	}

	public static void registerGuiLayers(RegisterGuiLayersEvent event) {
		event.registerAbove(VanillaGuiLayers.CROSSHAIR, LAYER_ID, EntityHeadbarHudOverlay::render);
	}

	private static void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.player == null || minecraft.level == null || minecraft.options.hideGui) {
			return;
		}
		// Screens that are not in-game UI hide the panel, while in-game overlay screens still let
		// it draw.
		if (minecraft.screen != null && !minecraft.screen.isInGameUi()) {
			return;
		}

		float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
		LivingEntity target = EntityHeadbarTargeting.resolve(minecraft, partialTick);
		if (target == null) {
			return;
		}

		// The anchor is placed relative to the camera position, so the panel always lands on the
		// side facing the viewer's right or left consistently, whichever way the entity faces.
		Vec3 anchorWorld = panelAnchorWorld(target, minecraft.gameRenderer.getMainCamera().position(), partialTick);
		Vec3 screen = EntityHeadbarTargeting.projectToGui(minecraft, anchorWorld);
		// Anchors behind the view or far off screen are dropped before any layout work is done.
		if (!isVisibleOnScreen(screen, graphics.guiWidth(), graphics.guiHeight())) {
			return;
		}

		EntityHeadbarLayout.Metrics metrics =
			EntityHeadbarLayout.Metrics.forScreenAndDistance(
				graphics.guiWidth(),
				graphics.guiHeight(),
				minecraft.player.distanceTo(target));
		// The panel starts a scaled 4 design pixels to the right of the anchor. Its Y is treated
		// as the panel's vertical centre, which matches how clampPanelY uses half the height.
		int panelX = Mth.floor(screen.x) + metrics.s(4);
		int panelY = Mth.floor(screen.y);
		panelY = clampPanelY(panelY, graphics.guiHeight(), metrics);

		Font font = minecraft.font;
		EntityHeadbarData data = EntityHeadbarData.from(target);
		int panelWidth = EntityHeadbarPanelStyle.panelWidthFor(font, metrics, data.name());
		// The horizontal clamp has to wait for the entity data, because the panel width depends on
		// the entity's name.
		panelX = clampPanelX(panelX, graphics.guiWidth(), metrics, panelWidth);
		panelY = clampPanelY(panelY, graphics.guiHeight(), metrics);

		EntityHeadbarPanelStyle.draw(graphics, font, panelX, panelY, metrics, data);
	}

	private static boolean isVisibleOnScreen(Vec3 screen, int guiWidth, int guiHeight) {
		if (screen == null) {
			return false;
		}
		// Only depth values strictly between 0 and 1 count as visible.
		if (screen.z <= 0.0 || screen.z >= 1.0) {
			return false;
		}
		// A quarter-screen overshoot on each side is still accepted, so panels for targets near an
		// edge appear and are then clamped inward.
		return screen.x >= -guiWidth * 0.25
			&& screen.x <= guiWidth * 1.25
			&& screen.y >= -guiHeight * 0.25
			&& screen.y <= guiHeight * 1.25;
	}

	private static int clampPanelX(
		int x,
		int screenWidth,
		EntityHeadbarLayout.Metrics metrics,
		int panelWidth) {
		int margin = metrics.screenMargin();
		// Example: screen 320, panel 100, margin 6 gives maxX 214. If the panel is wider than the
		// screen, maxX drops below the margin, so the upper bound is raised to the margin and the
		// panel pins to the left edge.
		int maxX = screenWidth - panelWidth - margin;
		return Mth.clamp(x, margin, Math.max(margin, maxX));
	}

	private static int clampPanelY(int y, int screenHeight, EntityHeadbarLayout.Metrics metrics) {
		// Because y is the panel's centre, the bounds are offset by half the height. Example:
		// height 52 and margin 6 keep y between 32 and screenHeight minus 32.
		int half = metrics.panelHeight() / 2;
		int margin = metrics.screenMargin();
		return Mth.clamp(
			y,
			margin + half,
			Math.max(margin + half, screenHeight - half - margin));
	}

	static Vec3 panelAnchorWorld(LivingEntity entity, Vec3 cameraPos, float partialTick) {
		// The position is interpolated between the last and current tick, so the anchor moves
		// smoothly between ticks.
		double x = Mth.lerp(partialTick, entity.xOld, entity.getX());
		double y = Mth.lerp(partialTick, entity.yOld, entity.getY())
			+ entity.getBbHeight() * HEAD_HEIGHT_RATIO;
		double z = Mth.lerp(partialTick, entity.zOld, entity.getZ());
		Vec3 head = new Vec3(x, y, z);
		Vec3 toCamera = cameraPos.subtract(head);
		// When the camera sits at the head point there is no view direction, so the head point
		// itself is used.
		if (toCamera.lengthSqr() < 1.0e-8) {
			return head;
		}
		Vec3 forward = toCamera.normalize();
		// Crossing world up with the direction to the camera gives a horizontal vector
		// perpendicular to the line of sight.
		Vec3 right = new Vec3(0.0, 1.0, 0.0).cross(forward);
		// Looking straight up or down makes that cross product zero, so the world X axis is used
		// instead.
		if (right.lengthSqr() < 1.0e-8) {
			right = new Vec3(1.0, 0.0, 0.0);
		} else {
			right = right.normalize();
		}
		// Example: a 0.6-wide entity gets 0.6 × 0.55 + 0.46 = 0.79 blocks of sideways offset.
		float side = entity.getBbWidth() * 0.55F + SIDE_OFFSET;
		return head.add(right.scale(side));
	}
}
