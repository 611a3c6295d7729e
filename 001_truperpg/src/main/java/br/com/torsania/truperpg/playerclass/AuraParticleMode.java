/*
 * Lists the aura particle choices, each with a lowercase id used for lookup and storage and a
 * Portuguese label and description for display. fromId turns stored or client text back into a
 * constant.
 */
package br.com.torsania.truperpg.playerclass;

import java.util.Locale;

public enum AuraParticleMode {
    CLASSIC("classic", "Classica", "Particulas originais da sua classe."),
    DUST_RGB("dust_rgb", "Po RGB", "Particulas coloridas com sua paleta personalizada."),
    FLAME("flame", "Chamas", "Chamas e brasas intensas."),
    SOUL("soul", "Almas", "Chamas de alma e energia espectral."),
    ENCHANT("enchant", "Arcana", "Runas e encantamentos flutuantes."),
    END_ROD("end_rod", "Sagrada", "Feixes de luz celestial."),
    SPARKLE("sparkle", "Centelhas", "Faiscas eletricas vibrantes."),
    PORTAL("portal", "Portal", "Energia dimensional e portal."),
    NATURE("nature", "Natureza", "Folhas, polen e vida."),
    SHADOW("shadow", "Sombra", "Fumaca densa e energia sombria."),
    NONE("none", "Nenhuma", "Sem particulas — apenas contorno ou efeito base.");

    private final String id;
    private final String label;
    private final String description;

    AuraParticleMode(String id, String label, String description) {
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
     * Blank, null or unknown ids fall back to CLASSIC rather than failing. Matching ignores case
     * and surrounding spaces: for example, " Flame " is trimmed and lowercased to "flame" and
     * returns FLAME.
     */
    public static AuraParticleMode fromId(String raw) {
        if (raw == null || raw.isBlank()) {
            return CLASSIC;
        }
        String normalized = raw.trim().toLowerCase(Locale.ROOT);
        for (AuraParticleMode mode : values()) {
            if (mode.id.equals(normalized)) {
                return mode;
            }
        }
        return CLASSIC;
    }
}
