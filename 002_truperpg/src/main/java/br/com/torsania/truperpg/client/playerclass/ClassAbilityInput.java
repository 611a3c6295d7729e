/*
 * Client input for class abilities: a rebindable key, default R, casts the selected ability, and
 * Shift plus the mouse wheel cycles the selection. Both paths do nothing without a player or while
 * a screen is open. A selection change is sent to the server as a "select_class_ability" action
 * and a cast as "use_class_ability". Each change or cast also notifies the HUD visibility state.
 * Key presses are drained on the post client tick, so each queued press gets its own cast attempt.
 */
package br.com.torsania.truperpg.client.playerclass;

import br.com.torsania.truperpg.client.TrupeKeyBindings;
import br.com.torsania.truperpg.client.rpg.RpgPlayerClientCache;
import br.com.torsania.truperpg.network.TrupePayloads;
import br.com.torsania.truperpg.playerclass.ClassCatalog;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.lwjgl.glfw.GLFW;

@EventBusSubscriber(modid = "truperpg", value = Dist.CLIENT)
public final class ClassAbilityInput {
	/** Default: R (press to cast the selected ability). */
	public static final KeyMapping USE_ABILITY = new KeyMapping(
			"key.truperpg.class_ability",
			InputConstants.Type.KEYSYM,
			GLFW.GLFW_KEY_R,
			TrupeKeyBindings.TRUPE_MOD);

	private ClassAbilityInput() {
	}

	/** Cycles the selected ability only while Shift is held. */
	@SubscribeEvent(priority = EventPriority.HIGH)
	public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.player == null || minecraft.screen != null) {
			return;
		}
		if (!isShiftHeld(minecraft)) {
			return;
		}
		if (!RpgPlayerClientCache.get().abilitiesReady()) {
			return;
		}

		double delta = event.getScrollDeltaY();
		if (delta == 0.0D) {
			return;
		}
		// Scroll up -> previous slot; scroll down -> next slot.
		ClassAbilityClientState.cycleSelection(delta > 0.0D ? -1 : 1);
		// The server is told about every single step of the wheel, not only the final selection.
		syncSelectionToServer();
		ClassAbilityHudVisibility.onSelectionChanged();
		event.setCanceled(true);
	}

	@SubscribeEvent
	public static void onClientTick(ClientTickEvent.Post event) {
		ClassAbilityHudVisibility.tick();
		// The selection is clamped only while the ability panel is shown.
		if (ClassAbilityHudVisibility.showAbilityPanel()) {
			ClassAbilityClientState.clampSelection();
		}

		Minecraft minecraft = Minecraft.getInstance();
		// consumeClick yields true once per queued press, so several presses within one tick each
		// trigger tryCast.
		while (USE_ABILITY.consumeClick()) {
			tryCast(minecraft);
		}
	}

	/** Asks the server to cast the selected ability; returns whether a request was sent. */
	static boolean tryCast(Minecraft minecraft) {
		if (minecraft.player == null || minecraft.screen != null) {
			return false;
		}
		if (!ClassAbilityClientState.ready() || !ClassAbilityClientState.canCast()) {
			return false;
		}
		ClassCatalog.AbilityEntry ability = ClassAbilityClientState.selectedAbility();
		if (ability == null) {
			return false;
		}

		ClassAbilityHudVisibility.onAbilityCast();
		ClassAbilityCastFx.play(minecraft.player);
		ClientPacketDistributor.sendToServer(
				new TrupePayloads.RpgActionPayload("use_class_ability", ability.id(), 0));
		return true;
	}

	/** Sends the chosen ability to the server (empty id when disabled). */
	public static void syncSelectionToServer() {
		String abilityId = "";
		if (!ClassAbilityClientState.isDisabled()) {
			ClassCatalog.AbilityEntry ability = ClassAbilityClientState.selectedAbility();
			if (ability != null) {
				abilityId = ability.id();
			}
		}
		ClientPacketDistributor.sendToServer(
				new TrupePayloads.RpgActionPayload("select_class_ability", abilityId, 0));
	}

	/**
	 * Reads the sneak key mapping rather than a fixed key, so it follows the player's rebinding.
	 */
	private static boolean isShiftHeld(Minecraft minecraft) {
		return minecraft.options.keyShift.isDown();
	}
}
