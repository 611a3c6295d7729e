/*
 * Aura color modes, each with a lowercase id used for lookup and a display label; fromId parses
 * ids leniently.
 */
package br.com.torsania.truperpg.playerclass;

import java.util.Locale;

public enum AuraColorMode {
    SOLID("solid", "Solida"),
    GRADIENT("gradient", "Gradiente");

    private final String id;
    private final String label;

    AuraColorMode(String id, String label) {
        this.id = id;
        this.label = label;
    }

    public String id() {
        return id;
    }

    public String label() {
        return label;
    }

    /**
     * Trimmed, case-insensitive lookup by id; null, blank or unknown input gives SOLID.
     */
    public static AuraColorMode fromId(String raw) {
        if (raw == null || raw.isBlank()) {
            return SOLID;
        }
        String normalized = raw.trim().toLowerCase(Locale.ROOT);
        for (AuraColorMode mode : values()) {
            if (mode.id.equals(normalized)) {
                return mode;
            }
        }
        return SOLID;
    }
}
