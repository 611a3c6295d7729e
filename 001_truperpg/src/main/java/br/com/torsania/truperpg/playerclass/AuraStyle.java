/*
 * Lists the aura shape choices, each with a lowercase id used for lookup and storage and a
 * Portuguese label and description for display. fromId maps stored or client text back to a
 * constant.
 */
package br.com.torsania.truperpg.playerclass;

import java.util.Locale;

public enum AuraStyle {
    ORBIT("orbit", "Orbita", "Anel duplo ao redor do corpo com nucleo brilhante."),
    PILLAR("pillar", "Pilar", "Coluna vertical de energia ascendente."),
    SPIRAL("spiral", "Espiral", "Espiral ascendente envolvendo o jogador."),
    CROWN("crown", "Coroa", "Aureola luminosa acima da cabeca."),
    MINIMAL("minimal", "Minimal", "Efeito sutil nos pes — ideal para FPS."),
    OUTLINE("outline", "Contorno", "Silhueta brilhante — pode combinar com particulas.");

    private final String id;
    private final String label;
    private final String description;

    AuraStyle(String id, String label, String description) {
        this.id = id;
        this.label = label;
        this.description = description;
    }

    public String id() {
        return id;
    }

    public String label() {
        return label;
    }

    public String description() {
        return description;
    }

    /**
     * Null, blank or unrecognised input falls back to ORBIT. Matching ignores case and surrounding
     * spaces, so "CROWN " yields CROWN.
     */
    public static AuraStyle fromId(String raw) {
        if (raw == null || raw.isBlank()) {
            return ORBIT;
        }
        String normalized = raw.trim().toLowerCase(Locale.ROOT);
        for (AuraStyle style : values()) {
            if (style.id.equals(normalized)) {
                return style;
            }
        }
        return ORBIT;
    }
}
