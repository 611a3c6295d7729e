package br.com.torsania.truperpg.client.playerclass;

import br.com.torsania.truperpg.playerclass.ClassCatalog;

import java.util.Locale;

/**
 * Verifica se uma habilidade está engajada no cliente.
 */
public final class ClassAbilityEngagementClient {

    private ClassAbilityEngagementClient() {
    }

    /** Engajada se estiver habilitada ou for a selecionada na HUD. */
    public static boolean isEngaged(String abilityId) {
        if (abilityId == null || abilityId.isBlank()) {
            return false;
        }
        String normalized = abilityId.trim().toLowerCase(Locale.ROOT);
        // An enabled ability is engaged regardless of HUD selection.
        if (ClassAbilityEnabledClientState.isEnabled(normalized)) {
            return true;
        }
        // Otherwise only the HUD-selected ability counts, compared after the same trim and
        // lowercase.
        ClassCatalog.AbilityEntry selected = ClassAbilityClientState.selectedAbility();
        return selected != null
                && normalized.equals(selected.id().trim().toLowerCase(Locale.ROOT));
    }
}
