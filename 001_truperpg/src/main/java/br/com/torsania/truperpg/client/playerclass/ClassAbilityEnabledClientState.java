/*
 * Keeps the enabled ability ids as an immutable set that apply replaces as a whole. Ids are
 * trimmed and lower-cased with Locale.ROOT both when stored and when queried, so lookups ignore
 * case and surrounding spaces.
 */
package br.com.torsania.truperpg.client.playerclass;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * IDs das habilidades habilitadas, normalizados em minúsculas.
 */
public final class ClassAbilityEnabledClientState {

    private static Set<String> enabled = Set.of();

    private ClassAbilityEnabledClientState() {
    }

    public static Set<String> enabledIds() {
        return enabled;
    }

    public static boolean isEnabled(String abilityId) {
        if (abilityId == null || abilityId.isBlank()) {
            return false;
        }
        return enabled.contains(abilityId.trim().toLowerCase(Locale.ROOT));
    }

    /**
     * Null clears the set. Null or blank entries are skipped, and ids that differ only in case or
     * padding collapse: " Arcane" and "arcane" store one entry.
     */
    public static void apply(Iterable<String> ids) {
        if (ids == null) {
            enabled = Set.of();
            return;
        }
        Set<String> next = new HashSet<>();
        for (String id : ids) {
            if (id != null && !id.isBlank()) {
                next.add(id.trim().toLowerCase(Locale.ROOT));
            }
        }
        enabled = Collections.unmodifiableSet(next);
    }

    public static void reset() {
        enabled = Set.of();
    }
}
