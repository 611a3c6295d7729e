/*
 * Defines the RPG key, bound to J by default in the mod's key category, and handles its presses on
 * each client tick. A press closes the RPG screen when it is open; otherwise it asks the server to
 * open it rather than opening it locally. Presses made with no player, or while a screen that is
 * not in-game UI is open, are dropped.
 */
package br.com.torsania.truperpg.client.rpg;

import br.com.torsania.truperpg.client.TrupeKeyBindings;
import br.com.torsania.truperpg.client.screen.TrupeRpgScreen;
import br.com.torsania.truperpg.network.TrupePayloads;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.lwjgl.glfw.GLFW;

@EventBusSubscriber(modid = "truperpg", value = Dist.CLIENT)
public final class TrupeRpgKeys {
	public static final KeyMapping OPEN_RPG = new KeyMapping(
			"key.truperpg.rpg",
			InputConstants.Type.KEYSYM,
			GLFW.GLFW_KEY_J,
			TrupeKeyBindings.TRUPE_MOD
	);

	private TrupeRpgKeys() {
	}

	@SubscribeEvent
	public static void onClientTick(ClientTickEvent.Post event) {
		Minecraft minecraft = Minecraft.getInstance();
		// Looping until consumeClick returns false handles every press buffered since the last
		// tick, so none carries over to a later tick.
		while (OPEN_RPG.consumeClick()) {
			if (minecraft.player == null) {
				continue;
			}

			if (minecraft.screen instanceof TrupeRpgScreen) {
				minecraft.setScreen(null);
				continue;
			}

			if (minecraft.screen != null && !minecraft.screen.isInGameUi()) {
				continue;
			}

			ClientPacketDistributor.sendToServer(new TrupePayloads.RpgActionPayload("open", "", 0));
		}
	}
}
