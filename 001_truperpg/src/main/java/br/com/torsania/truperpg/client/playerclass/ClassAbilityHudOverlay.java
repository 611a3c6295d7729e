/*
 * Draws the class ability HUD as a GUI layer placed above the vanilla hotbar, and resets HUD
 * visibility state on logout. The layer callback turns the delta tracker into a partial tick and
 * hands off to ClassAbilityHudRenderer. It does this only when a player exists, the GUI is not
 * hidden and no TrupeRpgScreen is open.
 */
package br.com.torsania.truperpg.client.playerclass;

import br.com.torsania.truperpg.client.screen.TrupeRpgScreen;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

@EventBusSubscriber(modid = "truperpg", value = Dist.CLIENT)
public final class ClassAbilityHudOverlay {

	private static final Identifier LAYER_ID = Identifier.fromNamespaceAndPath("truperpg", "class_ability_hud");

	private ClassAbilityHudOverlay() {
	}

	public static void registerGuiLayers(RegisterGuiLayersEvent event) {
		event.registerAbove(VanillaGuiLayers.HOTBAR, LAYER_ID, ClassAbilityHudOverlay::renderLayer);
	}

	private static void renderLayer(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
		render(graphics, deltaTracker.getGameTimeDeltaPartialTick(false));
	}

	static void render(GuiGraphicsExtractor graphics, float partialTick) {
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.player == null || minecraft.options.hideGui) {
			return;
		}
		// The HUD is skipped while the RPG screen is open, so it is not drawn behind that screen.
		if (minecraft.screen instanceof TrupeRpgScreen) {
			return;
		}
		ClassAbilityHudRenderer.render(graphics, partialTick);
	}

	/**
	 * Fires on the client logout event, so visibility set during one connection is reset before
	 * the next one.
	 */
	@SubscribeEvent
	public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
		ClassAbilityHudVisibility.reset();
	}
}
