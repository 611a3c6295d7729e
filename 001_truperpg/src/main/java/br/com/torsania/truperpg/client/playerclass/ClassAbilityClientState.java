/*
 * Tracks which HUD slot is selected among the class abilities held in the client RPG cache. Slot 0
 * is the off slot, and slots 1..n map to the unlocked abilities, which abilities() rebuilds on
 * every call by dropping purchase-locked entries. The selection wraps around that count. canCast
 * adds lock, passive and mana checks on top.
 */
package br.com.torsania.truperpg.client.playerclass;

import br.com.torsania.truperpg.client.rpg.RpgPlayerClientCache;
import br.com.torsania.truperpg.playerclass.ClassCatalog;

import java.util.ArrayList;
import java.util.List;

/**
 * Lista de habilidades da classe no cliente (sincronizada via perfil RPG).
 */
public final class ClassAbilityClientState {

    /** Índice 0 = HUD desligado (sem ability, sem cast). 1..n = habilidades desbloqueadas. */
    public static final int DISABLED_SLOT = 0;

    /**
     * Kept in range only by setSelectedIndex, so it can go stale when the ability list shrinks,
     * until clampSelection runs.
     */
    private static int selectedIndex;

    private ClassAbilityClientState() {
    }

    public static int selectedIndex() {
        return selectedIndex;
    }

    /** Total de slots no HUD (vazio + habilidades). */
    public static int hudSlotCount() {
        return abilities().size() + 1;
    }

    public static boolean isDisabled() {
        return selectedIndex == DISABLED_SLOT;
    }

    public static void setSelectedIndex(int index) {
        int size = hudSlotCount();
        // With no abilities only the off slot exists.
        if (size <= 1) {
            selectedIndex = 0;
            return;
        }
        // A floor-mod wrap, so negative steps work: with 3 abilities the size is 4, index -1
        // becomes 3 and index 4 becomes 0.
        selectedIndex = ((index % size) + size) % size;
    }

    public static void cycleSelection(int delta) {
        if (delta == 0 || abilities().isEmpty()) {
            return;
        }
        setSelectedIndex(selectedIndex + delta);
    }

    public static ClassCatalog.AbilityEntry selectedAbility() {
        if (isDisabled()) {
            return null;
        }
        List<ClassCatalog.AbilityEntry> abilities = abilities();
        // HUD slot 1 is list index 0; a stale index past the end yields null.
        int abilityIndex = selectedIndex - 1;
        if (abilityIndex >= 0 && abilityIndex < abilities.size()) {
            return abilities.get(abilityIndex);
        }
        return null;
    }

    public static List<ClassCatalog.AbilityEntry> abilities() {
        RpgPlayerClientCache.Snapshot snapshot = RpgPlayerClientCache.get();
        if (!snapshot.abilitiesReady()) {
            return List.of();
        }
        List<ClassCatalog.AbilityEntry> filtered = new ArrayList<>();
        for (ClassCatalog.AbilityEntry ability : snapshot.abilities()) {
            if (!ability.purchaseLocked()) {
                filtered.add(ability);
            }
        }
        return filtered;
    }

    /** Indica se a habilidade está engajada na HUD. */
    public static boolean isEnabledInHud(ClassCatalog.AbilityEntry ability) {
        return ability != null && ClassAbilityEngagementClient.isEngaged(ability.id());
    }

    public static boolean ready() {
        return RpgPlayerClientCache.get().abilitiesReady() && !abilities().isEmpty();
    }

    public static boolean canCast() {
        if (isDisabled()) {
            return false;
        }
        ClassCatalog.AbilityEntry ability = selectedAbility();
        if (ability == null || ability.locked()) {
            return false;
        }
        // Passive abilities always fail here. The last gate is whether client-side mana covers
        // manaCost.
        if (ability.passive()) {
            return false;
        }
        return ClassManaClientState.canAfford(ability.manaCost());
    }

    public static void clampSelection() {
        setSelectedIndex(selectedIndex);
    }

    /**
     * Clamps first, so the mana sync and the selection sync run with an index that is back in
     * range for the new list.
     */
    public static void onProfileUpdated() {
        clampSelection();
        ClassManaClientState.syncFromProfile();
        ClassAbilityInput.syncSelectionToServer();
    }
}
