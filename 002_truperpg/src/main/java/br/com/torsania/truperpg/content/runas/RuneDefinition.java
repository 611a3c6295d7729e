package br.com.torsania.truperpg.content.runas;

import org.jetbrains.annotations.Nullable;

/**
 * Entrada do catálogo de runas Trupe.
 *
 * <p>Runas tipadas (com {@code enchantmentId}) gravam o encantamento em
 * STORED_ENCHANTMENTS. Runas genéricas (sem {@code enchantmentId}) não
 * carregam encantamento.
 */
public record RuneDefinition(String id, RuneTier tier, String texturePath,
                             @Nullable String enchantmentId) {
    /**
     * A null enchantmentId makes this a generic rune with no stored enchantment.
     */
    @Nullable
    public String enchantmentId() { return enchantmentId; }
}
