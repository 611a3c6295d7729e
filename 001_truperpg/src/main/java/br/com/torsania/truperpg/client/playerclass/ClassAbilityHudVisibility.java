/*
 * Holds the client-side show/hide timers for the ability panel and the mana bar; tick() advances
 * them once per client tick. Changing the selection opens the panel for 80 ticks. Casting hides
 * the panel and blocks Shift-to-show until Shift is released, and it also turns on the mana bar.
 * The bar then stays up until mana has been full for 30 ticks in a row. reset clears all four
 * fields.
 */
package br.com.torsania.truperpg.client.playerclass;

import br.com.torsania.truperpg.client.rpg.RpgPlayerClientCache;

import net.minecraft.client.Minecraft;

public final class ClassAbilityHudVisibility {
    private static final int CONTROL_VISIBLE_TICKS = 80; // ~4s
    private static final int MANA_FULL_HOLD_TICKS = 30; // ~1.5s

    private static int abilityPanelTicks;
    private static boolean abilityPanelSuppressed;
    private static boolean manaActive;
    private static int manaFullHoldTicks;

    private ClassAbilityHudVisibility() {
    }

    /**
     * The panel shows only when abilities are ready, a player exists and no screen is open, and
     * then only while the timer runs or while Shift is held and not suppressed.
     */
    public static boolean showAbilityPanel() {
        if (!RpgPlayerClientCache.get().abilitiesReady()) {
            return false;
        }
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.player != null
                && minecraft.screen == null
                && (abilityPanelTicks > 0 || (!abilityPanelSuppressed && isShiftHeld(minecraft)));
    }

    public static boolean showManaBar() {
        if (!manaActive) {
            return false;
        }
        RpgPlayerClientCache.Snapshot profile = RpgPlayerClientCache.get();
        // The bar stays hidden while the profile isn't ready or there is no mana pool to show.
        if (!profile.profileReady() || ClassManaClientState.max() <= 0) {
            return false;
        }
        if (ClassManaClientState.isFull()) {
            return manaFullHoldTicks < MANA_FULL_HOLD_TICKS;
        }
        return true;
    }

    public static void onSelectionChanged() {
        abilityPanelTicks = CONTROL_VISIBLE_TICKS;
        abilityPanelSuppressed = false;
    }

    public static void hideAbilityPanel() {
        abilityPanelTicks = 0;
        abilityPanelSuppressed = true;
    }

    public static void onAbilityCast() {
        hideAbilityPanel();
        manaActive = true;
        manaFullHoldTicks = 0;
    }

    public static void tick() {
        if (abilityPanelTicks > 0) {
            abilityPanelTicks--;
        }
        // Suppression lasts only until Shift is released, so holding Shift through a cast keeps
        // the panel hidden.
        if (abilityPanelSuppressed && !isShiftHeld(Minecraft.getInstance())) {
            abilityPanelSuppressed = false;
        }
        if (!manaActive) {
            return;
        }
        // The full-hold counter restarts whenever mana drops below full, so the bar hides only
        // after 30 unbroken full ticks.
        if (ClassManaClientState.isFull()) {
            manaFullHoldTicks++;
            if (manaFullHoldTicks >= MANA_FULL_HOLD_TICKS) {
                manaActive = false;
                manaFullHoldTicks = 0;
            }
        } else {
            manaFullHoldTicks = 0;
        }
    }

    public static void reset() {
        abilityPanelTicks = 0;
        abilityPanelSuppressed = false;
        manaActive = false;
        manaFullHoldTicks = 0;
    }

    private static boolean isShiftHeld(Minecraft minecraft) {
        return minecraft.options.keyShift.isDown();
    }
}
