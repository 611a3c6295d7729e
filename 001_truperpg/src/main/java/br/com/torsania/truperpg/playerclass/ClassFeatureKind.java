/*
 * Lists the class features a player can open, each with a wire id that fromId matches and a
 * Portuguese UI label; NONE stands for no feature.
 */
package br.com.torsania.truperpg.playerclass;

public enum ClassFeatureKind {
    NONE("none", "Sem recurso"),
    POWER_MANAGER("power_manager", "Gerenciar Poderes"),
    AURA("aura", "Personalizar Aura"),
    DWARF_STATURE("dwarf_stature", "Estatura Ancestral"),
    CLASS_PANEL("class_panel", "Poderes de Classe");

    private final String id;
    private final String label;

    ClassFeatureKind(String id, String label) {
        this.id = id;
        this.label = label;
    }

    public String id() {
        return id;
    }

    public String label() {
        return label;
    }

    public static ClassFeatureKind fromId(String raw) {
        if (raw == null || raw.isBlank()) {
            return NONE;
        }
        // Trims and lower-cases with the default locale before an exact comparison, so " AURA "
        // resolves to AURA; null, blank or unknown ids give NONE instead of an error.
        String normalized = raw.trim().toLowerCase();
        for (ClassFeatureKind kind : values()) {
            if (kind.id.equals(normalized)) {
                return kind;
            }
        }
        return NONE;
    }
}
