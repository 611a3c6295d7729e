/*
 * Lists the kinds of store product, each with the id sent to the site and a label shown to the
 * player; fromId maps typed text back to a kind.
 */
package br.com.torsania.truperpg.shop;

import java.util.Locale;
import java.util.Optional;

/**
 * Tipos de produto da loja; o id e o valor enviado ao site.
 */
public enum StoreProductType {
    RANK("rank", "Rank"),
    KIT("kit", "Kit"),
    COSMETIC("cosmetic", "Cosmetico"),
    OTHER("other", "Outro");

    private final String id;
    private final String displayName;

    StoreProductType(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String id() {
        return id;
    }

    public String displayName() {
        return displayName;
    }

    /**
     * Trims and lower-cases the text first, so " Kit " gives KIT; null, blank or unknown text
     * gives empty rather than an error.
     */
    public static Optional<StoreProductType> fromId(String raw) {
        if (raw == null || raw.isBlank()) {
            return Optional.empty();
        }
        String normalized = raw.trim().toLowerCase(Locale.ROOT);
        for (StoreProductType type : values()) {
            if (type.id.equals(normalized)) {
                return Optional.of(type);
            }
        }
        return Optional.empty();
    }
}
