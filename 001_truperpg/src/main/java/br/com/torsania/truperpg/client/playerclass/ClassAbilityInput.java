/*
 * Turns player input into ability actions on the client. Shift plus the mouse wheel cycles the
 * selected ability, sends the new choice to the server and reopens the panel. The R key mapping is
 * polled each client tick, and each queued press attempts a cast. A cast spends mana locally,
 * hides the panel, plays the cast effect and sends the ability id to the server. The tick handler
 * advances ClassAbilityHudVisibility before it reads it.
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

@EventBusSubscriber(modid = "truperpg", value = Dist.CLIENT)
public final class ClassAbilityInput {
    public static final KeyMapping USE_ABILITY = new KeyMapping(
            "key.truperpg.class_ability",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_R,
            TrupeKeyBindings.TRUPE_MOD
    );

    private ClassAbilityInput() {
    }

    /**
     * High priority plus cancelling the event keeps a wheel move used for ability selection from
     * also reaching later handlers and vanilla scrolling.
     */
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
        if (delta == 0) {
            return;
        }
        // Scrolling up (positive delta) moves the selection back one slot; scrolling down moves it
        // forward.
        ClassAbilityClientState.cycleSelection(delta > 0 ? -1 : 1);
        syncSelectionToServer();
        ClassAbilityHudVisibility.onSelectionChanged();
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        ClassAbilityHudVisibility.tick();
        if (ClassAbilityHudVisibility.showAbilityPanel()) {
            ClassAbilityClientState.clampSelection();
        }
        Minecraft minecraft = Minecraft.getInstance();
        // consumeClick drains one queued press per call, so the loop makes one cast attempt per
        // press made since the last tick.
        while (USE_ABILITY.consumeClick()) {
            tryCast(minecraft);
        }
    }

    /**
     * Returns whether a cast request was sent. The checks run first, so nothing is spent when the
     * player is absent, a screen is open, the state isn't ready or casting isn't allowed.
     */
    static boolean tryCast(Minecraft minecraft) {
        if (minecraft.player == null || minecraft.screen != null) {
            return false;
        }
        if (!ClassAbilityClientState.ready()) {
            return false;
        }
        if (!ClassAbilityClientState.canCast()) {
            return false;
        }
        ClassCatalog.AbilityEntry ability = ClassAbilityClientState.selectedAbility();
        if (ability == null) {
            return false;
        }
        // Mana is deducted locally before any server reply, so the bar reacts at once.
        ClassManaClientState.spend(ability.manaCost());
        ClassAbilityHudVisibility.onAbilityCast();
        ClassAbilityCastFx.play(minecraft.player);
        ClientPacketDistributor.sendToServer(new TrupePayloads.RpgActionPayload("use_class_ability", ability.id(), 0));
        return true;
    }

    /**
     * An empty id is sent when the disabled slot is chosen or no selected ability resolves.
     */
    public static void syncSelectionToServer() {
        String abilityId = "";
        if (!ClassAbilityClientState.isDisabled()) {
            ClassCatalog.AbilityEntry ability = ClassAbilityClientState.selectedAbility();
            if (ability != null) {
                abilityId = ability.id();
            }
        }
        ClientPacketDistributor.sendToServer(new TrupePayloads.RpgActionPayload("select_class_ability", abilityId, 0));
    }

    private static boolean isShiftHeld(Minecraft minecraft) {
        return minecraft.options.keyShift.isDown();
    }
}
